package zenrevio;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

public class GameCanvas extends FullCanvas implements Runnable {
    static Font font;
    static final byte GRID_COLS = 6;
    static byte scene;
    static byte phase;
    static byte pageType;
    static byte pendingAction;
    static byte nextScene;
    static int pauseTimer;
    static int blinkIndex;
    static boolean active;
    static boolean keysForwarded;
    static boolean flashing;
    static boolean active2;
    GameState gameState = new GameState(this);
    GameScreen renderer = new GameScreen(this);
    static byte[] byteFlags;
    static byte[] buffer;
    static byte pendingState;
    /**
     * Starting y of the scrolled text, the bottom edge of the 50..270 clip, so lines enter from
     * below.
     */
    short scrollY2 = 270;
    static int frameCounter;
    static int rollOffset2;
    static final byte[] bootBytes;
    static final int[] itemIds;
    static final byte LAST_SCENE = 7;
    static byte slideDir;
    static byte frameTimer;
    /**
     * volatile so writes from the key-handling thread are seen by the loop and paint.
     */
    static volatile int focusIndex;
    static String label;
    static final byte[] byteTable;
    static final byte END_PAGE = 4;
    static int bootCount;
    static int menuTimer;
    static int fadeAlpha;
    static int menuMax;
    static int menuMax2;
    static boolean paused;
    static final short[] cursorPos;
    static final short[] buttonPos;
    static int[] bannerData;
    static int rollOffset;
    String[] menuLabels = {"\u65b0\u7684\u65c5\u9014", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u4fe1\u606f", "\u7ed3\u675f\u6e38\u620f"};
    int menuState;
    // Integrity values; each method returns early unless its value matches Checksums.values.
    public static int guard0 = 64257;
    public static int guard1 = 22385;
    public static int guard2 = 56730;
    public static int guard3 = 13331;
    public static int guard4 = 35468;
    public static int guard5 = 29212;
    public static int guard6 = 60677;
    public static int guard7 = 32733;

    /**
     * Key handling for the three-entry selection screen. Codes follow the FullCanvas and Canvas
     * constants: -6, -7 and -5 are the soft keys, -3 and -4 are left and right, and 53 is
     * KEY_NUM5. focusIndex stays within 0..2 and wraps at both ends. Other keys are ignored.
     */
    void handleMenuKey(int keyCode) {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            switch (keyCode) {
                case -7:
                    frameTimer = 0;
                    slideDir = 0;
                    switchScene((byte) 1);
                    phase = 1;
                    pendingState = 2;
                    fadeAlpha = 0;
                    menuTimer = 0;
                    GameScreen.selectedIndex = 0;
                    blinkIndex = 0;
                    bootCount = 0;
                    focusIndex = 0;
                    break;
                case -6:
                case -5:
                case 53:
                    frameTimer = 0;
                    slideDir = 0;
                    // Must be saved before focusIndex is zeroed below. startGame later derives the
                    // panel image id from menuMax.
                    menuMax = focusIndex;
                    for (int i = 0; i < GameScreen.mainMenuImages.length; i++) {
                        GameScreen.mainMenuImages[i] = null;
                        // screenImages[1] is kept. The length check stops the loop at the shorter
                        // array when screenImages has fewer slots than mainMenuImages.
                        if (i < GameScreen.screenImages.length && i != 1) {
                            GameScreen.screenImages[i] = null;
                        }
                    }
                    System.gc();
                    fadeAlpha = 0;
                    menuTimer = 0;
                    GameScreen.selectedIndex = 0;
                    blinkIndex = 0;
                    bootCount = 0;
                    focusIndex = 0;
                    scene = 7;
                    break;
                case -4:
                    if (focusIndex > 0) {
                        focusIndex--;
                    } else {
                        focusIndex = 2;
                    }
                    frameTimer = 0;
                    slideDir = 0;
                    break;
                case -3:
                    if (focusIndex < 2) {
                        focusIndex++;
                    } else {
                        focusIndex = 0;
                    }
                    frameTimer = 0;
                    slideDir = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(" input mainselect err :" + e);
        }
    }

    /**
     * Confirm acts only on the first entry. scrollY2 goes back to its start so the next text
     * scroll begins below the clip.
     */
    void handleConfirmKey(int keyCode) {
        if (guard5 != Checksums.values[5]) {
            return;
        }
        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                if (focusIndex == 0) {
                    startGame(menuMax);
                    this.scrollY2 = 270;
                }
                break;
            default:
                break;
        }
    }

