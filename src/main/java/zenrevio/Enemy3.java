/*
 * Builds the sprite for one entry of linkTable, a shared static table that must be filled before
 * initSpace() runs. initSpace(i) reads the position, frames and size from row i and loads the
 * image for i. Entries above 77 use the exit image with ANI[0] at a fixed 32 by 19 size. Other
 * entries get an ANI row and a pixel offset chosen from their shape and position. Any failure is
 * caught and printed together with a step counter.
 */
package zenrevio;

public class Enemy3
        extends Sprite {

    public boolean visible;

    /**
     * Columns read here: 0 and 1 are x and y, 2 is frames, 8 and 9 are width and height. While the
     * table is null, initSpace() ends in its catch block.
     */
    public static short[][] linkTable = null;

    static final byte[] POS = {0, 0, 16, 19, 16, 0, 16, 19, 0, 0, 16, 32, 17, 0,
                               16,32, 32, 0, 32, 16, 32, 16, 32, 16, 64, 0, 32, 16, 64,16, 32, 16};
    static final byte[][] COL = {{1, 0, 0, -1, 16, 0}, {2, 0, 0, -2, 16, 0},
                                 {3, 0, 0, 0}, {4, 0, 0, 0},
                                 {-3, 0,0, 0},
                                 {-4, 0, 0, 0},
{5, 0, 0, 0}, {6, 0, 0, 0},
{7, 0, 0, 0}, {8, 0, 0, 0},
                                 {5, -8, 8, 6, -8, -8},
{7, -8, 8, 8, -8, -8}};
    /**
     * Row 0 is for exits. initSpace() chooses among rows 1 to 5 for the other entries.
     */
    static final byte[][] ANI = {{1, 2}, {8, 8, 10, 10}, {7, 7, 9, 9},
                                 {5, 5, 6, 6},
                                 {3, 3, 4, 4}, {11, 11, 12, 12}
    };
    /**
     * Groups linkTable indices. Ids 78 to 81 appear at the ends of four rows, and initSpace()
     * sends ids above 77 down its exit branch.
     */
    static final byte[][] MAP_LINK_IDS = {
            {0},
            {1, 2},
            {3, 4, 5, 6, 7, 78},
            {8, 9},
            {10, 11},
            {12, 13},
            {14},
            {15, 16},
            {17, 18},
            {19, 20},
            {21, 22},
            {23, 24},
            {25, 26},
            {27, 28, 29, 79},
            {30, 31},
            {32, 33},
            {34},
            {35, 36},
            {37, 38},
            {39, 40},
            {41, 42, 43, 44, 45, 46, 47, 80},
            {48, 49},
            {50, 51},
            {52, 53},
            {54, 55},
            {56},
            {57, 58},
            {59, 60},
            {61, 62},
            {63, 64, 81},
            {65, 66},
            {67, 68},
            {69, 70},
            {71},
            {72},
            {73},
            {74},
            {75},
            {76},
            {77}};
    public int stateId;
    public int frames;


    public Enemy3() {
    }

    public void initSpace(int i) {
        // Records the last step reached, so the catch message shows where a failure happened.
        int bug = 0;
        try {
            stateId = i;
            // With -1, nothing is set and visible keeps its previous value.
            if (stateId != -1) {
                frames = linkTable[i][2];
                visible = true;
                bug = 1;
                worldX = linkTable[i][0];
                worldY = linkTable[i][1];
                bug = 2;
                spriteWidth = linkTable[i][8];
                spriteHeight = linkTable[i][9];
                bug = 3;
                GameScreen.loadSpaceImage(stateId);
                bug = 4;
                if (stateId > 77) {
                    bug = 5;
                    initSprite(worldX,
                               worldY,
                               32, 19, POS,
                               COL,
                               ANI[0],
                               GameScreen.spaceExitImages[0],
                               0);
                } else {
                    bug = 6;
                    int aniRow = 1;

                    byte px = 0;
                    byte py = 0;

                    // Wider entries start at row 3, square ones use row 5 and taller ones row 1,
                    // and the checks below may change these.
                    if (spriteWidth > spriteHeight) {
                        aniRow = 3;
                    } else if (spriteWidth == spriteHeight) {
                        aniRow = 5;
                    }

                    if (aniRow != 5) {
                    // A tall entry of width 16 and height 40 at worldX 50 gets row 4 with px = -16
                    // - 8 = -24 and py = 20 - 16 = 4. At worldX 30 or less it gets row 3 with the
                    // same py and px 0.
                    if (worldX > 30 && aniRow == 1) {
                        aniRow = 4;
                            px = (byte) ( -16 - (spriteWidth >> 1));
                            py = (byte) ((spriteHeight >> 1) - 16);
                    } else if (worldX <= 30 && aniRow == 1) {
                        aniRow = 3;
                            py = (byte) ((spriteHeight >> 1) - 16);
                    } else if (worldY > 20 && aniRow == 3) {
                        aniRow = 2;
                            px = (byte) ((spriteWidth >> 1) - 16);
                            py = (byte) -(spriteHeight >> 1);
                    } else {
                        aniRow = 1;
                            px = (byte) ((spriteWidth >> 1) - 16);
                        }
                    } else {
                        // Square entries take a fixed offset of 9 and 10.
                        px = 9;
                        py = 10;
                    }
                    switch (stateId) {
                    case 6:
                    case 7:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                            // These ids sit 10 pixels lower than their shape offset.
                            py += 10;

                        break;
                    }

                    initSprite(worldX + px,
                               worldY + py,
                               spriteWidth, spriteHeight,
                               POS,
                               COL,
                               ANI[aniRow],
                               GameScreen.spaceExitImages[1],
                               0);
                }
            }
        } catch (Exception ex) {
            System.out.println(" init space err : " + ex + " bug : " + bug + "  st_id:" + stateId);
        }
    }

}
