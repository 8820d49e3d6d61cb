package zenrevio;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.Checksums;

/**
 * State lives in static fields, so every GameScreen instance shares it. An instance is needed for
 * the instance methods, some of which look up resources through getClass, and for startTask, which
 * runs this object's run on a new thread.
 */
public class GameScreen
implements Runnable {

    /**
     * Set only by loadGame, which opens the store, reads record 1 and closes it. saveGame uses a
     * local store of its own.
     */
    static RecordStore recordStore;
    /**
     * Holds the single map slice returned by openMapStream; loadMap reads it in order and closes
     * it.
     */
    static DataInputStream mapStream;
    /**
     * Static, so the canvas passed to the latest constructor is the one that saveGame, loadGame,
     * updateVisibleRange and run use.
     */
    static GameCanvas game;
    static Random random;
    /**
     * Sheets indexed by slot number and drawn by drawSpriteFrame. loadActorImages fills them:
     * slots 0 and 1 from p0 and p1, slot 2 from at plus GameCanvas.heroClass, slot 3 from w0, slot
     * 14 from w1, and most others from p plus the slot number.
     */
    static Image[] actorImages;
    static Image skillImage;
    /**
     * Four slots whose contents depend on the last loader that ran: logo, CC2, L1 to L4, s1 and
     * s2, s7, s4 and M6, or M7 and M9. Loaders set slots to null before filling them so that the
     * old image can be collected first.
     */
    static Image[] screenImages;
    static Image[] mainMenuImages;
    /**
     * Slot 0 holds the corner sheet that drawPanel takes frames 0 and 1 from. loadScreenImages
     * fills slots 0 and 2 for screen 0.
     */
    static Image[] dialogImages;
    static Image[] statusImages;
    /**
     * Indexed like itemNames. loadItemImage also puts ci into slot 7 for certain scenes.
     */
    static Image[] itemImages;
    static Image[] spaceExitImages;
    static Image scrollImage;
    static Image goodsImage;
    static Image titleImage;
    /**
     * Slot numbers match the file names in the res folder. loadGameMenuImages fills the slots that
     * its task checks pick.
     */
    static Image[] gameMenuImages;
    /**
     * Saved first and restored first by saveGame and loadGame. loadSceneItems reads
     * Creature.offsets[sceneId - 1], so sceneId must be at least 1 there. Scenes 17 and 26 also
     * change which status and actor sheets load.
     */
    static int sceneId;
    static int shopId;
    /**
     * Indexed by the folderIndex of resourcePath: 0 actor, 1 town, 2 other, 3 res. Any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    static final String[] resourcePrefixes;
    /**
     * Animation clock read by cycleIndex, which also resets it to 0 once it passes 1000.
     */
    static int currentTick;
    /**
     * Menu cursor moved by moveCursorDown, moveCursorUp, clampCursorDown and clampCursorUp.
     */
    static int selectedIndex;
    static int screenWidth;
    static int screenHeight;
    /**
     * Top-left corner of the visible area in map pixels. toScreenX and drawTiles subtract it, and
     * initMapBuffer clamps it to the range 0 through map width minus viewWidth.
     */
    static int cameraX;
    static int cameraY;
    /**
     * Size of the map area shown, used by camera clamping, updateVisibleRange and drawMap.
     * isRectVisible, isOnScreen and isNearScreen use screenWidth and screenHeight instead.
     */
    static int viewWidth;
    static int viewHeight;
    static final short FRAME_WIDTH = 25;
    static final short FRAME_HEIGHT = 35;
    static final short SHORT_FRAME_WIDTH = 25;
    static final short SHORT_FRAME_HEIGHT = 32;
    static final short LARGE_FRAME_WIDTH = 35;
    static final short LARGE_FRAME_HEIGHT = 40;
    /**
     * Job number that run reads on its own thread: 2 loads the scene for sceneId, 7 loads menu
     * images, and any other value only sets threadState.
     */
    static int runAction;
    /**
     * Records which image set was loaded last: loadScreenImages sets 1 or 2, loadGameMenuImages
     * sets its menuId, and loadSubMenuImages sets 0 or 1.
     */
    static int loadedImageSet;
    /**
     * Set to 0 when run starts and to 2 when its job returns. An exception from the job ends the
     * thread before 2 is written.
     */
    static int threadState;
    /**
     * Packed 0xRRGGBB values, the form Graphics.setColor(int) takes. textColor and textShadowColor
     * are the two colours that drawDialogText and drawParagraph pass to drawColoredText, and the
     * second is drawn last at the same spot.
     */
    static int textColor;
    static int textShadowColor;
    static int highlightColor;
    static int keyCountdown;
    /**
     * Page index shared by drawDialogText and drawTypedText.
     */
    static int currentPage;
    /**
     * drawDialogText uses pageTotal as the page count and computes it only while it is 0.
     * drawTypedText uses it as the number of characters already shown on the page. Neither method
     * resets it to 0, so a value left by one is read by the other.
     */
    static int pageTotal;
    /**
     * Recomputed on each drawTypedText call from the text length and the page size.
     */
    static int pageCount;
    /**
     * drawTypedText moves it toward a target in steps of 5, and drawLimitedText in steps of 15.
     */
    static int scrollOffset;
    static int[] counters;
    /**
     * loadDialog fills it with one string per line of the dialog file.
     */
    static String[] dialogLines;
    /**
     * Tileset of the current map, cut into 16 x 16 frames. The frame numbers come from
     * animationFrameTable.
     */
    static Image tileImage;
    static final int TILE_WIDTH = 16;
    static final int TILE_HEIGHT = 16;
    /**
     * Maps a tile code to a frame of tileImage. drawTileCode uses the absolute value, so a
     * negative code shares the entry of its positive twin.
     */
    static short[] animationFrameTable;
    /**
     * Indexed [row][column]. 0 means defaultTile, -69 to 70 are direct codes, -127 to -71 name a
     * row of tileAttributes, 71 and above name a row of tileAnimations, and -70 and -128 draw
     * nothing.
     */
    static byte[][] mapTiles;
    /**
     * Rows of at least two layer codes, indexed by map code + 127. drawTiles bakes layer 0 into
     * mapImage. Layer 1 is painted later by drawPendingTiles, or animated by drawAnimatedTiles
     * when it is above 70.
     */
    static byte[][] tileAttributes;
    /**
     * Row code - 71 lists the tile codes of one animation, and cycleIndex picks the current step.
     * drawTiles bakes entry 0 into the buffer, and drawTileAnimation skips steps equal to it.
     */
    static byte[][] tileAnimations;
    /**
     * Length-prefixed bytes that loadMap reads after the two grids.
     */
    static byte[] mapFlags;
    /**
     * Code that drawTiles draws wherever mapTiles holds 0.
     */
    static short defaultTile;
    /**
     * Row and position in townMapTable of the last map opened. The row picks the file
     * /town/<mapGroup> and the position picks the slice inside it. loadMap turns a mapGroup of 2
     * into 1 afterwards.
     */
    static int mapGroup;
    static int mapSlice;
    /**
     * Camera position that mapImage was last rendered for. drawMap compares it with cameraX and
     * cameraY to find the strips that need drawing.
     */
    static int bufferX;
    static int bufferY;
    /**
     * Inclusive tile range of the visible area. updateVisibleRange computes it, and drawTopTiles
     * and drawAnimatedTiles reuse it.
     */
    static int startCol;
    static int endCol;
    static int startRow;
    static int endRow;
    /**
     * The row index is the resource group that openMapStream reads, and the position in the row is
     * the slice. No map id appears twice.
     */
    static final byte[][] townMapTable;
    /**
     * Four (dx, dy) pairs of one pixel each: left, right, up and down.
     */
    public static final int[] directionOffsets;
    /**
     * Created once by playMusic and reused. stopMusic and startMusic act on it.
     */
    static Player musicPlayer;
    public static boolean musicStarted;
    static boolean gameOver;
    public static int gameState;
    static boolean musicEnabled;
    /**
     * File names in the res folder for the itemImages slot at the same index.
     */
    static String[] itemNames;
    static final String[] uiTexts;
    public static final byte[][][] actorFrameTable;
    public static final byte[][][] effectFrameTableData;
    public static final byte[][][] npcFrameTableData;
    static final byte[][] shopItemRows;
    /**
     * Rows differ in length. findItemIndex reads only column 0, the id.
     */
    static final short[][] itemTable;
    /**
     * Last DirectGraphics wrapper made by drawMirroredRegion, drawMirroredTileClipped or case 1 of
     * drawSpriteFrame. Cases 2 and 3 use a local variable instead.
     */
    static DirectGraphics directGraphics;
    /**
     * Counts 0 to 5 in drawDialogText. The page pointer shows only at 0, so on one call in six.
     */
    static int dialogFrame;
    /**
     * Characters per line for drawDialogText paging and for the line breaks made by drawLines and
     * splitText. drawTypedText puts charsPerLine - 1 characters in each row.
     */
    static int charsPerLine;
    static boolean pageDone;
    /**
     * Number of lines that drawLines shows. Together with extraLines, it is also the number of
     * lines that drawLimitedText counts for its reveal limit.
     */
    static int linesPerBox;
    /**
     * Reveal state of drawLimitedText: revealCount characters are shown, revealedChars is the last
     * limit found, and revealDone stops the count from growing.
     */
    static int revealedChars;
    static int revealCount;
    static int extraLines;
    static boolean revealDone;
    /**
     * First wrapped line that drawLines shows; raising it scrolls the box.
     */
    static int lineStart;
    /**
     * Index of the last line that drawLines built from its text.
     */
    static int lineCount;
    /**
     * Filled by splitText and read by drawLimitedText to count characters. Holds at most 85 lines.
     */
    static String[] wrappedLines;
    static short[][] mapLayer;
    /**
     * A 240 x 320 back buffer holding rendered tiles at screen positions; sideBufferImage is a 120
     * x 320 scratch image that drawMap copies halves through. loadMap makes both once, and
     * clearMapData leaves them in place.
     */
    static Image mapImage;
    static Image sideBufferImage;
    static Graphics bufferGraphics;
    static Graphics sideGraphics;
    /**
     * Flat (column, row) pairs queued by addPendingTile and drained by drawPendingTiles. Its 60
     * entries hold 30 pairs, but only 29 are ever used.
     */
    static short[] pendingTiles;
    static byte pendingCount;
    /**
     * Palette pair last chosen by loadPaletteImage.
     */
    static int[] colorFrom;
    static int[] colorTo;
    /**
     * Rows of packed 0xRRGGBB values. recolorPng replaces colorFrom[i] with colorTo[i], so a
     * target row must be at least as long as its source row. Rows 2 and 3 form a pair, as do rows
     * 0 and 1.
     */
    static int[][] colorPalettes;
    /**
     * 40 entries read by directionIndex, which squares them, so only their magnitudes matter
     * there.
     */
    static final byte[] sineTable;
    /**
     * Public and not final. If one of these keys no longer equals its Checksums.keys entry, every
     * method that checks it returns early.
     */
    public static int integrityKey8;
    public static int integrityKey9;
    public static int integrityKey10;
    public static int integrityKey11;
    public static int integrityKey12;
    public static int integrityKey13;

    static
    {
        random = new Random();
        actorImages = new Image[19];
        screenImages = new Image[4];
        mainMenuImages = new Image[5];
        dialogImages = new Image[3];
        statusImages = new Image[2];
        itemImages = new Image[8];
        spaceExitImages = new Image[2];
        gameMenuImages = new Image[12];
        resourcePrefixes = new String[]{"/actor/", "/town/", "/other/", "/res/"};
        threadState = 0;
        textColor = 14217464;
        textShadowColor = 20592;
        highlightColor = 16777215;
        keyCountdown = 255;
        pageCount = 0;
        scrollOffset = 0;
        counters = new int[]{0, 0, 0, 0, 0, 0, 0};
        mapGroup = 0;
        mapSlice = 0;
        townMapTable = new byte[][]{{3, 21}, {14, 30}, {1, 2, 4, 5, 6, 13, 18, 19, 20, 27, 28, 29, 31}, {8, 9, 22, 23}, {15, 16, 17, 24, 25, 26, 32, 33, 34}, {7, 10, 11, 12}, {35, 36, 37, 38, 39, 40}};
        directionOffsets = new int[]{-1, 0, 1, 0, 0, -1, 0, 1};
        gameState = 1;
        musicEnabled = true;
        itemNames = new String[]{"flames", "stone", "gh", "door", "stone", "nail", "ball", "nail"};
        uiTexts = new String[]{"\u52a0\u6cb9\uff0c\u65b0\u7684\u6311\u6218\u5728\u7b49\u5f85\u7740\u4f60\uff01", "\u4f20\u9001\u5217\u8868", "\u7269 \u54c1 \u88c5 \u5907 ", "\u4efb \u52a1 \u5217 \u8868", "\u6e38 \u620f \u5e2e \u52a9", "\u7cfb \u7edf \u529f \u80fd", "\u8d2d \u4e70", "\u51fa \u552e", "\u9000 \u51fa", "\u8fd4 \u56de", "\u5b58 \u50a8 \u6e38 \u620f", "\u5f00 \u542f \u97f3 \u4e50", "\u5173 \u95ed \u97f3 \u4e50", "\u9000 \u51fa \u6e38 \u620f", "\u786e\u5b9a\u8981\u4e22\u5f03\u8be5\u7269\u54c1\u5417?", "\u5907\u7528\u7269\u54c1\u5df2\u6ee1\uff01", "\u786e\u5b9a\u5c06\u7269\u54c1\u653e\u5165\u72b6\u6001\u680f\u5417?", "\u4e0d\u53ef\u4ee5\u5c06\u8be5\u7269\u54c1\u653e\u7f6e\u5907\u7528\u680f", "\u5b58\u50a8\u6210\u529f", "\u65b0\u7684\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u5c3c\u52a0", "\u8bf7\u6309\u4efb\u610f\u952e", "\u6ca1\u6709\u5b58\u50a8\u8bb0\u5f55\uff01", "\u6b66\u5668\uff1a", "\u6280\u80fd\uff1a", "\u51fa\u552e", "\u4ef7\u683c: ", "\u60a8\u7684\u529b\u91cf\u4e0d\u591f", "\u60a8\u4e0d\u53ef\u4ee5\u8d2d\u4e70\u8be5\u7269\u54c1", "\u786e\u5b9a\u51fa\u552e\u5417?\u5de6\u8f6f\u952e\u4e3a\u51fa\u552e", "\u91d1\u5e01\u4e0d\u8db3", "\u7269\u54c1\u5df2\u6ee1\uff01", "\u8fd4\u56de\u83dc\u5355", "\u5b58 \u50a8 \u8bb0 \u5f55 A", "\u5b58 \u50a8 \u8bb0 \u5f55 B", "\u5b58 \u50a8 \u8bb0 \u5f55 C", "\u5b58 \u50a8 \u8bb0 \u5f55 D", "\u6e38\u620f\u6682\u505c\u4e2d", "\u8bf7\u63095\u952e\u7ee7\u7eed\u6e38\u620f\uff01", "\u52a0\u8f7d\u4e2d......", "\u4fe1\u606f\u63d0\u793a\uff1a", "\u5f53\u524d\u4efb\u52a1\uff1a", "\u52a8\u753b", "\u5347\u7ea7", "\u8fdb\u5165\uff1a", "\u6e38\u620f\u5931\u8d25", "\u8fd4 \u56de \u6e38 \u620f", "\u540e\u8bed", "\u6309\u786e\u5b9a\u5065\u8fd4\u56de", "------------------------------", "\u6309\uff03\u952e\u8df3\u8fc7\uff01", "\u4efb\u52a1\u76ee\u6807\uff1a", "\u5b8c\u6210\u60c5\u51b5\uff1a", "\u8bf7\u9009\u62e9\u804c\u4e1a", "\u4eba \u7269 \u72b6 \u6001", "\u804c\u4e1a\uff1a", "\u7b49\u7ea7\uff1a", "\u7ecf\u9a8c\uff1a", "\u751f\u547d\uff1a", "\u6012\u6c14\uff1a", "\u653b\u51fb\uff1a", "\u9632\u5fa1\uff1a", "\u8d2d\u4e70\u6210\u529f", "a", "b", "c", "d", "\u786e \u5b9a", "\u53d6 \u6d88", "\u6d88\u706d\u6240\u6709\u654c\u4eba\uff01", "\uff03\u952e\u8df3\u8fc7", "", "\u6253\u6597\u573a\u666f"};
        actorFrameTable = new byte[][][]{{{1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}, {3, 3, 3, 3}, {4, 4, 5, 5, 6, 6, 5, 5}, {7, 7, 8, 8, 9, 9, 8, 8}, {10, 10, 11, 11, 12, 12, 11, 11}, {10, 10, 11, 11, 12, 12, 11, 11}, {13, 13, 14, 14, 14}, {19, 19, 20, 20, 21, 21}, {27, 27, 28, 28, 29, 29}, {27, 27, 28, 28, 29, 29}, {-1, 1, -1}, {-1, 2, -1}, {-1, 3, -1}, {-1, 3, -1}, {17, 17, 17, 17, 17, 17, 18, 18, 18, 18}, {25, 25, 25, 25, 25, 25, 26, 26, 26, 26}, {33, 33, 33, 33, 34, 34, 34, 34, 35, 35, 35}, {33, 33, 33, 33, 34, 34, 34, 34, 35, 35, 35}, {15, 15, 16, 16, 16, 16, 16}, {22, 22, 23, 23, 24, 24, 24, 24, 24}, {30, 30, 30, 30, 31, 31, 31, 31, 32, 32}, {30, 30, 30, 31, 31, 31, 31, 32, 32}, {17, 17, 17, 17, 18, 18, 18, 18, 18, 93, 93}, {25, 25, 25, 25, 26, 26, 26, 26, 26}, {30, 30, 30, 30, 33, 33, 33, 33, 34, 34, 35, 35, 35, 35, 35}, {30, 30, 30, 30, 33, 33, 33, 33, 34, 34, 35, 35, 35, 35, 35}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}}, {{36, 36, 36, 36}, {37, 37, 37, 37}, {38, 38, 38, 38}, {38, 38, 38, 38}, {39, 39, 40, 40, 41, 41, 40, 40}, {42, 42, 43, 43, 44, 44, 43, 43}, {45, 45, 46, 46, 47, 47, 46, 46}, {45, 45, 46, 46, 47, 47, 46, 46}, {54, 54, 55, 55, 98, 98}, {62, 62, 63, 63, 63, 96, 96}, {69, 69, 69, 70, 70, 70}, {69, 69, 69, 70, 70, 70}, {-1, 36, -1}, {-1, 37, -1}, {-1, 38, -1}, {-1, 38, -1, 38}, {48, 48, 49, 49, 50, 50, 51, 51, 97, 52, 52, 53, 53}, {57, 57, 58, 58, 94, 59, 59, 60, 60, 95, 61, 61}, {64, 64, 65, 65, 65, 66, 66, 67, 67, 67}, {64, 64, 65, 65, 65, 66, 66, 67, 67, 67}, {48, 48, 49, 49, 50, 50, 51, 51, 97, 52, 52, 53, 53}, {57, 57, 58, 58, 94, 59, 59, 60, 60, 95, 61, 61}, {64, 64, 65, 65, 65, 66, 66, 67, 67, 67}, {64, 64, 65, 65, 65, 66, 66, 67, 67, 67}, {54, 54, 55, 55, 98, 98}, {62, 62, 63, 63, 63, 96, 96}, {69, 69, 69, 70, 70, 70}, {69, 69, 69, 70, 70, 70}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}}, {{71, 71, 71}, {72, 72, 72}, {73, 73, 73}, {73, 73, 73}, {74, 74, 75, 75, 76, 76, 75, 75}, {77, 77, 78, 78, 79, 79, 78, 78}, {80, 80, 81, 81, 82, 82, 81, 81}, {80, 80, 81, 81, 82, 82, 81, 81}, {83, 83, 84, 84, 85, 85}, {86, 86, 87, 87, 88, 88}, {89, 89, 90, 90, 91, 91}, {89, 89, 90, 90, 91, 91}, {-1, 71, -1}, {-1, 72, -1}, {-1, 73, -1}, {-1, 73, -1}, {83, 83, 84, 84, 85, 85}, {86, 86, 87, 87, 88, 88}, {89, 89, 90, 90, 91, 91}, {89, 89, 90, 90, 91, 91}, {83, 83, 84, 84, 85, 85}, {86, 86, 87, 87, 88, 88}, {89, 89, 90, 90, 91, 91}, {89, 89, 90, 90, 91, 91}, {83, 83, 84, 84, 85, 85}, {86, 86, 87, 87, 88, 88}, {89, 89, 90, 90, 91, 91}, {89, 89, 90, 90, 91, 91}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}, {1, 3, 2, 3, 1, 3, 2, 3, 100, 100, 101, 101, 101, 99, 99}}, {{19, 19, 19, 20, 20, 20, 21, 21, 21}, {22, 22, 22, 23, 23, 23, 24, 24, 24, 25, 25, 25}, {26, 26, 26, 26, 27, 27, 27, 27}, {26, 26, 26, 26, 27, 27, 27, 27}, {1, 1, 2, 2, 1, 1, 3, 3}, {4, 4, 5, 5, 4, 4, 6, 6}, {7, 7, 8, 8, 7, 7, 9, 9}, {7, 7, 8, 8, 7, 7, 9, 9}, {10, 10, 10, 11, 11, 11, 12, 12, 12}, {13, 13, 13, 14, 14, 14, 15, 15, 15}, {16, 16, 16, 17, 17, 17, 18, 18, 18}, {16, 16, 16, 17, 17, 17, 18, 18, 18}, {-1, 1, -1}, {-1, 4, -1}, {-1, 7, -1}, {-1, 7, -1}}};
        effectFrameTableData = new byte[][][]{{{2, 2, 2}, {5, 5, 5}, {8, 8, 8}, {8, 8, 8}, {1, 1, 1, 2, 2, 2, 3, 3, 3}, {4, 4, 4, 5, 5, 5, 6, 6, 6}, {7, 7, 7, 8, 8, 8, 9, 9, 9}, {7, 7, 7, 8, 8, 8, 9, 9, 9}}, {{1, 1, 1}, {2, 2, 2}, {3, 3, 3}, {3, 3, 3}}};
        npcFrameTableData = new byte[][][]{{{1, 1, 1}, {4, 4, 4}, {7, 7, 7}, {7, 7, 7, 7}, {1, 1, 2, 2, 1, 1, 3, 3}, {4, 4, 5, 5, 4, 4, 6, 6}, {7, 7, 8, 8, 7, 7, 9, 9}, {7, 7, 8, 8, 7, 7, 9, 9}, {10, 10, 10, 10, 10, 10, 10, 10, 11, 11}, {12, 12, 12, 12, 12, 12, 12, 12, 13, 13}, {14, 14, 14, 14, 14, 14, 14, 14, 15, 15}, {14, 14, 14, 14, 14, 14, 14, 14, 15, 15}, {1, 7, 4, 7, -1, 1, 7, 4, 7, -1}, {4, 7, 1, 7, -1, 4, 7, 1, 7, -1}, {7, 4, 7, 1, -1, 7, 4, 7, 1, -1}, {7, 4, 7, 1, -1, 7, 4, 7, 1, -1}, {1, 7, 4, 7}, {4, 7, 1, 7}, {7, 4, 7, 1}, {7, 1, 7, 4}}, {{1, 1, 1}, {4, 4, 4}, {7, 7, 7}, {7, 7, 7, 7}, {1, 1, 2, 2, 1, 1, 3, 3}, {4, 4, 5, 5, 4, 4, 6, 6}, {7, 7, 8, 8, 7, 7, 9, 9}, {7, 7, 8, 8, 7, 7, 9, 9}, {10, 10, 10, 11, 11, 11, 12, 12, 12}, {13, 13, 13, 14, 14, 14, 15, 15, 15}, {16, 16, 17, 17, 18, 18}, {16, 16, 17, 17, 18, 18}, {-1, 1, -1, 1}, {-1, 4, -1, 4}, {-1, 7, -1, 7}, {-1, 7, -1, 7}, {1, 7, 4, 7}, {4, 7, 1, 7}, {7, 4, 7, 1}, {7, 1, 7, 4}, {19, 19, 19, 19, 19, 1, 1, 1, 1, 1}, {20, 20, 20, 20, 20, 4, 4, 4, 4, 4}, {21, 21, 21, 21, 21, 7, 7, 7, 7, 7}, {21, 21, 21, 21, 21, 7, 7, 7, 7, 7}, {1}, {22, 22, 23, 23, 24, 24, 25, 25, 26, 26, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 37, 37, 38, 38, 39, 39, 40, 40, 41, 41, 42, 42}, {1}, {22, 22, 22}, {43, 43, 43, 43, 44, 44, 44, 44, 44, 45, 45, 45, 45, 46, 46, 46, 45, 45, 44, 44}}, {{1, 1, 1}, {4, 4, 4}, {7, 7, 7}, {7, 7, 7, 7}, {1, 1, 2, 2, 1, 1, 3, 3}, {4, 4, 5, 5, 4, 4, 6, 6}, {7, 7, 8, 8, 7, 7, 9, 9}, {7, 7, 8, 8, 7, 7, 9, 9}, {10, 10}, {11, 11, 12, 12}, {13, 13, 14, 14}, {13, 13, 14, 14}, {-1, 1, -1, 1}, {-1, 4, -1, 4}, {-1, 7, -1, 7}, {-1, 7, -1, 7}, {1, 7, 4, 7}, {4, 7, 1, 7}, {7, 4, 7, 1}, {7, 1, 7, 4}}, {{1, 1, 1}, {4, 4, 4}, {7, 7, 7}, {7, 7, 7, 7}, {1, 1, 2, 2, 1, 1, 3, 3}, {4, 4, 5, 5, 4, 4, 6, 6}, {7, 7, 8, 8, 7, 7, 9, 9}, {7, 7, 8, 8, 7, 7, 9, 9}, {10, 10, 11, 11}, {12, 12, 13, 13}, {14, 14, 15, 15}, {14, 14, 15, 15}, {-1, 1, -1, 1}, {-1, 4, -1, 4}, {-1, 7, -1, 7}, {-1, 7, -1, 7}, {1, 7, 4, 7}, {4, 7, 1, 7}, {7, 4, 7, 1}, {7, 1, 7, 4}}};
        shopItemRows = new byte[][]{{0, 7, 10, 20, 21, 24, 25, 28, 29, 32}, {0, 1, 7, 10, 20, 21, 22, 24, 25, 26, 28, 29, 30}, {0, 1, 7, 8, 9, 10, 11, 12, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}};
        itemTable = new short[][]{{0, 1, 3, 20, 50, 0, 1, 0, 0}, {1, 2, 4, 50, 0, 50, 2, 0, 0}, {2, 2, 4, 50, 0, 50, 2, 0, 0}, {3}, {4}, {5}, {6}, {16, 1, 17, 500, 1, 0, 0, 20, 0, 0, 0, 0, 15, -1, 0}, {17, 1, 18, 500, 1, 0, 10, 0, 0, 0, 0, 0, 16, -1, 0}, {18, 1, 19, 500, 1, 10, 0, 0, 0, 0, 0, 0, 17, -1, 0}, {19, 1, 22, 500, 1, 5, 5, 0, 0, 0, 0, 0, 18, -1, 0}, {23, 2, 20, 500, 1, 0, 0, 20, 0, 0, 0, 0, 19, -1, 0}, {24, 2, 21, 500, 1, 0, 0, 0, 0, 20, 0, 0, 20, -1, 0}, {25, 2, 23, 500, 1, 0, 0, 0, 20, 0, 3, 0, 21, -1, 0}, {26, 2, 24, 800, 1, 0, 30, 0, 0, 0, 0, 10, 22, -1, 0}, {27}, {28}, {29}, {30}, {31}, {40, 1, 5, 80, 0, 0, 10, 0, 0, 80, 0, 0, 1, -1, -1, 3, 0, 0}, {41, 1, 6, 150, 0, 0, 15, 0, 0, 80, 0, 0, 1, -1, -1, 4, 1, 100}, {42, 1, 7, 500, 0, 0, 20, 0, 0, 80, 0, 0, 1, 1, -1, 5, 2, 100}, {43, 1, 8, 1000, 0, 0, 25, 0, 0, 80, 0, 0, 1, 1, -1, 6, 3, 100}, {44, 2, 9, 100, 1, 0, 10, 0, 0, 80, 0, 0, 0, -1, -1, 7, 0, 0}, {45, 2, 10, 200, 1, 0, 15, 0, 0, 80, 0, 0, 0, -1, -1, 8, 1, 100}, {46, 2, 11, 650, 1, 0, 20, 0, 0, 80, 0, 0, 0, 1, -1, 9, 2, 100}, {47, 2, 12, 1500, 1, 0, 25, 0, 0, 80, 0, 0, 0, 1, -1, 10, 3, 100}, {48, 3, 13, 80, 2, 0, 10, 0, 0, 80, 0, 0, 2, -1, -1, 11, 0, 0}, {49, 3, 14, 180, 2, 0, 15, 0, 0, 80, 0, 0, 2, -1, -1, 12, 1, 100}, {50, 3, 15, 600, 2, 0, 20, 0, 0, 80, 0, 0, 2, 1, -1, 13, 2, 100}, {51, 3, 16, 1200, 2, 0, 25, 0, 0, 80, 0, 0, 2, 1, -1, 14, 3, 100}, {80, 4, 18, 800, 0, 23, 0, 0}};
        charsPerLine = 9;
        linesPerBox = 3;
        revealedChars = 0;
        mapImage = null;
        sideBufferImage = null;
        pendingTiles = new short[60];
        pendingCount = 0;
        colorPalettes = new int[][]{{12582912, 15728640, 10485760}, {703556, 3207988, 24095}, {16684032, 16749826, 12413440, 12282112, 12479491, 16749568, 16618499, 16749827, 16768512, 16768660, 16768402, 16702866, 16515071, 16580607, 16749824, 16571136, 4785149, 243711}, {16743234, 16677698, 9650737, 9716273, 9585201, 16743234, 16743234, 16743234, 5927721, 16760187, 16760210, 16760210, 9227825, 16777133, 16252762, 5927721, 12417841, 15713841}};
        sineTable = new byte[]{64, 63, 61, 57, 52, 45, 37, 29, 20, 10, 0, -10, -20, -29, -37, -45, -52, -57, -61, -63, -64, -63, -61, -57, -52, -45, -37, -29, -20, -10, 0, 10, 20, 29, 37, 45, 52, 57, 61, 63};
        integrityKey8 = 44911;
        integrityKey9 = 22385;
        integrityKey10 = 56730;
        integrityKey11 = 63212;
        integrityKey12 = 16434;
        integrityKey13 = 22067;
    }

    /**
     * Stores the canvas in the static game field, so a later instance replaces it for all
     * instances.
     */
    public GameScreen(GameCanvas gc) {
        GameScreen.game = gc;
    }

    /**
     * Both bounds are inclusive: randomRange(3, 5) gives 3, 4 or 5. maxValue must be at least minValue; maxValue == minValue
     * - 1 divides by zero.
     */
    public static final int randomRange(int minValue, int maxValue) {
        if (integrityKey13 != Checksums.keys[13]) {
            return 0;
        }
        // Example: randomRange(3, 5) uses a span of 5 - 3 + 1 = 3. A draw of -10 becomes 10, 10 %
        // 3 is 1, and the result is 4.
        return Math.abs(random.nextInt()) % (maxValue - minValue + 1) + minValue;
    }

    /**
     * Turns a map x into a screen x. Example: cameraX 100 and mapX 130 give 30.
     */
    public static final int toScreenX(int mapX) {
        if (integrityKey10 != Checksums.keys[10]) {
            return 0;
        }
        return mapX - cameraX;
    }

    /**
     * Turns a map y into a screen y by subtracting cameraY, like toScreenX.
     */
    public static final int toScreenY(int mapY) {
        if (integrityKey9 != Checksums.keys[9]) {
            return 0;
        }
        return mapY - cameraY;
    }

    /**
     * loadMode picks the load mode. 1 loads the hero sheets and shared images. 2 and the default branch
     * of 3 load p<sheetId> into slot sheetId. 4 loads p1 into slot sheetId. Filled slots are kept except where
     * noted below. An exception skips the remaining loads of that call and is only logged.
     */
    static void loadActorImages(int loadMode, int sheetId) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        try {
            switch (loadMode) {
                case 1: {
                    if (actorImages[0] == null) {
                        actorImages[0] = Image.createImage(GameScreen.resourcePath(0, "p0"));
                    }
                    if (actorImages[1] == null) {
                        actorImages[1] = Image.createImage(GameScreen.resourcePath(0, "p1"));
                    }
                    if (actorImages[2] == null) {
                        // The file name depends on GameCanvas.heroClass, and a filled slot is not
                        // reloaded, so a new value takes effect only after actorImages[2] is
                        // cleared.
                        actorImages[2] = Image.createImage(GameScreen.resourcePath(0, new StringBuffer().append("at").append(GameCanvas.heroClass).toString()));
                    }
                    if (actorImages[3] == null) {
                        actorImages[3] = Image.createImage(GameScreen.resourcePath(0, "w0"));
                    }
                    if (skillImage == null) {
                        skillImage = Image.createImage(GameScreen.resourcePath(0, "skill"));
                    }
                    // The title image is reloaded on every mode 1 call; it is not kept like the
                    // slots above.
                    GameScreen.loadTitleImage();
                    if (goodsImage == null) {
                        goodsImage = Image.createImage(GameScreen.resourcePath(3, "goods"));
                    }
                    // Loads w2 only in scenes 17 and 26.
                    GameScreen.loadStatusImage();
                    return;
                }
                case 2: {
                    // A sheetId outside 0 to 18 throws ArrayIndexOutOfBoundsException, which the
                    // catch below logs.
                    if (actorImages[sheetId] != null) break;
                    actorImages[sheetId] = Image.createImage(GameScreen.resourcePath(0, new StringBuffer().append("p").append(sheetId).toString()));
                    break;
                }
                case 3: {
                    switch (sheetId) {
                        case 13: 
                        case 14: {
                            if (actorImages[13] == null) {
                                // Slot 13 loads only once. sheetId 14 loads it recoloured from
                                // palette row 2 to row 3, sheetId 13 loads it plain, and whichever
                                // comes first is kept.
                                if (sheetId == 14) {
                                    GameScreen.loadPaletteImage(GameScreen.resourcePath(0, "p13"), 2, 13);
                                } else {
                                    actorImages[13] = Image.createImage(GameScreen.resourcePath(0, "p13"));
                                }
                            }
                            // Slot 14 is recreated from w1 on every call with sheetId 13 or 14,
                            // replacing any earlier image.
                            actorImages[14] = Image.createImage(GameScreen.resourcePath(0, "w1"));
                            break;
                        }
                        case 15: {
                            // Outside scene 17, the plain p15 loads once. In scene 17 it is
                            // reloaded, recoloured from row 0 to row 1, on every call, replacing a
                            // plain image.
                            if (sceneId != 17) {
                                if (actorImages[15] != null) break;
                                actorImages[15] = Image.createImage(GameScreen.resourcePath(0, new StringBuffer().append("p").append(sheetId).toString()));
                                break;
                            }
                            GameScreen.loadPaletteImage(GameScreen.resourcePath(0, "p15"), 2, 15);
                            break;
                        }
                        case 16: {
                            if (actorImages[16] == null) {
                                actorImages[16] = Image.createImage(GameScreen.resourcePath(0, "p16"));
                            }
                            // Slot 17 is recreated on every call, unlike slot 16.
                            actorImages[17] = Image.createImage(GameScreen.resourcePath(0, "p17"));
                            break;
                        }
                        default: {
                            if (actorImages[sheetId] != null) break;
                            actorImages[sheetId] = Image.createImage(GameScreen.resourcePath(0, new StringBuffer().append("p").append(sheetId).toString()));
                        }
                    }
                    break;
                }
                case 4: {
                    if (actorImages[sheetId] != null) break;
                    // Loads the p1 sheet into any empty slot, so two slots can hold separate
                    // images of the same file.
                    actorImages[sheetId] = Image.createImage(GameScreen.resourcePath(0, "p1"));
                }
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("player load imge error:").append(exception).append(" actor:").append(loadMode).append(" id:").append(sheetId).toString());
        }
    }

    /**
     * Fills statusImages[0] with w2 only once, and only in scenes 17 and 26. In other scenes it
     * leaves the slot as it is.
     */
    static void loadStatusImage() {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        try {
            if ((sceneId == 17 || sceneId == 26) && statusImages[0] == null) {
                statusImages[0] = Image.createImage(GameScreen.resourcePath(0, "w2"));
            }
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append(" load Image err:").append(iOException).toString());
        }
    }

    /**
     * Loads CC2 into screenImages[1] and four menu sheets into mainMenuImages 0 to 3; slot 4 is
     * left alone. An IOException stops at the failing image and keeps the images already loaded.
     */
    static void loadMainMenuImages() {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        try {
            screenImages[1] = Image.createImage(GameScreen.resourcePath(2, "CC2"));
            mainMenuImages[0] = Image.createImage(GameScreen.resourcePath(2, "M0"));
            mainMenuImages[2] = Image.createImage(GameScreen.resourcePath(2, "M8"));
            mainMenuImages[1] = Image.createImage(GameScreen.resourcePath(2, "P1"));
            mainMenuImages[3] = Image.createImage(GameScreen.resourcePath(2, "p2"));
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append(" load main select img err:").append(iOException).toString());
        }
    }

    /**
     * Reloads CC1 into titleImage. A failure is ignored and leaves the previous image in place.
     */
    static void loadTitleImage() {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        try {
            titleImage = Image.createImage(GameScreen.resourcePath(2, "CC1"));
        }
        catch (IOException iOException) {
        }
    }

    /**
     * Reads a stream to its end. available() is not the length of a resource inside a jar, and one
     * read() may return fewer bytes than asked.
     */
    static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        // An empty stream returns an empty array. A null stream throws NullPointerException at
        // read, which each caller's catch handles.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Resource /other/<dialogId> has no extension. It holds a big-endian short line count followed by
     * that many strings in the DataOutputStream.writeUTF format.
     */
    static void loadDialog(int dialogId) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        try {
            int lineIndex;
            // A missing resource gives null and readAll throws, so the catch logs it and
            // dialogLines keeps its earlier value.
            InputStream inputStream = "".getClass().getResourceAsStream(new StringBuffer().append(resourcePrefixes[2]).append(dialogId).toString());
            // The whole file is read into memory first, then parsed from the byte array.
            byte[] fileBytes = readAll(inputStream);
            inputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileBytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            short s = dataInputStream.readShort();
            // dialogLines is cleared only after the count has been read. A negative count throws
            // when the array is created, which leaves dialogLines null.
            GameScreen.dialogLines = null;
            GameScreen.dialogLines = new String[s];
            // A truncated file makes readUTF throw EOFException. The lines read so far stay, and
            // the rest remain null.
            for (lineIndex = 0; lineIndex < GameScreen.dialogLines.length; ++lineIndex) {
                GameScreen.dialogLines[lineIndex] = dataInputStream.readUTF();
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("Read Dialog Error: ").append(exception).toString());
        }
    }

    /**
     * leavingScreen is the screen being left and enteringScreen the one being entered; nothing loads when they are equal.
     * The old images are released, and System.gc() runs where shown, before the new ones are
     * created, so both sets need not be in memory together.
     */
    static void loadScreenImages(int leavingScreen, int enteringScreen) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        try {
            if (leavingScreen != enteringScreen) {
                switch (enteringScreen) {
                    // Screen 0 needs the logo and the dialog sheets d1 and d3; dialogImages[0] is
                    // the corner sheet that drawPanel uses.
                    case 0: {
                        screenImages[0] = Image.createImage(GameScreen.resourcePath(2, "logo"));
                        dialogImages[0] = Image.createImage(GameScreen.resourcePath(2, "d1"));
                        dialogImages[2] = Image.createImage(GameScreen.resourcePath(2, "d3"));
                        break;
                    }
                    case 1: {
                        // Screen 1 loads dialog file 4 and drops main-menu slots 0 to 3, while
                        // slot 4 stays. It replaces all four screen slots with L1 to L4 and always
                        // reloads scrollImage from s3.
                        loadedImageSet = 1;
                        GameScreen.loadDialog(4);
                        GameScreen.mainMenuImages[0] = null;
                        GameScreen.mainMenuImages[1] = null;
                        GameScreen.mainMenuImages[2] = null;
                        GameScreen.mainMenuImages[3] = null;
                        for (int i = 0; i < screenImages.length; ++i) {
                            if (GameScreen.screenImages[i] != null) {
                                GameScreen.screenImages[i] = null;
                            }
                            GameScreen.screenImages[i] = Image.createImage(GameScreen.resourcePath(2, new StringBuffer().append("L").append(i + 1).toString()));
                        }
                        GameScreen.scrollImage = Image.createImage(GameScreen.resourcePath(2, "s3"));
                        break;
                    }
                    case 2: {
                        GameScreen.loadedImageSet = 2;
                        // The result is the same for every screen being left: every main-menu and
                        // screen slot is dropped, memory is collected, s1 and s2 load into slots 2
                        // and 3, and s3 loads only if scrollImage is empty.
                        switch (leavingScreen) {
                            case 0: 
                            case 7: {
                                for (int i = 0; i < GameScreen.mainMenuImages.length; ++i) {
                                    if (GameScreen.mainMenuImages[i] != null) {
                                        GameScreen.mainMenuImages[i] = null;
                                    }
                                    // mainMenuImages has five slots and screenImages four, so
                                    // index 4 clears only the menu slot.
                                    if (i >= GameScreen.screenImages.length) continue;
                                    GameScreen.screenImages[i] = null;
                                }
                                System.gc();
                                GameScreen.screenImages[2] = Image.createImage(GameScreen.resourcePath(2, "s1"));
                                GameScreen.screenImages[3] = Image.createImage(GameScreen.resourcePath(2, "s2"));
                                if (GameScreen.scrollImage != null) break;
                                GameScreen.scrollImage = Image.createImage(GameScreen.resourcePath(2, "s3"));
                                break;
                            }
                            default: {
                                for (int i = 0; i < GameScreen.mainMenuImages.length; ++i) {
                                    if (GameScreen.mainMenuImages[i] != null) {
                                        GameScreen.mainMenuImages[i] = null;
                                    }
                                    if (i >= GameScreen.screenImages.length) continue;
                                    GameScreen.screenImages[i] = null;
                                }
                                System.gc();
                                GameScreen.screenImages[2] = Image.createImage(GameScreen.resourcePath(2, "s1"));
                                GameScreen.screenImages[3] = Image.createImage(GameScreen.resourcePath(2, "s2"));
                                if (GameScreen.scrollImage != null) break;
                                GameScreen.scrollImage = Image.createImage(GameScreen.resourcePath(2, "s3"));
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("load image error:").append(exception).toString());
        }
    }

    /**
     * Breaks text into lines narrower than width, measured in the small proportional font, and
     * draws them 18 px apart with drawOutlinedText. lineTexts holds five lines. A sixth throws, is
     * caught and logged, and ends the drawing. Empty text draws nothing.
     */
    static void drawWrappedText(Graphics graphics, String text, int textX, int textY, int textAnchor, int outlineColor, int fillColor, int width) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }

        try {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            int len = text.length();
            String[] lineTexts = new String[5];
            int startIdx = 0;
            int lineIdx = 0;
            // Each step compares the text up to charIdx - 1 with the same text one character
            // longer. Example: width 30, 10 px per glyph, ABCDEFG. AB fits and ABC reaches 30, so
            // AB is drawn; CD and EF follow the same way; G alone is narrower than 30 and ends the
            // call. A line exactly as wide as width is therefore cut one character earlier.
            for (int charIdx = 2; charIdx <= len + 1; ++charIdx) {
                if (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text.substring(startIdx, charIdx - 1)) <= width
                        && Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text.substring(startIdx, charIdx == len + 1 ? len : charIdx)) >= width) {
                    lineTexts[lineIdx] = text.substring(startIdx, charIdx - 1);
                    // Glyph widths are measured in the small proportional font, but
                    // drawOutlinedText draws in GameCanvas.font.
                    drawOutlinedText(graphics, lineTexts[lineIdx], textX, textY + 18 * lineIdx, textAnchor, outlineColor, fillColor);
                    startIdx = charIdx - 1;
                    ++lineIdx;
                } else if (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text.substring(startIdx, len)) < width) {
                    lineTexts[lineIdx] = text.substring(startIdx, len);
                    drawOutlinedText(graphics, lineTexts[lineIdx], textX, textY + 18 * lineIdx, textAnchor, outlineColor, fillColor);
                    return;
                }
            }
        } catch (Exception wrapError) {
            System.out.println(new StringBuffer().append("Art_word = ").append(wrapError).toString());
        }
    }

    /**
     * Draws text with a black shadow down and right, an outlineColor outline one pixel out in each of the
     * four directions, and the fillColor text on top. Each layer covers the previous one, so the order
     * matters.
     */
    static void drawOutlinedText(Graphics graphics, String text, int textX, int textY, int textAnchor, int outlineColor, int fillColor) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        try {
            graphics.setFont(GameCanvas.font);
            graphics.setColor(0);
            // Three black shadow copies at (+1, +1), (+2, +1) and (+1, +2).
            graphics.drawString(text, textX + 1, textY + 1, textAnchor);
            graphics.drawString(text, textX + 2, textY + 1, textAnchor);
            graphics.drawString(text, textX + 1, textY + 2, textAnchor);
            int i = 1;
            while (i < 4) {
                graphics.drawString(text, textX + GameScreen.directionOffsets[i] + 1, textY + GameScreen.directionOffsets[i + 1] + 1, textAnchor);
                ++i;
            }
            i = 0;
            // Four outline copies, one pixel left, right, up and down, taken from the pairs in
            // directionOffsets.
            while (i < GameScreen.directionOffsets.length / 2) {
                graphics.setColor(outlineColor);
                graphics.drawString(text, textX + GameScreen.directionOffsets[i * 2], textY + GameScreen.directionOffsets[i * 2 + 1], textAnchor);
                ++i;
            }
            graphics.setColor(fillColor);
            graphics.drawString(text, textX, textY, textAnchor);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("draw Art_word err").append(exception).toString());
        }
    }

    /**
     * Cases 4 and 7 drop the screen images and load sheets M0 to M4. They then load the menu
     * images picked by GameCanvas.findActiveTask, or by progress flags when it returns -1. Cases
     * 5 and 8 load dialog file 3 and the sub-menu sheets.
     */
    void loadGameMenuImages(int menuId) {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        try {
            switch (menuId) {
                case 4: 
                case 7: {
                    // Drops scrollImage and every screen slot before the five menu sheets load.
                    GameScreen.scrollImage = null;
                    loadedImageSet = menuId;
                    for (int imageIdx = 0; imageIdx < screenImages.length; ++imageIdx) {
                        if (GameScreen.screenImages[imageIdx] == null) continue;
                        GameScreen.screenImages[imageIdx] = null;
                    }
                    // Loads M0 to M4 into all five slots, replacing any earlier images.
                    for (int i = 0; i < GameScreen.mainMenuImages.length; ++i) {
                        GameScreen.mainMenuImages[i] = Image.createImage(GameScreen.resourcePath(2, new StringBuffer().append("M").append(i).toString()));
                    }
                    int activeTask = GameCanvas.findActiveTask();
                    if (activeTask != -1) {
                        // Task 17 reuses image 2 and skips the image 1 check below.
                        if (activeTask == 17) {
                            // Images here come from the res folder and are named by their slot
                            // number.
                            gameMenuImages[2] = Image.createImage(GameScreen.resourcePath(3, "2"));
                            break;
                        }
                        gameMenuImages[activeTask] = Image.createImage(GameScreen.resourcePath(3, new StringBuffer().append("").append(activeTask).toString()));
                        // Image 1 loads only once, and only while task 1's state is not 2. This
                        // method never clears a filled slot.
                        if (gameMenuImages[1] == null && GameState.taskStates[1] != 2) {
                            gameMenuImages[1] = Image.createImage(GameScreen.resourcePath(3, "1"));
                        }
                        break;
                    }
                    // With no active task, each check below can load one image, so several slots
                    // may fill in a single call.
                    if (GameState.taskStates[10] == 2 && GameState.taskStates[11] == 0) {
                        gameMenuImages[0] = Image.createImage(GameScreen.resourcePath(3, "0"));
                    }
                    if (GameState.taskStates[7] <= 0) {
                        gameMenuImages[2] = Image.createImage(GameScreen.resourcePath(3, "2"));
                    }
                    if (GameState.taskStates[6] == 2 && GameState.bossDefeated[2] == 0) {
                        gameMenuImages[11] = Image.createImage(GameScreen.resourcePath(3, "11"));
                    }
                    if (GameState.taskStates[7] == 2 && GameState.taskStates[8] == 0 || GameState.bossDefeated[3] == 1 && GameState.taskStates[10] == 0) {
                        gameMenuImages[7] = Image.createImage(GameScreen.resourcePath(3, "7"));
                    }
                    if (GameState.taskStates[8] != 2 || GameState.taskStates[9] != 0) break;
                    gameMenuImages[8] = Image.createImage(GameScreen.resourcePath(3, "8"));
                    break;
                }
                case 5: 
                case 8: {
                    loadedImageSet = menuId;
                    GameScreen.loadDialog(3);
                    // Screen slots 0 and 1 become s7 and s4, and slot 2 becomes M6; slot 3 keeps
                    // what it held. No gc runs here, unlike case 0 of loadSubMenuImages, which
                    // loads the same three images.
                    GameScreen.screenImages[0] = null;
                    GameScreen.screenImages[1] = null;
                    GameScreen.screenImages[1] = Image.createImage(GameScreen.resourcePath(2, "s4"));
                    GameScreen.screenImages[0] = Image.createImage(GameScreen.resourcePath(2, "s7"));
                    GameScreen.screenImages[2] = Image.createImage(GameScreen.resourcePath(2, "M6"));
                }
            }
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append("LoadImgGame err: ").append(iOException).toString());
        }
    }

    /**
     * subMenu 0 and 1 set loadedImageSet and rebuild screenImages. Other values change nothing.
     */
    void loadSubMenuImages(int subMenu) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        try {
            switch (subMenu) {
                case 0: {
                    // Loads the same three images as cases 5 and 8 of loadGameMenuImages, but
                    // first drops every screen slot and collects memory.
                    GameScreen.loadedImageSet = 0;
                    GameScreen.loadDialog(3);
                    for (int i = 0; i < screenImages.length; ++i) {
                        if (GameScreen.screenImages[i] == null) continue;
                        GameScreen.screenImages[i] = null;
                    }
                    System.gc();
                    GameScreen.screenImages[0] = Image.createImage(GameScreen.resourcePath(2, "s7"));
                    GameScreen.screenImages[1] = Image.createImage(GameScreen.resourcePath(2, "s4"));
                    GameScreen.screenImages[2] = Image.createImage(GameScreen.resourcePath(2, "M6"));
                    break;
                }
                case 1: {
                    // Loads M7 and M9 into slots 0 and 1. Slots 2 and 3 stay null.
                    loadedImageSet = 1;
                    for (int i = 0; i < screenImages.length; ++i) {
                        if (screenImages[i] == null) continue;
                        screenImages[i] = null;
                    }
                    System.gc();
                    screenImages[0] = Image.createImage(GameScreen.resourcePath(2, "M7"));
                    screenImages[1] = Image.createImage(GameScreen.resourcePath(2, "M9"));
                }
            }
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append(" LoadImgSubGamemenu err= ").append(iOException).toString());
        }
    }

    static String resourcePath(int folderIndex, String fileName) {
        if (integrityKey10 != Checksums.keys[10]) {
            return null;
        }
        // Example: resourcePath(0, "p13") gives /actor/p13.png. A folderIndex outside 0 to 3
        // throws here, and nothing catches it.
        return new StringBuffer().append(resourcePrefixes[folderIndex]).append(fileName).append(".png").toString();
    }

    /**
     * Resets currentTick to 0 once it passes 1000, keeping it bounded. The reset restarts every
     * cycle at frame 0. Example: cycleLength 4 and currentTick 1001 reset to 0 and return 0.
     */
    static int cycleIndex(int cycleLength) {
        if (integrityKey12 != Checksums.keys[12]) {
            return 0;
        }
        if (currentTick > 1000) {
            currentTick = 0;
        }
        // cycleLength must be positive; a value of 0 divides by zero.
        return currentTick % cycleLength;
    }

    public static void stopMusic() {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        try {
            // Before playMusic has created the player, musicPlayer is null. The resulting
            // NullPointerException is caught and logged.
            musicPlayer.stop();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("  player Stop err:").append(exception).toString());
        }
    }

    public static void startMusic() {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        try {
            musicPlayer.start();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("startMusic err:  ").append(exception).toString());
        }
    }

    public static void playMusic() {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }

        // The resource is opened on every call. When the player already exists, the stream is
        // closed at once.
        DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream("/other/bg.mid"));
        try {
            if (musicPlayer == null) {
                // First call only: the player is realised, prefetched, set to loop without end
                // (-1) and started.
                GameScreen.musicPlayer = Manager.createPlayer(dataInputStream, "audio/midi");
                GameScreen.musicPlayer.realize();
                GameScreen.musicPlayer.prefetch();
                GameScreen.musicPlayer.setLoopCount(-1);
                GameScreen.musicPlayer.start();
                GameScreen.musicStarted = true;
                if (GameScreen.musicPlayer != null) {
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                    System.gc();
                }
            } else {
                dataInputStream.close();
            }
            // Runs on every call, so later calls resume a player that stopMusic halted.
            GameScreen.startMusic();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("set music err is ").append(exception).toString());
        }
    }

    /**
     * Draws frame frameNo of a sheet of frameW x frameH frames, laid out row by row, through a clip the size of
     * one frame. Example: a sheet 64 px wide with frameW 16 has 4 frames per row. Frame 5 is column 1,
     * row 1, so the sheet is drawn at (drawX - 16, drawY - frameH). The clip stays set after return.
     */
    static void drawSheetFrame(Graphics graphics, int drawX, int drawY, int frameW, int frameH, int frameNo, Image image) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        int framesPerRow = image.getWidth() / frameW;
        graphics.setClip(drawX, drawY, frameW, frameH);
        graphics.drawImage(image, drawX - frameNo % framesPerRow * frameW, drawY - frameNo / framesPerRow * frameH, 20);
    }

    // 先用第一种颜色、再用第二种颜色在同一位置绘制文字
    static void drawColoredText(Graphics graphics, String text, int x, int y, int anchor, int firstColor, int secondColor) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        graphics.setFont(GameCanvas.font);
        graphics.setColor(firstColor);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(secondColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Copies the regionW x regionH region at (regionX, regionY) of image to (destX, destY) by clipping to the target and
     * offsetting the whole image.
     */
    static void drawImageRegion(Graphics graphics, int regionX, int regionY, int regionW, int regionH, int destX, int destY, Image image) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        graphics.setClip(destX, destY, regionW, regionH);
        graphics.drawImage(image, destX - regionX, destY - regionY, 20);
    }

    /**
     * Same region as drawImageRegion, flipped with DirectGraphics.FLIP_HORIZONTAL (8192). The
     * flip mirrors the source x against the image width. Example: width 100 with a region at x 10,
     * width 20, starts at 70 once flipped.
     */
    static void drawMirroredRegion(Graphics graphics, int regionX, int regionY, int regionW, int regionH, int destX, int destY, Image image) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        graphics.setClip(destX, destY, regionW, regionH);
        graphics.clipRect(destX, destY, regionW, regionH);
        // getDirectGraphics wraps the same Graphics, so the clip set above limits the flipped
        // draw.
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.drawImage(image, destX - (image.getWidth() - regionX - regionW), destY - regionY, 20, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * Same frame layout and clipping as drawSheetFrame.
     */
    static void drawTiledImageClipped(Graphics graphics, int drawX, int drawY, int frameW, int frameH, int frameNo, Image image) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        int framesPerRow = image.getWidth() / frameW;
        graphics.setClip(drawX, drawY, frameW, frameH);
        graphics.drawImage(image, drawX - frameNo % framesPerRow * frameW, drawY - frameNo / framesPerRow * frameH, 20);
    }

    /**
     * Horizontally flipped counterpart of drawTiledImageClipped. The column offset is mirrored
     * against the image width as in drawMirroredRegion.
     */
    static void drawMirroredTileClipped(Graphics graphics, int drawX, int drawY, int frameW, int frameH, int frameNo, Image image) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        int framesPerRow = image.getWidth() / frameW;
        int frameLeft = frameNo % framesPerRow * frameW;
        int sheetTop = drawY - frameNo / framesPerRow * frameH;
        graphics.setClip(drawX, drawY, frameW, frameH);
        graphics.clipRect(drawX, drawY, frameW, frameH);
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Example: a sheet 64 px wide, frameW 16 and frameNo 1 give a frameLeft of 16 and a
        // mirroredLeft of 32. Drawing the flipped sheet at drawX - 32 puts column 1 inside the
        // clip.
        int mirroredLeft = image.getWidth() - frameLeft - frameW;
        directGraphics.drawImage(image, drawX - mirroredLeft, sheetTop, 20, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * minValue is inclusive and endValue exclusive. >>> 1 clears the sign bit, so the result is never below minValue.
     * endValue must exceed minValue; equal values divide by zero.
     */
    static int randomBetween(int minValue, int endValue) {
        if (integrityKey10 != Checksums.keys[10]) {
            return 0;
        }
        // Example: randomBetween(2, 5) uses a span of 3 and gives 2, 3 or 4.
        return (random.nextInt() >>> 1) % (endValue - minValue) + minValue;
    }

    /**
     * Gives 0 to limitValue - 1; limitValue must be positive.
     */
    static int randomBelow(int limitValue) {
        if (integrityKey9 != Checksums.keys[9]) {
            return 0;
        }
        return (random.nextInt() >>> 1) % limitValue;
    }

    /**
     * Screen-space overlap test for the box at (rectLeft, rectTop) sized rectWidth x rectHeight. Touching an edge counts as
     * visible.
     */
    static final boolean isOnScreen(int rectLeft, int rectTop, int rectWidth, int rectHeight) {
        if (integrityKey10 != Checksums.keys[10]) {
            return false;
        }
        if (rectLeft + rectWidth >= 0 && rectLeft <= GameScreen.screenWidth && rectTop + rectHeight >= 0 && rectTop <= GameScreen.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Like isOnScreen, but the right and bottom limits reach 30 px past the screen, while left and
     * top stay at 0. Example: with screenWidth 240, a box at x 260 counts as near but not as on
     * screen.
     */
    static final boolean isNearScreen(int rectLeft, int rectTop, int rectWidth, int rectHeight) {
        if (integrityKey13 != Checksums.keys[13]) {
            return false;
        }
        if (rectLeft + rectWidth >= 0 && rectLeft <= GameScreen.screenWidth + 30 && rectTop + rectHeight >= 0 && rectTop <= GameScreen.screenHeight + 30) {
            return true;
        }
        return false;
    }

    /**
     * Steps selectedIndex down; at stopIndex it jumps to wrapIndex instead. Example: stopIndex 0 and wrapIndex 4 give 2, 1, 0, 4.
     */
    static void moveCursorDown(int stopIndex, int wrapIndex) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        // The pre-decrement already writes selectedIndex and the assignment stores the same value,
        // so the net move is a single step.
        GameScreen.selectedIndex = GameScreen.selectedIndex != stopIndex ? --selectedIndex : wrapIndex;
    }

    /**
     * Steps selectedIndex up; at stopIndex it jumps to wrapIndex instead. Example: stopIndex 4 and
     * wrapIndex 0 give 2, 3, 4, 0.
     */
    static void moveCursorUp(int stopIndex, int wrapIndex) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        GameScreen.selectedIndex = GameScreen.selectedIndex != stopIndex ? ++selectedIndex : wrapIndex;
    }

    /**
     * Steps selectedIndex down but stops at stopIndex.
     */
    static void clampCursorDown(int stopIndex) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        GameScreen.selectedIndex = GameScreen.selectedIndex != stopIndex ? --selectedIndex : stopIndex;
    }

    /**
     * Steps selectedIndex up but stops at stopIndex. Example: stopIndex 3 gives 2, 3, 3.
     */
    static void clampCursorUp(int stopIndex) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        GameScreen.selectedIndex = GameScreen.selectedIndex != stopIndex ? ++selectedIndex : stopIndex;
    }

    /**
     * Writes one flat record with no version or length fields. Arrays go out at their current
     * lengths, so loadGame must read the same fields in the same order and types, and any change
     * in an array's length makes older records read wrong. Returns false when any write or store
     * call throws.
     */
    public static boolean saveGame(String storeName) {
        if (integrityKey8 != Checksums.keys[8]) {
            return false;
        }
        try {
            int pos;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // sceneId comes first, and loadGame also reads it first.
            dataOutputStream.writeInt(GameScreen.sceneId);
            for (pos = 0; pos < GameCanvas.townUnlocked.length; ++pos) {
                // writeByte keeps only the low 8 bits, so each byte array below round-trips only
                // values from -128 to 127.
                dataOutputStream.writeByte(GameCanvas.townUnlocked[pos]);
            }
            for (pos = 0; pos < GameState.bossDefeated.length; ++pos) {
                dataOutputStream.writeByte(GameState.bossDefeated[pos]);
            }
            for (pos = 0; pos < GameState.taskStates.length; ++pos) {
                dataOutputStream.writeByte(GameState.taskStates[pos]);
            }
            pos = 0;
            while (pos < GameCanvas.doorUnlocked.length) {
                dataOutputStream.writeByte(GameCanvas.doorUnlocked[pos]);
                ++pos;
            }
            for (pos = 0; pos < GameState.stageVisited.length; ++pos) {
                dataOutputStream.writeByte(GameState.stageVisited[pos]);
            }
            pos = 0;
            while (pos < GameState.slotTable.length) {
                // Every row is written with the length of row 0, so slotTable must be rectangular.
                for (int i = 0; i < GameState.slotTable[0].length; ++i) {
                    dataOutputStream.writeInt(GameState.slotTable[pos][i]);
                }
                ++pos;
            }
            pos = 0;
            while (pos < Enemy2.clearedSlots.length) {
                dataOutputStream.writeByte(Enemy2.clearedSlots[pos]);
                ++pos;
            }
            pos = 0;
            while (pos < GameState.equipment.length) {
                dataOutputStream.writeByte(GameState.equipment[pos]);
                ++pos;
            }
            pos = 0;
            while (pos < Enemy2.obstacleMarks.length) {
                dataOutputStream.writeByte(Enemy2.obstacleMarks[pos]);
                ++pos;
            }
            pos = 0;
            while (pos < GameCanvas.dataBuffer.length) {
                dataOutputStream.writeByte(GameCanvas.dataBuffer[pos]);
                ++pos;
            }
            pos = 0;
            while (pos < GameCanvas.counters.length) {
                dataOutputStream.writeByte(GameCanvas.counters[pos]);
                ++pos;
            }
            dataOutputStream.writeBoolean(GameScreen.game.companion.canMove);
            dataOutputStream.writeBoolean(GameScreen.game.gameState.canMove);
            dataOutputStream.writeInt(AnimatedActor.chosenClass);
            dataOutputStream.writeInt(Enemy.killCount);
            dataOutputStream.writeInt(GameCanvas.heroClass);
            // Maximum HP and level points are read through getters here. loadGame passes them back
            // together through setStats.
            dataOutputStream.writeInt(GameScreen.game.gameState.getMaxHp());
            dataOutputStream.writeInt(GameScreen.game.gameState.getLevelPoints());
            dataOutputStream.writeInt(GameScreen.game.gameState.hp);
            dataOutputStream.writeInt(GameScreen.game.gameState.mp);
            dataOutputStream.writeInt(GameScreen.game.gameState.expAccum);
            dataOutputStream.writeInt(GameScreen.game.gameState.money);
            dataOutputStream.writeInt(GameScreen.game.gameState.level);
            dataOutputStream.writeInt(GameScreen.game.gameState.attack);
            dataOutputStream.writeInt(GameScreen.game.gameState.defense);
            dataOutputStream.writeInt(GameScreen.game.gameState.maxMp);
            dataOutputStream.writeInt(GameScreen.game.gameState.posX);
            dataOutputStream.writeInt(GameScreen.game.gameState.posY);
            dataOutputStream.writeUTF(GameScreen.game.gameState.playerName);
            dataOutputStream.writeByte(GameScreen.game.gameState.direction);
            dataOutputStream.writeInt(GameScreen.game.gameState.mpLimit);
            dataOutputStream.writeInt(GameScreen.game.gameState.activeStage);
            byte[] recordBytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            // Opened with creation allowed, so the first save creates the store.
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            try {
                // An empty store gets its first record, which has id 1 in the RMS. Later saves
                // overwrite record 1.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(recordBytes, 0, recordBytes.length);
                } else {
                    recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
                }
            } finally {
                // Runs whether or not the write succeeded, so the store is closed even when a
                // write throws.
                recordStore.closeRecordStore();
            }
            return true;
        }
        catch (Exception exception) {
            return false;
        }
    }

    public static boolean loadGame(String storeName) {
        if (integrityKey10 != Checksums.keys[10]) {
            return false;
        }
        System.gc();
        try {
            int pos;
            // Creation is not allowed, so a missing store throws and the method returns false.
            GameScreen.recordStore = RecordStore.openRecordStore(storeName, false);
            if (GameScreen.recordStore == null) {
                return false;
            }
            // Reads record 1, the record that saveGame writes.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(GameScreen.recordStore.getRecord(1));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            GameScreen.sceneId = dataInputStream.readInt();
            for (pos = 0; pos < GameCanvas.townUnlocked.length; ++pos) {
                GameCanvas.townUnlocked[pos] = dataInputStream.readByte();
            }
            for (pos = 0; pos < GameState.bossDefeated.length; ++pos) {
                GameState.bossDefeated[pos] = dataInputStream.readByte();
            }
            for (pos = 0; pos < GameState.taskStates.length; ++pos) {
                GameState.taskStates[pos] = dataInputStream.readByte();
            }
            pos = 0;
            while (pos < GameCanvas.doorUnlocked.length) {
                GameCanvas.doorUnlocked[pos] = dataInputStream.readByte();
                ++pos;
            }
            for (pos = 0; pos < GameState.stageVisited.length; ++pos) {
                GameState.stageVisited[pos] = dataInputStream.readByte();
            }
            pos = 0;
            while (pos < GameState.slotTable.length) {
                for (int i = 0; i < GameState.slotTable[0].length; ++i) {
                    GameState.slotTable[pos][i] = dataInputStream.readInt();
                }
                ++pos;
            }
            pos = 0;
            while (pos < Enemy2.clearedSlots.length) {
                Enemy2.clearedSlots[pos] = dataInputStream.readByte();
                ++pos;
            }
            pos = 0;
            while (pos < GameState.equipment.length) {
                GameState.equipment[pos] = dataInputStream.readByte();
                ++pos;
            }
            pos = 0;
            while (pos < Enemy2.obstacleMarks.length) {
                Enemy2.obstacleMarks[pos] = dataInputStream.readByte();
                ++pos;
            }
            pos = 0;
            while (pos < GameCanvas.dataBuffer.length) {
                GameCanvas.dataBuffer[pos] = dataInputStream.readByte();
                ++pos;
            }
            pos = 0;
            while (pos < GameCanvas.counters.length) {
                GameCanvas.counters[pos] = dataInputStream.readByte();
                ++pos;
            }
            GameScreen.game.companion.canMove = dataInputStream.readBoolean();
            GameScreen.game.gameState.canMove = dataInputStream.readBoolean();
            AnimatedActor.chosenClass = dataInputStream.readInt();
            Enemy.killCount = dataInputStream.readInt();
            GameCanvas.heroClass = dataInputStream.readInt();
            int savedMaxHp = dataInputStream.readInt();
            // pos is reused to hold the level points, the value that was written after maximum HP.
            pos = dataInputStream.readInt();
            GameScreen.game.gameState.setStats(savedMaxHp, pos);
            GameScreen.game.gameState.hp = dataInputStream.readInt();
            GameScreen.game.gameState.mp = dataInputStream.readInt();
            GameScreen.game.gameState.expAccum = dataInputStream.readInt();
            GameScreen.game.gameState.money = dataInputStream.readInt();
            GameScreen.game.gameState.level = dataInputStream.readInt();
            GameScreen.game.gameState.attack = dataInputStream.readInt();
            GameScreen.game.gameState.defense = dataInputStream.readInt();
            GameScreen.game.gameState.maxMp = dataInputStream.readInt();
            GameScreen.game.gameState.posX = dataInputStream.readInt();
            GameScreen.game.gameState.posY = dataInputStream.readInt();
            GameScreen.game.gameState.playerName = dataInputStream.readUTF();
            GameScreen.game.gameState.direction = dataInputStream.readByte();
            GameScreen.game.gameState.mpLimit = dataInputStream.readInt();
            GameScreen.game.gameState.activeStage = dataInputStream.readInt();
            byteArrayInputStream.close();
            dataInputStream.close();
            GameScreen.recordStore.closeRecordStore();
            return true;
        }
        catch (Exception exception) {
            // Fields read before a failure keep their new values; nothing is rolled back.
            try {
                GameScreen.recordStore.closeRecordStore();
            }
            catch (Exception notOpen) {
            }
            return false;
        }
    }

    /**
     * lineAxis 0 draws five vertical lines at each of the two points, shortening from 8 to 4 px as they
     * step outward. lineAxis 1 draws horizontal ones. Other values draw nothing.
     */
    public static void drawSpeedLines(Graphics graphics, int firstX, int firstY, int secondX, int secondY, int lineAxis) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        // lineLength drops by one per step while the start moves in by one, so the five lines span
        // 8, 6, 4, 2 and 0 px and the last is a single dot. With lineAxis 0, the first group steps
        // left and the second right; with lineAxis 1, the first steps up and the second down.
        int lineLength = 8;
        if (lineAxis == 0) {
            for (int i = 0; i <= 4; ++i) {
                graphics.drawLine(firstX - i, firstY + i, firstX - i, firstY + lineLength);
                graphics.drawLine(secondX + i, secondY + i, secondX + i, secondY + lineLength);
                --lineLength;
            }
        } else if (lineAxis == 1) {
            for (int i = 0; i <= 4; ++i) {
                graphics.drawLine(firstX + i, firstY - i, firstX + lineLength, firstY - i);
                graphics.drawLine(secondX + i, secondY + i, secondX + lineLength, secondY + i);
                --lineLength;
            }
        }
    }

    /**
     * Passes every argument to drawSpriteFrame unchanged; only the key checked first differs.
     */
    static void drawSprite(Graphics graphics, int regionX, int regionY, int regionW, int regionH, int destX, int destY, int flipMode, int sheetSlot) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        GameScreen.drawSpriteFrame(graphics, regionX, regionY, regionW, regionH, destX, destY, flipMode, sheetSlot);
    }

    /**
     * Draws the regionW x regionH region at (regionX, regionY) of actorImages[sheetSlot] at (destX, destY). flipMode picks the transform:
     * 0 none, 1 FLIP_HORIZONTAL, 2 FLIP_VERTICAL, 3 ROTATE_180. The source offsets are mirrored
     * against the image size so the same region lands inside the clip after the transform.
     */
    static void drawSpriteFrame(Graphics graphics, int regionX, int regionY, int regionW, int regionH, int destX, int destY, int flipMode, int sheetSlot) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        graphics.setClip(destX, destY, regionW, regionH);
        switch (flipMode) {
            case 0: {
                graphics.setClip(destX, destY, regionW, regionH);
                graphics.drawImage(actorImages[sheetSlot], destX - regionX, destY - regionY, 20);
                break;
            }
            case 1: {
                directGraphics = DirectUtils.getDirectGraphics(graphics);
                // Cases 1 to 3 intersect the frame clip with the screen, so any part of the frame
                // off screen is cut.
                graphics.clipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                int flippedX = actorImages[sheetSlot].getWidth() - regionX - regionW;
                directGraphics.drawImage(actorImages[sheetSlot], destX - flippedX, destY - regionY, 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            }
            case 2: {
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                graphics.clipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                // Example: a sheet 64 px tall with regionY 16 and regionH 16 gives a flippedY of
                // 32, the region's top once the sheet is upside down.
                int flippedY = actorImages[sheetSlot].getHeight() - regionY - regionH;
                directGraphics.drawImage(actorImages[sheetSlot], destX - regionX, destY - flippedY, 20, DirectGraphics.FLIP_VERTICAL);
                break;
            }
            case 3: {
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                graphics.clipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                int flippedX = actorImages[sheetSlot].getWidth() - regionX - regionW;
                int flippedY = actorImages[sheetSlot].getHeight() - regionY - regionH;
                directGraphics.drawImage(actorImages[sheetSlot], destX - flippedX, destY - flippedY, 20, DirectGraphics.ROTATE_180);
            }
        }
    }

    /**
     * A downward triangle 7 px wide and 4 px tall, with its top-left at (leftX, topY).
     */
    static void drawPointer(Graphics graphics, int leftX, int topY, int pointerColor) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        graphics.setColor(pointerColor);
        graphics.drawLine(leftX, topY, leftX + 6, topY);
        graphics.drawLine(leftX + 1, topY + 1, leftX + 5, topY + 1);
        graphics.drawLine(leftX + 2, topY + 2, leftX + 4, topY + 2);
        graphics.drawLine(leftX + 3, topY + 3, leftX + 3, topY + 3);
    }

    static void drawPanel(Graphics graphics, int panelLeft, int panelTop, int panelWidth, int panelHeight, int unusedColor) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        // 圆角底板、四个角图和三色边线
        int cornerW = 16;
        int cornerH = 16;
        int innerLeft = panelLeft + cornerW;
        int innerTop = panelTop + cornerH;
        int innerBottom = panelTop + panelHeight - cornerH - 1;
        int innerRight = panelLeft + panelWidth - cornerW - 1;
        int panelRight = panelLeft + panelWidth;
        int panelBottom = panelTop + panelHeight;
        graphics.setColor(13421772);
        graphics.setClip(panelLeft, panelTop, panelWidth, panelHeight);
        // One fill draws the rounded base; the corner frames drawn next cover its corners.
        graphics.fillRoundRect(panelLeft, panelTop, panelWidth, panelHeight, 20, 20);
        // Frame 0 of dialogImages[0] gives the top corners and frame 1 the bottom ones. The
        // right-hand pair is mirrored.
        GameScreen.drawTiledImageClipped(graphics, panelLeft, panelTop, cornerW, cornerH, 0, dialogImages[0]);
        GameScreen.drawMirroredTileClipped(graphics, panelRight - cornerW, panelTop, cornerW, cornerH, 0, dialogImages[0]);
        GameScreen.drawTiledImageClipped(graphics, panelLeft, panelBottom - cornerH, cornerW, cornerH, 1, dialogImages[0]);
        GameScreen.drawMirroredTileClipped(graphics, panelRight - cornerW, panelBottom - cornerH, cornerW, cornerH, 1, dialogImages[0]);
        // The corner draws leave the clip on the last corner, so the full panel clip is restored
        // before the border is drawn.
        graphics.setClip(panelLeft, panelTop, panelWidth, panelHeight);
        // Six border lines run along each edge, 0 to 5 px in from it: offsets 2 and 5 use this
        // colour, offsets 1 and 4 the next, and offsets 0 and 3 the last. They stop 16 px from
        // each end so the corner images stay uncovered.
        graphics.setColor(10921652);
        graphics.drawLine(innerLeft, panelTop + 5, innerRight, panelTop + 5);
        graphics.drawLine(innerLeft, panelTop + 2, innerRight, panelTop + 2);
        graphics.drawLine(panelLeft + 5, innerTop, panelLeft + 5, innerBottom);
        graphics.drawLine(panelLeft + 2, innerTop, panelLeft + 2, innerBottom);
        graphics.drawLine(panelRight - 6, innerTop, panelRight - 6, innerBottom);
        graphics.drawLine(panelRight - 3, innerTop, panelRight - 3, innerBottom);
        graphics.drawLine(innerLeft, panelBottom - 6, innerRight, panelBottom - 6);
        graphics.drawLine(innerLeft, panelBottom - 3, innerRight, panelBottom - 3);
        graphics.setColor(5527148);
        graphics.drawLine(innerLeft, panelTop + 4, innerRight, panelTop + 4);
        graphics.drawLine(innerLeft, panelTop + 1, innerRight, panelTop + 1);
        graphics.drawLine(panelLeft + 4, innerTop, panelLeft + 4, innerBottom);
        graphics.drawLine(panelLeft + 1, innerTop, panelLeft + 1, innerBottom);
        graphics.drawLine(panelRight - 5, innerTop, panelRight - 5, innerBottom);
        graphics.drawLine(panelRight - 2, innerTop, panelRight - 2, innerBottom);
        graphics.drawLine(innerLeft, panelBottom - 5, innerRight, panelBottom - 5);
        graphics.drawLine(innerLeft, panelBottom - 2, innerRight, panelBottom - 2);
        graphics.setColor(2763067);
        graphics.drawLine(innerLeft, panelTop + 3, innerRight, panelTop + 3);
        graphics.drawLine(innerLeft, panelTop, innerRight, panelTop);
        graphics.drawLine(panelLeft + 3, innerTop, panelLeft + 3, innerBottom);
        graphics.drawLine(panelLeft, innerTop, panelLeft, innerBottom);
        graphics.drawLine(panelRight - 4, innerTop, panelRight - 4, innerBottom);
        graphics.drawLine(panelRight - 1, innerTop, panelRight - 1, innerBottom);
        graphics.drawLine(innerLeft, panelBottom - 4, innerRight, panelBottom - 4);
        graphics.drawLine(innerLeft, panelBottom - 1, innerRight, panelBottom - 1);
    }

    /**
     * Pages through dialogText charsPerLine characters at a time. pageTotal is computed only when it
     * is 0: with charsPerLine 9, a 20-character string gives 3 pages. currentPage * charsPerLine
     * must not pass the dialogText length, or substring throws.
     */
    public static void drawDialogText(Graphics graphics, String dialogText) {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        graphics.setFont(GameCanvas.font);
        int textX = 13;
        int textY = 285;
        graphics.setColor(14217464);
        // Text shorter than one line is drawn whole, and no paging state changes.
        if (dialogText.length() < charsPerLine) {
            drawColoredText(graphics, dialogText, textX, textY, 20, textColor, textShadowColor);
        } else {
            if (pageTotal == 0) {
                if (dialogText.length() % charsPerLine == 0) {
                    pageTotal = dialogText.length() / charsPerLine;
                } else {
                    pageTotal = dialogText.length() / charsPerLine + 1;
                }
            }
            int textEnd = dialogText.length();
            // Example: charsPerLine 9, 20 characters, pageTotal 3. Page 0 draws 0 to 9 and 9 to
            // 18, with the pointer. Page 1 draws 9 to 18, then 18 to 20. Page 2 draws 18 to 20
            // alone. Each page shows two lines but advances by one.
            int firstStart = currentPage * charsPerLine;
            int firstEnd = currentPage * charsPerLine + charsPerLine;
            int secondStart = (currentPage + 1) * charsPerLine;
            int secondEnd = (currentPage + 1) * charsPerLine + charsPerLine;
            if (currentPage + 1 > pageTotal) {
                drawColoredText(graphics, dialogText.substring(firstStart, textEnd), textX, textY, 20, textColor, textShadowColor);
            } else if (currentPage + 1 == pageTotal) {
                if (dialogText.length() - firstEnd <= charsPerLine) {
                    drawColoredText(graphics, dialogText.substring(firstStart, textEnd), textX, textY, 20, textColor, textShadowColor);
                } else {
                    drawColoredText(graphics, dialogText.substring(firstStart, firstEnd), textX - 3, textY, 20, textColor, textShadowColor);
                    drawColoredText(graphics, dialogText.substring(secondStart, textEnd), textX, textY + 16, 20, textColor, textShadowColor);
                }
            } else if (currentPage + 1 < pageTotal) {
                drawColoredText(graphics, dialogText.substring(firstStart, firstEnd), textX, textY, 20, textColor, textShadowColor);
                if (pageTotal == currentPage + 2 && dialogText.length() - secondEnd < charsPerLine) {
                    drawColoredText(graphics, dialogText.substring(secondStart, textEnd), textX, textY + 16, 20, textColor, textShadowColor);
                } else {
                    drawColoredText(graphics, dialogText.substring(secondStart, secondEnd), textX, textY + 16, 20, textColor, textShadowColor);
                    if (dialogFrame == 0) {
                        GameScreen.drawPointer(graphics, textX + 70, textY + 27, 20592);
                    }
                    dialogFrame = dialogFrame != 5 ? ++dialogFrame : 0;
                }
            }
        }
    }

    /**
     * Reveals one more character per call, using pageTotal as the count already shown on
     * currentPage. It sets pageDone when the page is full or the dialogText ends. A page holds
     * (charsPerLine - 1) * lines characters: 9 and 3 give 24, so a 50-character string has
     * pageCount 3. pageTotal and pageDone are never reset here.
     */
    static void drawTypedText(Graphics graphics, String dialogText, int textX, int textY, int lines, int targetOffset) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }

        int charPos = 0;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(GameCanvas.font);

        if (dialogText.length() % ((charsPerLine - 1) * lines) == 0) {
            pageCount = dialogText.length() / ((charsPerLine - 1) * lines);
        } else {
            pageCount = dialogText.length() / ((charsPerLine - 1) * lines) + 1;
        }

        graphics.setColor(255, 255, 255);

        charPos = (charsPerLine - 1) * lines * currentPage;

        // Draws pageTotal + 1 characters starting from the page's first one, in a grid
        // charsPerLine - 1 columns wide. Each cell is one wide glyph plus 2 px across and
        // lineHeight down. Example: charsPerLine 9 gives 8 columns, so charIdx 10 lands in column
        // 2 of row 1.
        for (int charIdx = 0; charPos <= (charsPerLine - 1) * lines * (currentPage + 1)
                && charIdx <= pageTotal && charPos < dialogText.length();
                ++charIdx, ++charPos) {

            graphics.setFont(GameCanvas.font);
            int col = charIdx % (charsPerLine - 1);
            int x = textX + col * (GameCanvas.font.stringWidth("宽") + 2);
            int row = charIdx / (charsPerLine - 1);
            int y = textY + row * GameCanvas.lineHeight;
            graphics.drawString(dialogText.substring(charPos, charPos + 1), x, y, 20);
        }

        // pageTotal stops at the page's last index, which is 23 for charsPerLine 9 and 3 lines, or
        // when the text's last character is shown. Example: a 5-character text on page 0 shows 1
        // to 5 characters over five calls, and the fifth call sets pageDone.
        if (pageTotal < (charsPerLine - 1) * lines - 1
                && pageTotal + currentPage * ((charsPerLine - 1) * lines - 1) != dialogText.length() - 1) {
            ++pageTotal;
        } else {
            pageDone = true;
        }

        // Example: scrollOffset 0 and targetOffset 12 go 5, 10, 12 over three calls.
        scrollOffset = scrollOffset >= targetOffset - 5 ? targetOffset : scrollOffset + 5;
    }

    void drawLines(Graphics graphics, int x, int y, String text) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        try {
            // Resets the clip to the full 240 x 320 screen, undoing any clip left by earlier
            // draws.
            graphics.setClip(0, 0, 240, 320);
            String[] lines = new String[85];
            int start = 0;
            int count = 0;
            lineCount = 0;
            int i = 0;
            while (i < text.length()) {
                // A backtick or a full line starts a new line. The backtick stays as the new
                // line's first character and counts toward its length. Example: charsPerLine 9 and
                // abc`de give the lines abc and `de.
                if (text.charAt(i) == '`' || count == charsPerLine) {
                    ++lineCount;
                    start = i;
                    count = 0;
                }
                // Every character rewrites the current line one character longer, so only the last
                // substring of each line survives. More than 85 lines throw, and the catch logs
                // it.
                lines[lineCount] = text.substring(start, i + 1);
                ++count;
                ++i;
            }
            int j = 0;
            // Shows linesPerBox lines from lineStart, 18 px apart and 26 px right of x. Lines past
            // the end are null and are skipped.
            while (j < linesPerBox) {
                if (lines[lineStart + j] != null) {
                    graphics.drawString(lines[lineStart + j], x + 26, y + j * 18, 20);
                }
                ++j;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("newLine ex = ").append(exception).toString());
        }
    }

    /**
     * Reveals text one character per call, up to the number of characters in the first linesPerBox
     * + extraLines lines of wrappedLines. It draws the text through drawLines twice, black one
     * pixel down and right, then white on top. stage records the step reached, for the log on
     * failure.
     */
    void drawLimitedText(Graphics graphics, String text, int x, int y, int boxH) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        int stage = 0;
        try {
            // Raises scrollOffset by 15 per call and snaps it to boxH once it is within 15 of it.
            GameScreen.scrollOffset = GameScreen.scrollOffset >= boxH - 15 ? boxH : scrollOffset + 15;
            if (GameScreen.revealDone) {
                // Once the reveal is done, the shown count is pinned to the last limit plus one
                // and the scroll snaps to boxH.
                GameScreen.revealCount = GameScreen.revealedChars + 1;
                GameScreen.scrollOffset = boxH;
            } else {
                stage = 1;
                int charCount = 0;
                int i = 0;
                // wrappedLines must come from splitText first. A null array throws here and is
                // logged with stage 1.
                while (i < linesPerBox + extraLines) {
                    if (wrappedLines[i] != null) {
                        charCount += wrappedLines[i].length();
                    }
                    ++i;
                }
                stage = 2;
                // Capping the count at length - 1 keeps the substring below inside the text.
                // Example: linesPerBox 3, extraLines 0 and a 40-character text in 9-character
                // lines give a limit of 27; revealCount climbs to 28, and the next call sets
                // revealDone.
                if (charCount >= text.length()) {
                    charCount = text.length() - 1;
                }
                if (GameScreen.revealCount <= charCount) {
                    ++GameScreen.revealCount;
                } else {
                    GameScreen.revealDone = true;
                }
                GameScreen.revealedChars = charCount;
            }
            stage = 3;
            String shown = text.substring(0, GameScreen.revealCount);
            graphics.setColor(0);
            stage = 4;
            this.drawLines(graphics, x + 1, y + 1, shown);
            graphics.setColor(16777215);
            this.drawLines(graphics, x, y, shown);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("drawInfo erro =    ").append(exception).append(" bug =").append(stage).toString());
        }
    }

    /**
     * Breaks dialogText by the same rule as drawLines, starting a new line at each backtick or
     * after charsPerLine characters, into a fresh 85-entry wrappedLines. Example: charsPerLine 9
     * and 20 plain characters give lines of 9, 9 and 2. More than 85 lines throw, and nothing
     * catches it.
     */
    static void splitText(String dialogText) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        wrappedLines = new String[85];
        int start = 0;
        int count = 0;
        int lineIdx = 0;
        for (int charIdx = 0; charIdx < dialogText.length(); ++charIdx) {
            if (dialogText.charAt(charIdx) == '`' || count == charsPerLine) {
                lineIdx++;
                start = charIdx;
                count = 0;
            }
            wrappedLines[lineIdx] = dialogText.substring(start, charIdx + 1);
            count++;
        }
    }

    /**
     * Draws number digit by digit, each digit as the frame of image equal to its value, placed
     * imgSizeX apart starting at x, so the strip needs frames 0 to 9 in order. Negative numbers
     * draw as 0. Example: 305 draws frames 3, 0 and 5 at x, x + imgSizeX and x + 2 * imgSizeX.
     */
    static void drawNumber(Graphics graphics, int number, int x, int y, int imgSizeX, int imgSizeY, Image image) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        if (number < 0) {
            number = 0;
        }
        int digitCount = String.valueOf(number).length();
        String numStr = String.valueOf(number);
        String digits[] = new String[digitCount];
        for (int charIdx = 0; charIdx < digits.length; ++charIdx) {
            digits[charIdx] = numStr.substring(charIdx, charIdx + 1);
            GameScreen.drawTiledImageClipped(graphics, charIdx * imgSizeX + x, y, imgSizeX, imgSizeY, Integer.parseInt(digits[charIdx]), image);
        }
        // drawTiledImageClipped leaves the clip on the last digit, so the clip is reset to the
        // screen.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws stepTotal steps. Each is a 2 px vertical segment one pixel further left and two pixels lower,
     * in grey rising by 20 per step from 40. Step 10 reaches 240. A stepTotal above 11 asks for a
     * component over 255, which setColor rejects with IllegalArgumentException.
     */
    public static void drawGradientBar(Graphics graphics, int baseX, int baseY, int stepTotal) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        int y = 0;
        while (y < stepTotal) {
            int redLevel = 40 + y * 20;
            int greenLevel = 40 + y * 20;
            int blueLevel = 40 + y * 20;
            graphics.setColor(redLevel, greenLevel, blueLevel);

            int x1 = baseX - y;
            int y1 = baseY + y * 2;
            int x2 = baseX - y;
            int y2 = baseY + y * 2 + 1;
            graphics.drawLine(x1, y1, x2, y2);
            ++y;
        }
    }

    // flipSign > 0 时正常绘制，否则水平翻转绘制
    public static void drawClippedImage(Graphics graphics, int regionX, int regionY, int regionW, int regionH,
                                        int destX, int destY, int flipSign,
                                        Image image) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        // Zero counts as mirrored, like any other value that is not above 0.
        if (flipSign > 0) {
            drawImageRegion(graphics, regionX, regionY, regionW, regionH, destX, destY, image);
        } else {
            drawMirroredRegion(graphics, regionX, regionY, regionW, regionH, destX, destY, image);
        }
    }

    /**
     * bounds holds x, y, width and height. Lines break at an &, which is dropped, at the end of
     * the text, or once the text since the last break reaches bounds[2]. The first scrollLines
     * lines are skipped and the rest are drawn font height + 3 apart. Returns true as soon as a
     * finished line would start at or below bounds[3], and false once the whole text is drawn.
     */
    static boolean drawParagraph(Graphics graphics, int[] bounds, String text, int scrollLines) {
        if (integrityKey12 != Checksums.keys[12]) {
            return false;
        }
        int start = 0;
        int charIdx = 0;
        int lineIdx = 0;
        int lineH = GameCanvas.font.getHeight() + 3;
        do {
            // The width test runs on the text before charIdx, so a line ends only once its width
            // has reached bounds[2], and it may pass that width by up to one glyph.
            if (charIdx == text.length() || text.charAt(charIdx) == '&' || GameCanvas.font.stringWidth(text.substring(start, charIdx)) >= bounds[2]) {
                // Example: lineH 15, bounds[3] 40, scrollLines 0. Lines start at 0, 15 and 30; a
                // fourth would start at 45, so the call returns true without drawing it.
                if (lineH * (lineIdx - scrollLines) >= bounds[3]) {
                    return true;
                }
                if (lineIdx - scrollLines >= 0) {
                    drawColoredText(graphics, text.substring(start, charIdx), bounds[0],
                            bounds[1] + lineH * (lineIdx - scrollLines), 20, textColor, textShadowColor);
                }
                ++lineIdx;
                // At an & the character is skipped and the next line starts after it. A width
                // break starts the next line at charIdx.
                if (charIdx != text.length() && text.charAt(charIdx) == '&') {
                    start = ++charIdx;
                } else {
                    start = charIdx;
                }
            }
            ++charIdx;
        } while (charIdx <= text.length());
        return false;
    }

    /**
     * Linear search of column 0 of itemTable. Returns -1 when no row matches, and 0 when the key
     * check fails, which is also a valid index. Example: targetId 40 gives 20.
     */
    static int findItemIndex(int targetId) {
        if (integrityKey10 != Checksums.keys[10]) {
            return 0;
        }
        int result = -1;
        for (int idx = 0; idx < itemTable.length; ++idx) {
            if (itemTable[idx][0] != targetId) continue;
            result = idx;
            break;
        }
        return result;
    }

    /**
     * Finds mapId in townMapTable, then returns a stream over that map's slice of
     * /town/<mapGroup>. The file holds an int slice count, count + 1 int offsets, then the slice
     * data, with offsets counted from the end of that header. Returns null on any read error.
     */
    DataInputStream openMapStream(int mapId) {
        if (integrityKey8 != Checksums.keys[8]) {
            return null;
        }
        // If mapId is in no row, mapGroup and mapSlice keep the values of the previous call.
        for (int g = 0; g < townMapTable.length; ++g) {
            for (int h = 0; h < townMapTable[g].length; ++h) {
                if (townMapTable[g][h] != mapId) continue;
                mapGroup = g;
                mapSlice = h;
                break;
            }
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/town/").append(mapGroup).toString()));
            int sliceCount = dataInputStream.readInt();
            int[] sliceOffsets = new int[sliceCount + 1];
            for (int i = 0; i < sliceCount + 1; ++i) {
                sliceOffsets[i] = dataInputStream.readInt();
            }
            // Slice mapSlice spans offsets[mapSlice] to offsets[mapSlice + 1]. The bytes before it
            // are read into a throwaway array to skip them. Example: mapId 22 is in row 3 at
            // position 2, so /town/3 is read and offsets[2] bytes are skipped.
            byte[] sliceBytes = new byte[sliceOffsets[mapSlice + 1] - sliceOffsets[mapSlice]];
            dataInputStream.readFully(new byte[sliceOffsets[mapSlice]]);
            dataInputStream.readFully(sliceBytes);
            dataInputStream.close();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sliceBytes);
            return new DataInputStream(byteArrayInputStream);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("  loadMap  err:").append(exception).toString());
            return null;
        }
    }

    /**
     * Reads this scene's object ids from /other/5. It skips Creature.offsets[sceneId - 1] bytes,
     * reads a byte count, then reads that many shorts into GameCanvas.sceneObjectIds. A count
     * above 127 reads as negative and the array creation throws, which is logged.
     */
    void loadSceneItems() {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/other/5"));
            dataInputStream.skip(Creature.offsets[GameScreen.sceneId - 1]);
            byte by = dataInputStream.readByte();
            GameCanvas.sceneObjectIds = new short[by];
            for (int i = 0; i < by; ++i) {
                GameCanvas.sceneObjectIds[i] = dataInputStream.readShort();
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(" read scene err:").append(exception).toString());
        }
    }

    /**
     * Reads /other/<layerId>: a short entry count, then for each entry a byte length and that many
     * shorts. For layer 6, only the entries listed in Enemy3.MAP_LINK_IDS[mapId - 1] are kept; the
     * rest become null.
     */
    short[][] readMapLayer(int mapId, int layerId) {
        if (integrityKey8 != Checksums.keys[8]) {
            return null;
        }
        try {
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/other/").append(layerId).toString()));
            short s = dataInputStream.readShort();
            short[][] layerRows = new short[s][];
            for (int k = 0; k < s; ++k) {
                byte by = dataInputStream.readByte();
                layerRows[k] = new short[by];
                if (layerId == 6) {
                    int isListed = 0;
                    // mapId must be at least 1; it picks the row of entry ids to keep.
                    for (int keptIdx = 0; keptIdx < Enemy3.MAP_LINK_IDS[mapId - 1].length; ++keptIdx) {
                        if (k != Enemy3.MAP_LINK_IDS[mapId - 1][keptIdx]) continue;
                        isListed = 1;
                    }
                    if (isListed == 0) {
                        layerRows[k] = null;
                        // Unlisted entries are skipped by fixed sizes, 32 bytes after index 77 and
                        // 26 bytes up to it, not by their own length byte. Those entries must hold
                        // 16 and 13 shorts, or later reads fall out of step.
                        if (k > 77) {
                            dataInputStream.skip(32L);
                        } else {
                            dataInputStream.skip(26L);
                        }
                        continue;
                    }
                }
                for (int valueIdx = 0; valueIdx < by; ++valueIdx) {
                    layerRows[k][valueIdx] = dataInputStream.readShort();
                }
            }
            dataInputStream.close();
            return layerRows;
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append("readfile error: ").append(iOException).toString());
            return null;
        }
    }

    void loadMap(int targetMap) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        try {
            // The two buffers are created once and reused for every map.
            if (GameScreen.mapImage == null) {
                GameScreen.mapImage = Image.createImage(240, 320);
                GameScreen.bufferGraphics = mapImage.getGraphics();
            }
            if (GameScreen.sideBufferImage == null) {
                GameScreen.sideBufferImage = Image.createImage(120, 320);
                GameScreen.sideGraphics = sideBufferImage.getGraphics();
            }
            System.gc();
            // openMapStream returns null on error. The first read then throws before any field is
            // assigned, so the catch logs it and the previous map data stays in place.
            mapStream = this.openMapStream(targetMap);
            // Slice layout: a short defaultTile; a short count and that many frame shorts; byte
            // columns, byte rows and the tile grid row by row; the same three parts for the
            // attribute grid; then a byte count and that many flag bytes. Each byte size is read
            // signed, so a size above 127 comes out negative.
            GameScreen.defaultTile = mapStream.readShort();
            GameScreen.animationFrameTable = null;
            GameScreen.animationFrameTable = new short[mapStream.readShort()];
            for (int i = 0; i < animationFrameTable.length; ++i) {
                GameScreen.animationFrameTable[i] = mapStream.readShort();
            }

            GameScreen.mapTiles = null;
            byte mapCols = mapStream.readByte();
            byte mapRows = mapStream.readByte();
            GameScreen.mapTiles = new byte[mapRows][mapCols];
            for (int i = 0; i < mapRows; ++i) {
                for (int j = 0; j < mapCols; ++j) {
                    GameScreen.mapTiles[i][j] = mapStream.readByte();
                }
            }

            // drawTiles reads this grid at row code + 127, columns 0 and 1, so any code from -127
            // to -71 in mapTiles needs that row with at least two entries.
            byte attrCols = mapStream.readByte();
            byte attrRows = mapStream.readByte();
            GameScreen.tileAttributes = null;
            GameScreen.tileAttributes = new byte[attrRows][attrCols];
            for (int i = 0; i < attrRows; ++i) {
                for (int j = 0; j < attrCols; ++j) {
                    GameScreen.tileAttributes[i][j] = mapStream.readByte();
                }
            }

            GameScreen.mapFlags = null;
            GameScreen.mapFlags = new byte[mapStream.readByte()];
            for (int i = 0; i < GameScreen.mapFlags.length; ++i) {
                GameScreen.mapFlags[i] = mapStream.readByte();
            }
            mapStream.close();
            // Groups 1 and 2 share one tileset: group 0 uses /town/1.png, and groups 1 and 2 use
            // /town/2.png. mapGroup itself becomes 1, so later readers see 1 for group 2.
            if (mapGroup == 2) {
                mapGroup = 1;
            }
            // 加载该地图组的图块图片
            GameScreen.tileImage = Image.createImage(GameScreen.resourcePath(1, new StringBuffer().append("").append(mapGroup + 1).toString()));
            System.gc();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("ReadMapError: ").append(exception).toString());
        }
    }

    /**
     * Must follow loadMap. It clamps the camera to the map, renders every visible tile into
     * mapImage, and records the camera as bufferX and bufferY, which drawMap then scrolls from.
     */
    public static void initMapBuffer() {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        try {
            int mapPixelWidth = GameScreen.mapTiles[0].length * 16;
            int mapPixelHeight = GameScreen.mapTiles.length * 16;
            // Example: 40 columns give a map 640 px wide. With viewWidth 240, a cameraX of 500
            // becomes 400.
            if (GameScreen.cameraX < 0) {
                GameScreen.cameraX = 0;
            } else if (GameScreen.cameraX > mapPixelWidth - GameScreen.viewWidth) {
                GameScreen.cameraX = (short) (mapPixelWidth - GameScreen.viewWidth);
            }
            if (GameScreen.cameraY < 0) {
                GameScreen.cameraY = 0;
            } else if (GameScreen.cameraY > mapPixelHeight - GameScreen.viewHeight) {
                GameScreen.cameraY = (short) (mapPixelHeight - GameScreen.viewHeight);
            }
            int lastCol = 0;
            int lastRow = 0;
            // lastCol is cut to the last column: (400 + 240) / 16 is 40, so lastCol becomes 39.
            lastCol = (GameScreen.cameraX + GameScreen.viewWidth) / 16 > GameScreen.mapTiles[0].length - 1 ? GameScreen.mapTiles[0].length - 1 : (GameScreen.cameraX + GameScreen.viewWidth) / 16;
            lastRow = (GameScreen.cameraY + GameScreen.viewHeight) / 16 > GameScreen.mapTiles.length - 1 ? GameScreen.mapTiles.length - 1 : (GameScreen.cameraY + GameScreen.viewHeight) / 16;
            GameScreen.bufferX = GameScreen.cameraX;
            GameScreen.bufferY = GameScreen.cameraY;
            GameScreen.drawTiles(GameScreen.cameraX / 16, GameScreen.cameraY / 16, lastCol, lastRow);
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(" Buffer Init err:").append(exception).append(" map_title=").append(GameScreen.mapTiles[0].length).toString());
        }
    }

    /**
     * tileCode > 0 draws frame animationFrameTable[tileCode], and tileCode < 0 the same frame mirrored. 0 draws
     * nothing.
     */
    static void drawTileCode(Graphics graphics, int tileCode, int tileX, int tileY) {
        if (integrityKey13 != Checksums.keys[13]) {
            return;
        }
        if (tileCode > 0) {
            // The magnitude of tileCode must be below the length of animationFrameTable.
            GameScreen.drawTiledImageClipped(graphics, tileX, tileY, 16, 16, GameScreen.animationFrameTable[tileCode], GameScreen.tileImage);
        } else if (tileCode < 0) {
            GameScreen.drawMirroredTileClipped(graphics, tileX, tileY, 16, 16, GameScreen.animationFrameTable[Math.abs(tileCode)], GameScreen.tileImage);
        }
    }

    static void updateVisibleRange() {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        //根据地图左上角坐标
        //推算出右下角坐标
        //一格子16像素
        GameScreen.startCol = cameraX / 16;
        if (GameScreen.startCol < 0) {
            GameScreen.startCol = 0;
        }
        GameScreen.startRow = cameraY / 16;
        if (GameScreen.startRow < 0) {
            GameScreen.startRow = 0;
        }
        // Example: cameraX 8 and viewWidth 240 give 248 / 16 = 15, plus one for the 8 px
        // remainder, so endCol is 16 and 17 columns from 0 are drawn.
        GameScreen.endCol = (cameraX + viewWidth) / 16;
        //横像素，不到一格子的多算一个
        if ((cameraX + viewWidth) % 16 != 0) {
            ++GameScreen.endCol;
        }
        if (GameScreen.endCol > GameScreen.mapTiles[0].length - 1) {
            GameScreen.endCol = GameScreen.mapTiles[0].length - 1;
        }
        endRow = (cameraY + viewHeight) / 16;
        //纵像数，不到一格子多算一个
        if ((cameraY + viewHeight) % 16 != 0) {
            ++GameScreen.endRow;
        }
        if (GameScreen.endRow > GameScreen.mapTiles.length - 1) {
            GameScreen.endRow = GameScreen.mapTiles.length - 1;
        }
        // Also runs the canvas's updateMovement, so every drawMap call runs it once.
        game.updateMovement();
    }

    //屏幕范围内地图贴图
    static void drawMap(Graphics graphics) {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        updateVisibleRange();
        // getGraphics returns a new Graphics each time, so both start with the default clip and
        // translation.
        GameScreen.bufferGraphics = mapImage.getGraphics();
        GameScreen.sideGraphics = sideBufferImage.getGraphics();
        // Shifts the old buffer by (bufferX - cameraX, bufferY - cameraY) in two 120 px halves,
        // copied through the side buffer. When content moves right the right half is copied first,
        // otherwise the left half, so neither copy overwrites source pixels the other still needs.
        if (GameScreen.cameraX < GameScreen.bufferX) {
            GameScreen.sideGraphics.drawImage(mapImage, -120, 0, 20);
            GameScreen.bufferGraphics.drawImage(sideBufferImage, GameScreen.bufferX + 120 - GameScreen.cameraX, GameScreen.bufferY - GameScreen.cameraY, 20);
            GameScreen.sideGraphics.drawImage(mapImage, 0, 0, 20);
            GameScreen.bufferGraphics.drawImage(sideBufferImage, GameScreen.bufferX - GameScreen.cameraX, GameScreen.bufferY - GameScreen.cameraY, 20);
        } else {
            GameScreen.sideGraphics.drawImage(mapImage, 0, 0, 20);
            GameScreen.bufferGraphics.drawImage(sideBufferImage, GameScreen.bufferX - GameScreen.cameraX, GameScreen.bufferY - GameScreen.cameraY, 20);
            GameScreen.sideGraphics.drawImage(mapImage, -120, 0, 20);
            GameScreen.bufferGraphics.drawImage(sideBufferImage, GameScreen.bufferX + 120 - GameScreen.cameraX, GameScreen.bufferY - GameScreen.cameraY, 20);
        }
        // Example of a move right: bufferX 0, cameraX 4 and viewWidth 240 redraw columns 15 to 16
        // (endCol) over all visible rows.
        if (GameScreen.bufferX < GameScreen.cameraX) {
            //向右走
            GameScreen.drawTiles((GameScreen.bufferX + GameScreen.viewWidth) / 16, GameScreen.startRow, GameScreen.endCol, GameScreen.endRow);
        } else if (GameScreen.bufferX > GameScreen.cameraX) {
            //向左走
            GameScreen.drawTiles(GameScreen.startCol, GameScreen.startRow, GameScreen.bufferX / 16, GameScreen.endRow);
        }
        // Vertical strips are drawn after the horizontal one, so a diagonal move draws the corner
        // tiles twice.
        if (GameScreen.bufferY < GameScreen.cameraY) {
            //向下走
            GameScreen.drawTiles(GameScreen.startCol, (GameScreen.bufferY + GameScreen.viewHeight) / 16, GameScreen.endCol, GameScreen.endRow);
        } else if (GameScreen.bufferY > GameScreen.cameraY) {
            //向上走
            GameScreen.drawTiles(GameScreen.startCol, GameScreen.startRow, GameScreen.endCol, GameScreen.bufferY / 16);
        }
        graphics.drawImage(mapImage, 0, 0, 20);
        // Recording the camera here makes the next call shift by only one frame's movement.
        GameScreen.bufferX = GameScreen.cameraX;
        GameScreen.bufferY = GameScreen.cameraY;
    }

    /**
     * Renders columns firstCol to lastCol and rows firstRow to lastRow, all inclusive, into mapImage at screen positions.
     * Code -128 draws nothing. Example: code -100 draws both layers of tileAttributes[27], each
     * only if it is below 71.
     */
    static void drawTiles(int firstCol, int firstRow, int lastCol, int lastRow) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        int tileX = 0;
        int tileY = 0;
        int rowIdx = firstRow;
        while (rowIdx <= lastRow) {
            tileY = rowIdx * 16 - GameScreen.cameraY;
            int colIdx = firstCol;
            while (colIdx <= lastCol) {
                tileX = colIdx * 16 - GameScreen.cameraX;
                short s = GameScreen.mapTiles[rowIdx][colIdx];
                // A 0 becomes defaultTile before the range checks.
                if (s == 0) {
                    s = GameScreen.defaultTile;
                }
                // Covers -69 to 70. -70 matches no branch and, like -128, draws nothing.
                if (s > -70 && s < 71) {
                    GameScreen.drawTileCode(GameScreen.bufferGraphics, s, tileX, tileY);
                } else if (s >= -127 && s < -70) {
                    // Layers above 70 are animated, so they are left to drawTopTiles and
                    // drawAnimatedTiles.
                    if (GameScreen.tileAttributes[s + 127][0] < 71) {
                        GameScreen.drawTileCode(GameScreen.bufferGraphics, GameScreen.tileAttributes[s + 127][0], tileX, tileY);
                    }
                    if (GameScreen.tileAttributes[s + 127][1] < 71) {
                        GameScreen.drawTileCode(GameScreen.bufferGraphics, GameScreen.tileAttributes[s + 127][1], tileX, tileY);
                    }
                } else if (s > 70) {
                    // Codes 71 and above bake entry 0 of their animation row as the still frame.
                    GameScreen.drawTileCode(GameScreen.bufferGraphics, GameScreen.tileAnimations[s - 71][0], tileX, tileY);
                }
                ++colIdx;
            }
            ++rowIdx;
        }
    }

    /**
     * Paints animated codes over the blitted buffer within the range set by updateVisibleRange, so
     * it must run after drawMap. It draws layer 0 of combined tiles when that layer is above 70,
     * and plain codes above 70.
     */
    static void drawTopTiles(Graphics graphics) {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        int tileX = 0;
        int tileY = 0;
        int rowIdx = GameScreen.startRow;
        while (rowIdx <= GameScreen.endRow) {
            tileY = rowIdx * 16 - GameScreen.cameraY;
            int colIdx = GameScreen.startCol;
            while (colIdx <= GameScreen.endCol) {
                tileX = colIdx * 16 - GameScreen.cameraX;
                byte by = GameScreen.mapTiles[rowIdx][colIdx];
                if (by >= -127 && by < -70) {
                    byte firstLayer = GameScreen.tileAttributes[by + 127][0];
                    if (firstLayer > 70) {
                        GameScreen.drawTileAnimation(graphics, firstLayer, tileX, tileY);
                    }
                } else if (by > 70) {
                    GameScreen.drawTileAnimation(graphics, by, tileX, tileY);
                }
                ++colIdx;
            }
            ++rowIdx;
        }
    }

    static void drawTileAnimation(Graphics graphics, int tileCode, int tileX, int tileY) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        int animStep = GameScreen.cycleIndex(GameScreen.tileAnimations[tileCode - 71].length);
        // Steps equal to entry 0 are skipped because drawTiles has already baked that frame in.
        // Example: the row 5, 6, 5, 7 draws nothing on steps 0 and 2, 6 on step 1 and 7 on step 3.
        if (GameScreen.tileAnimations[tileCode - 71][animStep] != GameScreen.tileAnimations[tileCode - 71][0]) {
            GameScreen.drawTileCode(graphics, GameScreen.tileAnimations[tileCode - 71][animStep], tileX, tileY);
        }
    }

    /**
     * True when the rectangle with corners (rectLeft, rectTop) and (rectRight, rectBottom), in map pixels, lies inside the
     * visible area cut to the map size. The width used is screenWidth, not viewWidth.
     */
    static boolean isRectVisible(int rectLeft, int rectTop, int rectRight, int rectBottom) {
        if (integrityKey13 != Checksums.keys[13]) {
            return false;
        }
        int viewLeft = GameScreen.cameraX;
        int viewRight = GameScreen.cameraX + GameScreen.screenWidth;
        int viewBottom = GameScreen.cameraY + GameScreen.screenHeight;
        // The left edge is clamped to 0, but the top test uses cameraY as it is. Example: cameraX
        // 100 and screenWidth 240 on a map 320 px wide accept x from 100 to 320, so a rectangle
        // from 150 to 330 fails.
        if (viewLeft < 0) {
            viewLeft = 0;
        }
        if (viewRight > GameScreen.mapTiles[0].length << 4) {
            viewRight = GameScreen.mapTiles[0].length << 4;
        }
        if (viewBottom > GameScreen.mapTiles.length << 4) {
            viewBottom = GameScreen.mapTiles.length << 4;
        }
        if (rectLeft >= viewLeft && rectTop >= GameScreen.cameraY && rectRight <= viewRight && rectBottom <= viewBottom) {
            return true;
        }
        return false;
    }

    /**
     * Queues the combined tiles (codes -127 to -71) under a rectangle given in map pixels, so that
     * drawPendingTiles can repaint their top layer over it. Any exception is swallowed.
     */
    static void queueOverlayTiles(int rectLeft, int rectTop, int rectRight, int rectBottom) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        try {
            int colIdx;
            int rowIdx;
            if (rectRight > GameScreen.mapTiles[0].length * 16) {
                rectRight = GameScreen.mapTiles[0].length * 16;
            }
            // The rectangle is tested shrunk by 16 px on each side and by 32 px at the top; only a
            // box that is fully visible queues anything.
            if (!GameScreen.isRectVisible(rectLeft + 16, rectTop + 32, rectRight - 16, rectBottom)) {
                return;
            }
            // Example: the rectangle from (40, 20) to (72, 60) covers columns 2 to 5 and rows 1 to
            // 4, because 72 and 60 round up.
            int firstCol = rectLeft / 16;
            int firstRow = rectTop / 16;
            int lastCol = rectRight / 16;
            int lastRow = rectBottom / 16;
            if (rectRight % 16 != 0) {
                ++lastCol;
            }
            if (rectBottom % 16 != 0) {
                ++lastRow;
            }
            if (firstCol < 0) {
                firstCol = 0;
            }
            if (firstRow < 0) {
                firstRow = 0;
            }
            if (lastCol >= GameScreen.mapTiles[0].length) {
                lastCol = GameScreen.mapTiles[0].length - 1;
            }
            if (lastRow >= GameScreen.mapTiles.length) {
                lastRow = GameScreen.mapTiles.length - 1;
            }
            rowIdx = firstRow;
            while (rowIdx <= lastRow) {
                colIdx = firstCol;
                while (colIdx <= lastCol) {
                    byte by = GameScreen.mapTiles[rowIdx][colIdx];
                    if (by >= -127 && by < -70) {
                        GameScreen.addPendingTile(colIdx, rowIdx);
                    }
                    ++colIdx;
                }
                ++rowIdx;
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Queues tile (column tileCol, row tileRow) once. Duplicates are ignored, and after 29 entries new tiles
     * are dropped.
     */
    static void addPendingTile(int tileCol, int tileRow) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        if (pendingCount < (GameScreen.pendingTiles.length >> 1) - 1) {
            int notQueued = 1;
            int queuedIdx = 0;
            while (queuedIdx < GameScreen.pendingCount) {
                if (GameScreen.pendingTiles[queuedIdx * 2] == tileCol && GameScreen.pendingTiles[queuedIdx * 2 + 1] == tileRow) {
                    notQueued = 0;
                    break;
                }
                ++queuedIdx;
            }
            if (notQueued != 0) {
                GameScreen.pendingTiles[pendingCount * 2] = (short) tileCol;
                GameScreen.pendingTiles[pendingCount * 2 + 1] = (short) tileRow;
                ++pendingCount;
            }
        }
    }

    /**
     * Paints layer 1 of each queued tile at the current camera position, then empties the queue.
     * Tiles whose code is no longer combined are skipped. If a draw throws, the catch logs it and
     * the queue is kept for the next call.
     */
    void drawPendingTiles(Graphics graphics) {
        if (integrityKey9 != Checksums.keys[9]) {
            return;
        }
        try {
            int tileRow = 0;
            int tileCol = 0;
            int queuedIdx;
            for (queuedIdx = 0; queuedIdx < pendingCount; ++queuedIdx) {
                byte by;
                int tileY;
                int tileX;
                tileCol = GameScreen.pendingTiles[queuedIdx * 2];
                tileRow = GameScreen.pendingTiles[queuedIdx * 2 + 1];
                by = GameScreen.mapTiles[tileRow][tileCol];
                if (by < -127 || by >= -70) continue;
                tileX = (tileCol << 4) - GameScreen.cameraX;
                tileY = (tileRow << 4) - GameScreen.cameraY;
                GameScreen.drawTileCode(graphics, tileAttributes[by + 127][1], tileX, tileY);
            }
            pendingCount = 0;
            return;
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append(" draw map top err : ").append(exception).toString());
        }
    }

    /**
     * Over the visible range, draws the current animation step for each combined tile whose layer
     * 1 is above 70, with all tiles sharing one clock from cycleIndex. Unlike drawTileAnimation,
     * it also draws steps equal to entry 0.
     */
    static void drawAnimatedTiles(Graphics g) {
        if (integrityKey13 == Checksums.keys[13]) {
            int tileY;
            int animLength;
            int tileX;
            int colIdx;
            int rowIdx;
            rowIdx = startRow;
            while (rowIdx <= endRow) {
                colIdx = startCol;
                while (colIdx <= endCol) {
                    tileX = colIdx * 16 - cameraX;
                    tileY = rowIdx * 16 - cameraY;
                    byte by = mapTiles[rowIdx][colIdx];
                    if (by >= -127 && by < -70 && tileAttributes[by + 127][1] > 70) {
                        animLength = tileAnimations[tileAttributes[by + 127][1] - 71].length;
                        drawTileCode(g, tileAnimations[tileAttributes[by + 127][1] - 71][GameScreen.cycleIndex(animLength)], tileX, tileY);
                    }
                    ++colIdx;
                }
                ++rowIdx;
            }
        }
    }

    /**
     * Drops the grids, animation rows, flags and tileset, while mapImage and the side buffer stay.
     * Map methods that read mapTiles throw until loadMap runs again.
     */
    static void clearMapData() {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        mapTiles = null;
        GameScreen.tileAttributes = null;
        GameScreen.tileAnimations = null;
        GameScreen.mapFlags = null;
        if (tileImage != null) {
            GameScreen.tileImage = null;
        }
    }

    public void startTask(int taskAction) {
        if (integrityKey12 != Checksums.keys[12]) {
            return;
        }
        // run reads runAction on the new thread, so runAction is set before the thread starts.
        GameScreen.runAction = taskAction;

        new Thread(this).start();
    }

    public void run() {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        GameScreen.threadState = 0;
        switch (GameScreen.runAction) {
            case 2: {
                // loadScene gets the value sceneId holds when the thread reaches this line.
                game.loadScene(sceneId);
                break;
            }

            // loadMenuImages always receives 7 here.
            case 7: {
                game.loadMenuImages(GameScreen.runAction);
            }
        }
        GameScreen.threadState = 2;
    }

    /**
     * Returns a two-element offset. Cases 0 and 1 set index 1 only, and cases 2 and 3 set index 0
     * only; inverted swaps the sign. Cases 4 to 7 set both indices, one case for each sign
     * combination. Example: dirCode 5 and by 3 give {-3, 3}. Other dirCode give {0, 0}. Negating -128 as a
     * byte gives -128.
     */
    static byte[] stepOffset(int dirCode, byte by, boolean inverted) {
        if (integrityKey8 != Checksums.keys[8]) {
            return null;
        }
        byte[] stepXY = new byte[2];
        switch (dirCode) {
            case 0: {
                if (inverted) {
                    stepXY[1] = (byte) (-by);
                    break;
                }
                stepXY[1] = by;
                break;
            }
            case 1: {
                if (inverted) {
                    stepXY[1] = by;
                    break;
                }
                stepXY[1] = (byte) (-by);
                break;
            }
            case 2: {
                if (inverted) {
                    stepXY[0] = (byte) (-by);
                    break;
                }
                stepXY[0] = by;
                break;
            }
            case 3: {
                if (inverted) {
                    stepXY[0] = by;
                    break;
                }
                stepXY[0] = (byte) (-by);
                break;
            }
            case 4: {
                stepXY[0] = by;
                stepXY[1] = by;
                break;
            }
            case 5: {
                stepXY[0] = (byte) (-by);
                stepXY[1] = by;
                break;
            }
            case 6: {
                stepXY[0] = by;
                stepXY[1] = (byte) (-by);
                break;
            }
            case 7: {
                stepXY[0] = (byte) (-by);
                stepXY[1] = (byte) (-by);
            }
        }
        return stepXY;
    }

    /**
     * Apart from the key check, it returns false only for slot 3 in scenes 5, 9, 10 and 23, where
     * ci is loaded into slot 7 on every call instead. Otherwise it loads itemNames[itemSlot] once
     * and returns true, also after a logged failure. Example: itemSlot 1 loads stone.png from res.
     */
    static boolean loadItemImage(int itemSlot) {
        if (integrityKey11 != Checksums.keys[11]) {
            return false;
        }
        try {
            if (itemSlot == 3 && (sceneId == 5 || sceneId == 9 || sceneId == 10 || sceneId == 23)) {
                itemImages[7] = Image.createImage(GameScreen.resourcePath(3, "ci"));
                return false;
            }
            if (itemImages[itemSlot] == null) {
                itemImages[itemSlot] = Image.createImage(GameScreen.resourcePath(3, itemNames[itemSlot]));
            }
            return true;
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("ex:").append(exception).toString());
            return true;
        }
    }

    /**
     * entryId above 77 loads "space" into slot 0; other values load "exit" into slot 1. Each loads once.
     */
    static void loadSpaceImage(int entryId) {
        if (integrityKey11 != Checksums.keys[11]) {
            return;
        }
        try {
            if (entryId > 77) {
                if (spaceExitImages[0] == null) {
                    spaceExitImages[0] = Image.createImage(GameScreen.resourcePath(3, "space"));
                }
            } else if (spaceExitImages[1] == null) {
                spaceExitImages[1] = Image.createImage(GameScreen.resourcePath(3, "exit"));
            }
        }
        catch (IOException iOException) {
            System.out.println(new StringBuffer().append(" load space img err:").append(iOException).toString());
        }
    }

    /**
     * Only recolorMode 2 with actorSlot 13 or 15 does anything. 13 maps palette row 2 to row 3, and 15 maps row 0
     * to row 1. On failure the actor slot becomes null.
     */
    public static void loadPaletteImage(String imagePath, int recolorMode, int actorSlot) {
        if (integrityKey8 != Checksums.keys[8]) {
            return;
        }
        switch (recolorMode) {
            case 2: {
                switch (actorSlot) {
                    case 13: {
                        GameScreen.colorFrom = colorPalettes[2];
                        GameScreen.colorTo = colorPalettes[3];
                        actorImages[actorSlot] = GameScreen.loadRecoloredImage(imagePath, colorFrom, colorTo, false);
                        break;
                    }
                    case 15: {
                        GameScreen.colorFrom = colorPalettes[0];
                        GameScreen.colorTo = colorPalettes[1];
                        actorImages[actorSlot] = GameScreen.loadRecoloredImage(imagePath, colorFrom, colorTo, false);
                    }
                }
            }
        }
    }

    /**
     * Reads the PNG bytes, patches their palette in place through recolorPng, and decodes the
     * result. Returns null and logs on failure. A PNG without a palette chunk comes back
     * unchanged, because recolorPng catches its own error.
     */
    static Image loadRecoloredImage(String resPath, int[] srcColors, int[] dstColors, boolean allColors) {
        if (integrityKey8 != Checksums.keys[8]) {
            return null;
        }
        try {
            InputStream inputStream = "".getClass().getResourceAsStream(resPath);
            byte[] pixels = readAll(inputStream);
            inputStream.close();
            GameScreen.recolorPng(pixels, srcColors, dstColors, allColors);
            return Image.createImage(pixels, 0, pixels.length);
        } catch (Exception err) {
            System.out.println(new StringBuffer().append("getColoredImage error ").append(err).toString());
            return null;
        }
    }

    static void recolorPng(byte[] pngData, int[] colorFrom, int[] colorTo, boolean replaceAll) {
        if (integrityKey10 != Checksums.keys[10]) {
            return;
        }
        try {
            // 找到 PLTE chunk (调色板)
            int pltStart = 0;
            int crc = -1;
            int i = 0;
            // Takes the first place where the four ASCII bytes of PLTE appear. If they appear
            // nowhere, pltStart stays 0, reading index -4 throws, and the data is left unchanged.
            while (i < pngData.length) {
                if (pngData[i] == 80 && pngData[i + 1] == 76 && pngData[i + 2] == 84 && pngData[i + 3] == 69) {
                    pltStart = i;
                    break;
                }
                ++i;
            }
            // PLTE 数据长度，颜色数 = 长度 / 3
            int rgbLen = (pngData[pltStart - 4] & 0xFF) << 24
                    | (pngData[pltStart - 3] & 0xFF) << 16
                    | (pngData[pltStart - 2] & 0xFF) << 8
                    | (pngData[pltStart - 1] & 0xFF);
            if (!replaceAll) {
                // 逐色替换
                for (i = 0; i < colorFrom.length; ++i) {
                    // Pairs apply in order, so an entry changed by pair i is tested again by later
                    // pairs. If colorTo[0] equals colorFrom[1], that entry changes twice.
                    for (int j = 0; j < rgbLen / 3; ++j) {
                        int p = pltStart + 4 + j * 3;
                        int r = pngData[p] & 0xFF;
                        int g = pngData[p + 1] & 0xFF;
                        int b = pngData[p + 2] & 0xFF;
                        if (r == (colorFrom[i] >> 16 & 0xFF) && g == (colorFrom[i] >> 8 & 0xFF) && b == (colorFrom[i] & 0xFF)) {
                            pngData[p] = (byte) (colorTo[i] >> 16 & 0xFF);
                            pngData[p + 1] = (byte) (colorTo[i] >> 8 & 0xFF);
                            pngData[p + 2] = (byte) (colorTo[i] & 0xFF);
                        }

                    }
                }
            } else {
                // 第一个颜色替换所有
                for (i = 0; i < rgbLen / 3; ++i) {
                    int p = pltStart + 4 + i * 3;
                    pngData[p] = (byte) (colorTo[0] >> 16 & 0xFF);
                    pngData[p + 1] = (byte) (colorTo[0] >> 8 & 0xFF);
                    pngData[p + 2] = (byte) (colorTo[0] & 0xFF);
                }
            }
            // 更新 PLTE chunk 的 CRC
            for (i = pltStart; i < pltStart + rgbLen + 4; ++i) {
                crc = GameScreen.crc32Update(pngData[i], crc);
            }
            crc = ~crc;
            pngData[pltStart + 4 + rgbLen] = (byte) (crc >> 24);
            pngData[pltStart + 4 + rgbLen + 1] = (byte) (crc >> 16);
            pngData[pltStart + 4 + rgbLen + 2] = (byte) (crc >> 8);
            pngData[pltStart + 4 + rgbLen + 3] = (byte) (crc >> 0);
        } catch (Exception err) {
            System.out.println(new StringBuffer().append("imgConvert error ").append(err).toString());
        }
    }

    public static int crc32Update(byte b, int crc) {
        if (integrityKey8 != Checksums.keys[8]) {
            return 0;
        }
        // & binds tighter than ^, so only the low 8 bits of b enter and a negative byte is not
        // sign-extended. Each of the 8 rounds shifts right and XORs the constant when the bit
        // shifted out was 1, the bitwise CRC-32 step.
        int crcValue = crc ^ b & 0xFF;
        int j = 0;
        while (j < 8) {
            crcValue = (crcValue & 1) != 0 ? crcValue >>> 1 ^ -306674912 : crcValue >>> 1;
            ++j;
        }
        return crcValue;
    }

    // 返回向量 (x, y) 在 40 等分角度表中的索引
    static int directionIndex(int x, int y) {
        if (integrityKey9 != Checksums.keys[9]) {
            return 0;
        }
        // The zero vector has no direction and returns 0.
        if (x == 0 && y == 0) {
            return 0;
        }
        // 竖直方向
        if (x == 0) {
            return y < 0 ? 10 : 30;
        }
        // 水平方向
        if (y == 0) {
            return x < 0 ? 20 : 0;
        }
        int absX = Math.abs(x);
        int absY = Math.abs(y);
        // 正对角线
        if (absX == absY) {
            if (x > 0) {
                return y > 0 ? 35 : 5;
            }
            return y > 0 ? 25 : 15;
        }
        // 先确定所在的八分之一圆，再在角度表中查找最接近的索引
        int startIdx = 0;
        int endIdx = 0;
        if (x > 0) {
            if (y > 0) {
                if (absX > absY) {
                    startIdx = 35;
                    endIdx = 40;
                } else {
                    startIdx = 30;
                    endIdx = 35;
                }
            } else if (absX > absY) {
                startIdx = 0;
                endIdx = 5;
            } else {
                startIdx = 5;
                endIdx = 10;
            }
        } else {
            if (y > 0) {
                if (absX > absY) {
                    startIdx = 20;
                    endIdx = 25;
                } else {
                    startIdx = 25;
                    endIdx = 30;
                }
            } else if (absX > absY) {
                startIdx = 15;
                endIdx = 20;
            } else {
                startIdx = 10;
                endIdx = 15;
            }
        }

        // cosSquared is the squared cosine scaled to 4096, the same scale as a squared table entry
        // (64 * 64). The loop walks the octant until the squared entries pass it, then keeps the
        // closer neighbour. Example: (2, -1) gives 4 * 4096 / 5 = 3276; entries 61 and 57 square
        // to 3721 and 3249, so the result is 3.
        int numerator = x * x;
        // numerator << 12 is computed in int before it is widened, so |x| must stay at most 724 or
        // the shift overflows.
        long cosSquared = (numerator << 12) / (numerator + y * y);
        long prevSquared = sineTable[startIdx] * sineTable[startIdx];
        int idx = startIdx + 1;
        boolean inRange = true;
        long curSquared;
        while (true) {
            // The octant that starts at 35 wraps: index 40 becomes 0, and inRange false ends the
            // scan after that entry.
            if (idx >= 40) {
                idx -= 40;
                inRange = false;
            }
            curSquared = sineTable[idx] * sineTable[idx];
            if (cosSquared == curSquared) {
                break;
            }
            // A positive product means cosSquared lies strictly between the previous and the
            // current square, so the scan stops at the first entry past it.
            if ((curSquared - cosSquared) * (cosSquared - prevSquared) > 0L) {
                break;
            }
            prevSquared = curSquared;
            ++idx;
            if (idx > endIdx) {
                break;
            }
            if (inRange) continue;
            break;
        }
        // Keeps whichever neighbour is closer; a tie keeps the later one, idx.
        if (Math.abs(curSquared - cosSquared) > Math.abs(prevSquared - cosSquared)) {
            --idx;
        }
        // Stepping back from a wrapped index 0 gives -1, which becomes 39.
        if (idx < 0) {
            idx += 40;
        }
        return idx;
    }
}