    void startGame(int chapter) {
        if (guard1 != Checksums.values[1]) {
            return;
        }
        flashing = true;
        GameScreen.musicStarted = true;
        GameState.introReady = true;
        this.gameState.resetLayout();
        // Built from menuMax, not from chapter; every caller shown passes menuMax. For example,
        // menuMax 2 gives imgID 28 and panels[0] 48, well inside a byte for focus values 0..2.
        byte imgID = (byte) (20 + (menuMax * 4));
        GameState.panels[0] = (byte) (imgID + 20);
        AnimatedActor.counter = chapter;
        GameScreen.loadActorImages(1, chapter);
        this.gameState.showPanel(GameScreen.uiTexts[23], 230, 170, 1, 1, 500, 1, 10, 0, 0, 0, 50, 100, 0, true);
        cleanUp();
        loadStage(1);
    }

    /**
     * Opens a black band outward from y = 160, clamped to 50..270 to match the clip. For example,
     * rollOffset 30 gives 129..191. Lines are spaced font height plus a quarter: 16 px becomes 20
     * px. The clip is left at the band area on return.
     */
    private void drawCredits(Graphics graphics) {
        if (guard4 != Checksums.values[4]) {
            return;
        }
        int left = 160 - rollOffset;
        int right = 160 + rollOffset;
        if (left > 50) {
            left--;
        } else {
            left = 50;
        }
        if (right < 270) {
            right++;
        } else {
            right = 270;
        }
        graphics.setColor(5917250);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.setClip(0, 50, 240, 220);
        graphics.fillRect(0, left, 240, right - left);
        graphics.setColor(0, 255, 255);
        for (int i = 0; i < messageLines.length; i++) {
            graphics.drawString(messageLines[i], getWidth() / 2, this.scrollY2 + (i * (font.getHeight() + (font.getHeight() / 4))), 17);
        }
    }

