package zenrevio;

import javax.microedition.lcdui.Graphics;

/**
 * An NPC of the current scene. GameCanvas keeps seven of them in npcs; a slot with kind 0 is
 * empty. Each one is filled from a row of layer /other/8 (or, in phase 0, from a cutscene row)
 * by loadData, then placed by render.
 */
public class Creature extends AnimatedActor {
    /**
     * Part lists per picId and frame: scriptTable[picId][frameId] holds 4-byte parts {image slot
     * in GameScreen.actorImages, signed 1-based clip number of Enemy.frameTableSet[picId] (negative
     * flips), dx, dy}. Frames 42 to 45 of row 14 are in Sprite's 3-byte form {clip, dx, dy}, for
     * the boss strike sprite. Built below: one part per frame, frame f showing clip f (counted
     * round the row's clips), centred on x and standing on y.
     */
    static final byte[][][] scriptTable;
    /**
     * Scene names, indexed by sceneId - 1.
     */
    static final String[] placeNames = new String[]{"Scene 1", "Scene 2", "Scene 3", "Scene 4", "Scene 5", "Scene 6", "Scene 7", "Scene 8", "Scene 9", "Scene 10", "Scene 11", "Scene 12", "Scene 13", "Scene 14", "Scene 15", "Scene 16", "Scene 17", "Scene 18", "Scene 19", "Scene 20", "Scene 21", "Scene 22", "Scene 23", "Scene 24", "Scene 25", "Scene 26", "Scene 27", "Scene 28", "Scene 29", "Scene 30", "Scene 31", "Scene 32", "Scene 33", "Scene 34", "Scene 35", "Scene 36", "Scene 37", "Scene 38", "Scene 39", "Scene 40"};
    /**
     * Names Sprite shows for a pickup.
     */
    static final String[] itemNames = new String[]{"Item 1", "Item 2", "Item 3", "Item 4", "Item 5", "Item 6", "Item 7", "Item 8", "Item 9"};
    /**
     * Byte offset of each scene's block in /other/5, indexed by sceneId - 1: one 64-byte block per
     * scene.
     */
    static final int[] offsets = new int[]{0, 64, 128, 192, 256, 320, 384, 448, 512, 576, 640, 704, 768, 832, 896, 960, 1024, 1088, 1152, 1216, 1280, 1344, 1408, 1472, 1536, 1600, 1664, 1728, 1792, 1856, 1920, 1984, 2048, 2112, 2176, 2240, 2304, 2368, 2432, 2496};
    int kind;
    boolean loaded;
    Sprite marker;
    int groupId;
    int shopId;
    int ownLine;
    short[] data;

    static {
        scriptTable = new byte[Enemy.frameTableSet.length][][];
        for (int id = 0; id < scriptTable.length; id++) {
            byte[] clips = Enemy.frameTableSet[id];
            int clipCount = clips.length / 4;
            // The hero (picId 0) of class 2 reads its clips from Enemy.frameTable2 instead, so its
            // clip numbers stay within that shorter table.
            if (id == 0) {
                clipCount = Enemy.frameTable2.length / 4;
            }
            // Frame ids reach 101 in GameScreen.actorFrameTable (the hero) and 46 in
            // GameScreen.npcFrameTableData (opponents and NPCs).
            int frameCount = id == 0 ? 101 : 46;
            scriptTable[id] = new byte[frameCount][];
            for (int frame = 0; frame < frameCount; frame++) {
                if (clipCount == 0) {
                    scriptTable[id][frame] = new byte[0];
                    continue;
                }
                int clip = frame % clipCount + 1;
                byte dx = (byte) -(clips[(clip - 1) * 4 + 2] / 2);
                byte dy = (byte) -clips[(clip - 1) * 4 + 3];
                if (id == 14 && frame >= 42) {
                    scriptTable[id][frame] = new byte[]{(byte) clip, dx, dy};
                    continue;
                }
                // Image slots follow GameScreen.loadActorImages: the hero sheet at<class> is slot 2,
                // the partner p1 slot 1, image set k (p<k>) slot k = picId + 2. Sets 13/14 keep
                // clips 14 on in w1 (slot 14), set 16 keeps clips 62 on in p17 (slot 17).
                int slot = id + 2;
                if (id == 0) {
                    slot = 2;
                } else if (id == 1) {
                    slot = 1;
                } else if (id == 11 || id == 12) {
                    slot = clip <= 13 ? 13 : 14;
                } else if (id == 14 && clip > 61) {
                    slot = 17;
                }
                scriptTable[id][frame] = new byte[]{(byte) slot, (byte) clip, dx, dy};
            }
        }
    }

    public Creature(GameCanvas gameCanvas) {
        game = gameCanvas;
        marker = new Sprite();
    }

    byte getDrawMode() {
        // As for Enemy and GameState, variant 2 is drawn mirrored.
        if (variant == 2) {
            return 1;
        }
        return 0;
    }

    void loadData(short[] row) {
        try {
            // Row layout: [0] kind, [1] dialog line, [2] image set k (p<k>, picId k - 2), [3]
            // frame table set in GameScreen.npcFrameTableData, [4] x, [5] y, [6] facing, [7]
            // groupId, [10] shopId (-1 talk, 0 to 2 shop id), [11] demo sequence (phase 0 only).
            data = new short[row.length];
            System.arraycopy(row, 0, data, 0, row.length);
            kind = row[0];
            // 1 is the NPCs' own actor type: 0 is the hero, 2 to 4 opponents, 10 the companion.
            actorType = 1;
            ownLine = row[1];
            groupId = row[7];
            shopId = row[10];
            actionState = 1;
            nextAction = 1;
            if (GameCanvas.phase == 0) {
                startSequence(row[11]);
            }
            loaded = true;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" init npc err : ").append(e).toString());
        }
    }

    void render() {
        try {
            GameScreen.loadActorImages(3, data[2]);
            direction = (byte) data[6];
            initAnimation(data[4], data[5], data[6], GameScreen.npcFrameTableData[data[3]]);
            picId = (byte) (data[2] - 2);
            // Action 1 stands (rows 0 to 3), the scripted walk 3 steps (rows 4 to 7), and action
            // 0, set while talking, stands too.
            actionMap = new byte[]{0, 4, -1, -1, -1, -1, -1, -1, -1, -1, 0, -1};
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" init npc err : ").append(e).toString());
        }
    }

    void update() {
        advanceFrame();
    }

    void paint(Graphics g) {
        draw(g);
        marker.draw(g);
    }

    /**
     * Talking keeps the current variant until refresh, so the caller can still read it and hand
     * it back as facing when the talk ends; the NPC then turns back at once.
     */
    void setStatus(boolean talking, int facing) {
        direction = (byte) facing;
        if (talking) {
            actionState = 0;
        } else {
            setAction((byte) 1);
        }
    }

    void refresh() {
        setAction(actionState);
    }

    protected void onActionStart() {
    }
}