    protected void paint(Graphics graphics) {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            graphics.setFont(font);
            // Until keys are forwarded, a fixed two-line message replaces every scene. Scene 4 and
            // unknown scenes draw nothing.
            if (keysForwarded) {
                switch (scene) {
                    case 0:
                        drawSplash(graphics);
                        break;
                    case 1:
                        paintScreen(graphics);
                        // Dialog set 4 is loaded lazily, the first time scene 1 paints with no
                        // dialog loaded.
                        if (GameScreen.dialogTexts == null) {
                            GameScreen.loadDialog(4);
                        }
                        break;
                    case 2:
                        paintFrame(graphics);
                        break;
                    case 3:
                        drawLoading(graphics);
                        break;
                    case 5:
                        drawOverlay(graphics);
                        break;
                    case 6:
                        drawMainMenu(graphics);
                        break;
                    case 7:
                        drawCredits(graphics);
                        break;
                    default:
                        break;
                }
            } else {
                graphics.setColor(14217464);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GameScreen.drawShadowText(graphics, GameScreen.uiTexts[40], (GameScreen.screenWidth - font.stringWidth(GameScreen.uiTexts[40])) / 2, (GameScreen.screenHeight / 2) - 10, 20, GameScreen.textColor, GameScreen.shadowColor);
                GameScreen.drawShadowText(graphics, GameScreen.uiTexts[41], (GameScreen.screenWidth - font.stringWidth(GameScreen.uiTexts[41])) / 2, (GameScreen.screenHeight / 2) + 5, 20, GameScreen.textColor, GameScreen.shadowColor);
            }
        } catch (Exception e) {
            System.out.println("paint err :" + e);
        }
    }

    /**
     * Per-focus tables: buttonPos holds 2 values per entry, buttonRects 8 (two frames of 4, picked
     * by |slideDir|), buttonFrames 16 (four frames of 4, picked by frameTimer), bubbleOffsets 8
     * (four x/y pairs) and menuTexts 4. So slideDir must stay within -1..1 and frameTimer within
     * 0..3. For example, focus 1 and frame 2 read bubbleOffsets[12] and [13] and
     * buttonFrames[24..27].
     */
    void drawMainMenu(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        // progress marker reported when drawing fails
        int i = 0;
        try {
            drawBackground(graphics);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.drawImage(GameScreen.mainMenuImages[2], 30, 20, 20);
            this.renderer.drawMirroredImage(graphics, 0, 0, 91, 240, 120, 20, GameScreen.mainMenuImages[2]);
            this.renderer.drawTiledImageClipped(graphics, buttonPos[focusIndex * 2], buttonPos[(focusIndex * 2) + 1], 37, 34, 0, GameScreen.screenImages[1]);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            for (int i2 = 0; i2 < 3; i2++) {
                this.renderer.drawOutlinedText(graphics, GameState.menuTexts[i2 * 4], cursorPos[i2 * 2] - 5, (cursorPos[(i2 * 2) + 1] - 20) + 70, 20, 4460800, 16568132);
            }
            for (int i3 = 0; i3 < 3; i3++) {
                int[] iArr = new int[6];
                byte b = 0;
                if (i3 == focusIndex) {
                    b = slideDir;
                }
                for (int i4 = 0; i4 < 4; i4++) {
                    iArr[i4] = GameState.buttonRects[(Math.abs(b) * 4) + (i3 * 8) + i4];
                }
                iArr[4] = GameState.buttonOffsets[i3 * 2];
                iArr[5] = GameState.buttonOffsets[(i3 * 2) + 1];
                if (slideDir < 0 && i3 == focusIndex) {
                    this.renderer.drawClippedImage(graphics, iArr[0], iArr[1], iArr[2], iArr[3], iArr[4], iArr[5], GameScreen.mainMenuImages[1]);
                } else {
                    this.renderer.drawClippedImage(graphics, iArr[0], iArr[1], iArr[2], iArr[3], iArr[4], iArr[5], GameScreen.mainMenuImages[1]);
                }
            }
            int[] iArr2 = new int[6];
            byte frame = frameTimer;
            i = frame;
            iArr2[4] = GameState.bubbleOffsets[(focusIndex * 8) + (frame * 2)];
            // 10 and 11 mark that the bubble's x and y offsets were read.
            i = 10;
            iArr2[5] = GameState.bubbleOffsets[(focusIndex * 8) + 1 + (frame * 2)];
            i = 11;
            for (int i17 = 0; i17 < 4; i17++) {
                iArr2[i17] = GameState.buttonFrames[(Math.abs(frame) * 4) + (focusIndex * 16) + i17];
            }
            this.renderer.drawClippedImage(graphics, iArr2[0], iArr2[1], iArr2[2], iArr2[3], iArr2[4], iArr2[5], GameScreen.mainMenuImages[3]);
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[26], 57, 111, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[27], 57, 130, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameState.menuTexts[(focusIndex * 4) + 1], 97, 112, 20, 6513507, 16777215);
            this.renderer.drawOutlinedText(graphics, GameState.menuTexts[(focusIndex * 4) + 2], 97, 129, 20, 6513507, 16777215);
            String description = GameState.menuTexts[(focusIndex * 4) + 3];
            this.renderer.drawWrappedText(graphics, description, 71, 184, 20, 6513507, 16777215, GameScreen.screenWidth - 100);
        } catch (Exception e) {
            System.out.println("draw main select err: " + e + " point : " + focusIndex + "  Helpflash:" + frameTimer + " l :" + i);
        }
    }

    /**
     * One 120x160 quarter image fills all four quadrants of 240x320. The transform values are
     * Sprite TRANS_MIRROR (2), TRANS_MIRROR_ROT180 (1) and TRANS_ROT180 (3). Anchor 20 is
     * TOP|LEFT.
     */
    void drawBackground(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        graphics.drawImage(GameScreen.mainMenuImages[0], 0, 0, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 2, 120, 0, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 1, 0, 160, 20);
        graphics.drawRegion(GameScreen.mainMenuImages[0], 0, 0, 120, 160, 3, 120, 160, 20);
    }

    /**
     * Sets up scene 5. drawOverlay and updateState act only on page types 4 and 6.
     */
    void enterEndScreen(byte type) {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        GameScreen.dialogTexts = null;
        GameScreen.loadDialog(1);
        focusIndex = 0;
        scene = 5;
        pageType = type;
    }

    /**
     * Scene 5 logic, chosen by pageType. Type 4 is the closing text and type 6 is a two-option
     * panel that slides open. byteFlags[1] is compared against key codes, so it holds the key read
     * this frame.
     */
    void updateState() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        switch (pageType) {
            case 4:
                // Scrolling starts only once the band in drawOverlay is fully open: at rollOffset
                // 110 the band edges reach 160-110 = 50 and 160+110 = 270, the clip limits.
                // rollOffset is not reset here.
                if (rollOffset > 110) {
                    // The text is done when its last line has scrolled above the top. For example,
                    // 10 lines at font height 16 take 10*20 = 200 px, so the wrap point is
                    // scrollY2 < -150.
                    if (this.scrollY2 < (-((messageLines.length * (font.getHeight() + (font.getHeight() / 4))) - 50))) {
                        this.scrollY2 = 270;
                        startGame(menuMax);
                    } else {
                        this.scrollY2 = (short) (this.scrollY2 - 2);
                    }
                }
                rollOffset += 2;
                if ((byteFlags[1] == 53 || byteFlags[1] == -6) && GameScreen.gameOver) {
                    GameScreen.gameOver = false;
                    this.scrollY2 = 270;
                    switchScene((byte) 1);
                    phase = 1;
                    pendingState = 2;
                    enterGame();
                }
                break;
            case 6:
                // The panel grows 10 px per call and is pinned at screenHeight-6 once within 11 px
                // of the bottom. For example, with height 320 it goes 0, 10 ... 310, then 314.
                // drawOverlay shows the options only at exactly screenHeight-6, and confirm acts
                // only then too.
                if (GameScreen.scrollOffset >= GameScreen.screenHeight - 11) {
                    GameScreen.scrollOffset = GameScreen.screenHeight - 6;
                } else {
                    GameScreen.scrollOffset += 10;
                }
                switch (byteFlags[1]) {
                    case -6:
                    case -5:
                    case 53:
                        if (GameScreen.scrollOffset >= GameScreen.screenHeight - 6) {
                            if (focusIndex == 0) {
                                GameScreen.loadActorImages(1, AnimatedActor.counter);
                                this.gameState.showPanel(GameScreen.uiTexts[23], this.gameState.panelX(), this.gameState.panelY(), this.gameState.panelW, this.gameState.panelH, this.gameState.panelPad, this.gameState.panelGap, this.gameState.panelStep, 0, 0, 0, this.gameState.panelCols, this.gameState.panelRows, 0, true);
                                GameScreen.scrollOffset = 0;
                                cleanUp();
                                enterState((byte) 2);
                            } else if (focusIndex == 1) {
                                GameScreen.scrollOffset = 0;
                                switchScene((byte) 1);
                                phase = 1;
                                pendingState = 2;
                                enterGame();
                            }
                            focusIndex = 0;
                            GameScreen.selectedIndex = 0;
                        }
                        return;
                    case -2:
                    case -1:
                        // While the panel is still opening, the first up or down key snaps it open
                        // instead of moving the focus.
                        if (GameScreen.scrollOffset < GameScreen.screenHeight - 6) {
                            GameScreen.scrollOffset = GameScreen.screenHeight - 6;
                            return;
                        }
                        // Only two options here, so the focus toggles between 0 and 1.
                        if (focusIndex == 0) {
                            focusIndex = 1;
                        } else {
                            focusIndex = 0;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * 20 bands, each screenHeight/20 tall: 16 px for a 320 px screen. Any remainder rows at the
     * bottom get no band.
     */
    public void drawGradientBands(Graphics graphics) {
        if (guard7 != Checksums.values[7]) {
            return;
        }
        int i = GameScreen.screenHeight / 20;
        int[] iArr = {7589631, 7063295, 7060991, 6534647, 5942775, 5940719, 5414127, 4887783, 4885735, 4359399, 3767262, 3765214, 3238870, 2712534, 2710230, 2183886, 1592014, 1589958, 1063366, 537021};
        for (int i2 = 0; i2 < iArr.length; i2++) {
            graphics.setColor(iArr[i2]);
            graphics.fillRect(0, i2 * i, GameScreen.screenWidth, (i2 * i) + i);
        }
    }

    void drawLoading(Graphics graphics) {
        if (guard4 != Checksums.values[4]) {
            return;
        }
        // progress marker reported when drawing fails
        int step = 0;
        try {
            if (phase == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                GameScreen.drawShadowText(graphics, GameScreen.uiTexts[45], GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) - 20, 17, GameScreen.shadowColor, GameScreen.textColor);
                this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[42], GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 17, 16777215, 0);
            } else {
                step = 1;
                drawGradientBands(graphics);
                graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                boolean oneLine = false;
                if (GameScreen.sceneId == 3 || GameScreen.sceneId == 14 || GameScreen.sceneId == 21 || GameScreen.sceneId == 30 || GameScreen.sceneId > 34) {
                    oneLine = true;
                }
                if (oneLine) {
                    // placeNames is indexed from sceneId-1, so sceneId starts at 1.
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[47] + Creature.placeNames[GameScreen.sceneId - 1], 115, 45, 17, 16777215, 0);
                } else {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[47] + GameScreen.uiTexts[75], 115, 30, 17, 16777215, 0);
                    this.renderer.drawOutlinedText(graphics, Creature.placeNames[GameScreen.sceneId - 1], 115, 51, 17, 16777215, 0);
                }
                int iFindMenu = findMenu();
                int line = 0;
                if (iFindMenu > -1) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[44], 115, (line * 15) + 79, 17, 16777215, 0);
                    this.renderer.drawOutlinedText(graphics, GameState.itemNames[iFindMenu], 115, (line * 15) + 99, 17, 16777215, 0);
                    line++;
                }
                step = 2;
                if (line == 0) {
                    // -1 means no tip chosen yet. A tip is picked once from uiRandomBetween(54,
                    // 57) and kept across frames so it does not change every repaint.
                    if (pendingAction == -1) {
                        pendingAction = (byte) GameScreen.uiRandomBetween(54, 57);
                    }
                    this.renderer.drawOutlinedText(graphics, GameState.itemNames[pendingAction], 115, 99, 17, 16777215, 0);
                }
                this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[42], GameScreen.screenWidth >> 1, (GameScreen.screenHeight - 55) - 15, 17, 16777215, 0);
                step = 3;
                drawProgressBar(graphics);
            }
        } catch (Exception e) {
            System.out.println("draw_loading err  = " + e + "  bug :" + step);
        }
    }

    /**
     * The bar is drawn first and then grows 10 px per call, up to the 130 px clip width: 13 calls
     * from 0. Its top is screenHeight-44, which is 276 for 320. The clip is reset to a fixed
     * 240x320, not the screen size.
     */
    public void drawProgressBar(Graphics graphics) {
        if (guard3 != Checksums.values[3]) {
            return;
        }
        graphics.setClip(57, GameScreen.screenHeight - 18 - 15 - 11, 130, 30);
        graphics.setColor(45056);
        graphics.fillRect(57, GameScreen.screenHeight - 18 - 15 - 11, pauseTimer, 25);
        if (pauseTimer < 130) {
            pauseTimer += 10;
        }
        graphics.setClip(0, 0, 240, 320);
        if (GameScreen.scrollImage != null) {
            graphics.drawImage(GameScreen.scrollImage, 47, GameScreen.screenHeight - 35 - 11, 20);
        }
    }

    void drawOverlay(Graphics graphics) {
        if (guard0 != Checksums.values[0]) {
            return;
        }
        try {
            if (pageType == 6) {
                int boxWidth = GameScreen.screenWidth - 4;
                this.renderer.drawRoundedBox(graphics, 2, 3, boxWidth, GameScreen.scrollOffset, bannerData);
                if (GameScreen.scrollOffset == GameScreen.screenHeight - 6) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[48], GameScreen.screenWidth >> 1, 40, 17, 16773020, 12400681);
                    graphics.setColor(16760369);
                    graphics.drawString(GameScreen.uiTexts[49], GameScreen.screenWidth >> 1, 110, 17);
                    graphics.drawString(GameScreen.uiTexts[35], GameScreen.screenWidth >> 1, 130, 17);
                    if (focusIndex == 0) {
                        this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[49], GameScreen.screenWidth >> 1, 110, 17, 15705682, 12400681);
                    } else if (focusIndex == 1) {
                        this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[35], GameScreen.screenWidth >> 1, 130, 17, 15705682, 12400681);
                    }
                }
            } else if (pageType == 4) {
                int i = 160 - rollOffset;
                int i2 = 160 + rollOffset;
                if (i > 50) {
                    i--;
                } else {
                    i = 50;
                }
                if (i2 < 270) {
                    i2++;
                } else {
                    i2 = 270;
                }
                graphics.setColor(5917250);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.setClip(0, 50, 240, 220);
                graphics.fillRect(0, i, 240, i2 - i);
                graphics.setColor(0, 255, 255);
                for (int i3 = 0; i3 < endingLines.length; i3++) {
                    graphics.drawString(endingLines[i3], getWidth() / 2, this.scrollY2 + (i3 * font.getHeight() * 2), 17);
                }
                if (GameScreen.gameOver) {
                    this.renderer.drawOutlinedText(graphics, GameScreen.uiTexts[51], GameScreen.screenWidth >> 1, GameScreen.screenHeight - 160, 17, 16777215, 6436877);
                }
            }
        } catch (Exception e) {
            System.out.println(" draw game over err : " + e);
        }
    }

    /**
     * Game loop at roughly one frame per 60 ms. serviceRepaints makes paint finish inside the
     * measured time, so a 25 ms frame sleeps 35 ms. A frame of 60 ms or more still sleeps 2 ms so
     * other threads get to run. Clearing active ends the loop and quits the MIDlet.
     */
    public void run() {
        if (guard6 != Checksums.values[6]) {
            return;
        }
        try {
            while (active) {
                long currentTimeMillis = System.currentTimeMillis();
                processInput();
                updateScene();
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - currentTimeMillis;
                // keep a frame period of about 60 ms
                if (elapsed < 60L) {
                    Thread.yield();
                    Thread.sleep(60L - elapsed);
                    continue;
                }
                Thread.sleep(2L);
            }
            ARPGmidlet.quit();
        } catch (Exception e) {
            System.err.println("run error:" + e);
        }
    }

    void restartGame() {
        if (guard1 != Checksums.values[1]) {
            return;
        }
        GameScreen.loadScreenImages(-1, 0);
        nextScene = 0;
        frameCounter = 0;
        initObjects();
        GameScreen.playMusic();
    }

    /**
     * Each tick is 10 calls. The scene switches on the second tick, when nextScene is 1: the 21st
     * call after restartGame, about 1.2 s at 60 ms per frame.
     */
    void updateTimer() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        if (frameCounter == 10) {
            if (nextScene == 1) {
                switchScene((byte) 1);
                phase = 1;
            }
            nextScene++;
            frameCounter = 0;
        }
        frameCounter++;
    }

    void drawSplash(Graphics graphics) {
        if (guard7 != Checksums.values[7]) {
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        if (pendingState == 0) {
            graphics.drawImage(GameScreen.screenImages[0], (GameScreen.screenWidth - GameScreen.screenImages[0].getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.screenImages[0].getHeight()) >> 1, 20);
        } else if (pendingState == 1) {
            graphics.drawImage(GameScreen.screenImages[0], (GameScreen.screenWidth - GameScreen.screenImages[1].getWidth()) >> 1, (GameScreen.screenHeight - GameScreen.screenImages[1].getHeight()) >> 1, 20);
        }
    }

    void resetGame() {
        if (guard2 != Checksums.values[2]) {
            return;
        }
        GameScreen.loadScreenImages(0, 1);
        pendingState = 1;
        // Requires dialogTexts to be loaded already.
        label = GameScreen.dialogTexts[0];
        focusIndex = 10;
        frameCounter = 0;
        GameScreen.selectedIndex = 0;
        // itemIds holds a rectangle here: x and y 8, with width and height shortened by two glyph
        // widths and two font heights.
        itemIds[0] = 8;
        itemIds[1] = 8;
        itemIds[2] = GameScreen.screenWidth - (2 * font.stringWidth("\u5b59"));
        itemIds[3] = GameScreen.screenHeight - (2 * font.getHeight());
    }
}
