package zenrevio;

public class Gate extends Sprite {

    /**
     * Used by setup(): spawnConfig column 2 picks the POS row, and every spawn shares COL and
     * ANI[0].
     */
    static final byte[][] POS = {{24, 0, 24, 24}, {0, 0, 24, 24}, {48, 0, 24, 24}};
    static final byte[][] COL = {{1, 0, 0, 0}, {2, 0, 0, 0}, {3, 0, 0, 0}};
    static final byte[][] ANI = {{1, 1, 1}};

    static final byte[] SPARK_CLIPS = {0, 0, 10, 72, 10, 0, 10, 62,
                                      53, 0, 24, 24,
                                      20, 26, 16, 32, 46, 0, 7, 48, 53, 24, 24, 24,
                                      33, 0, 8, 16, 20, 0, 13, 26,
                                      41, 0, 5, 32,
                                      25, 62, 15, 15, 59, 48, 18, 19,
                                      39, 48, 19, 19, 10, 62, 15, 15};

    /**
     * Frames in one play, per sparkKind. frameCounts, SPARK_DELAYS and SPARK_PARTS each have three
     * rows, so sparkKind must be 0 to 2.
     */
    static final byte[] frameCounts = {12, 4, 3};
    /**
     * initMove() reads the width at sparkKind * 2 and the height at the next entry.
     */
    static final byte[] gate_size = {25, 30, 18, 48, 19, 20};
    static final byte[] sparkCounts = {6, 4, 8};
    static final byte[] sparkDamage = {50, 40, 35};

    static final short[][][] GATE_POSITION = {
            {
            {-51, -132, -51, -132, -138, -65, -138, -65},
            {-51, -104, -51, -104, -108, -65, -108, -65},
            {-51, -76, -51, -76, -78, -65, -78, -65},
            {-51, -16, -51, -16, -28, -65, -28, -65},
            {-51, 12, -51, 12, 2, -65, 2, -65},
            {-51, 40, -51, 40, 32, -65, 32, -65}},
            {
            {-39, -92, -47, 4, -80, -76, -15, -76},
            {-39, -122, -47, 34, -110, -76, 15, -76},
            {-39, -152, -47, 24, -140, -76, 45, -76},
            {-39, -182, -47, 94, -170, -76, 75, -76}
    },
            {
            {-47, -103, -47, -53, -65, -76, -5, -80},
            {-47, -129, -47, -27, -91, -76, 21, -80},
            {-69, -147, -69, -9, -109, -98, 39, -102},
            {-34, -147, -34, -9, -109, -63, 39, -67},
            {-85, -162, -85, 6, -124, -114, 54, -118},
            {-18, -162, -18, 6, -124, -47, 54, -51},
            {-100, -178, -100, 22, -140, -129, 70, -133},
            {-3, -178, -3, 22, -140, -32, 70, -36}}
    };

    static final byte[][][] SPARK_PARTS = {
            {
            {10, 46, 40},
            {13, 46, 40},
            {-13, 46, 40},
            {-10, 46, 40},
            {12, 44, 38},
            {11, 44, 38},
            {-11, 44, 38},
            {-12, 44, 38},
            {3, 42, 35},
            {6, 42, 35},
            {-6, 42, 35},
            {-3, 42, 35}
    },
            {
            {9, 42, 43, -9, 47, 43},
            {5, 40, 27, -5, 47, 27},
            {1, 37, 3, -1, 47, 3},
            {2, 37, 6, -2, 47, 6}
            },
            {{7, 39, 59, -7, 47, 59}, {8, 34, 54, -8, 47, 54},
            {4, 31, 52, -4, 47, 52}}
    };
    static final byte[][][] SPARK_DELAYS = { {{8}, {4}, {0}, {0}, {4 }, {8}}, {{0}, {2}, {4}, {6}},
                                            {
            {0},
            {3},
            {5},
            {5},
            {7},
            {7},
            {9},
            {9}
    }};
    /**
     * Columns: width, height, POS row, pickupValue, shape.
     */
    public static final byte[][] spawnConfig =
            {
            {24, 24, 0, 5, 0},
            {24, 24, 0, 10, 0},
            {24, 24, 0, 15, 0},
            {24, 24, 0, 20, 0},
            {24, 24, 0, 25, 0},
            {24, 24, 0, 50, 0},
            {24, 24, 1, 120, 14},
            {24, 24, 2, 50, 15},
    };
    int spin;
    int anchorX;
    int pickupValue;
    int shape;
    public boolean dead;
    public boolean healPickup;
    public boolean onGround;

    public Gate(GameCanvas gamecanvas) {
        game = gamecanvas;
    }

    /**
     * Builds nothing when the area, padded to twice its size, is off screen. sparkIndex picks the
     * SPARK_DELAYS row, so it must be below that table's row count: 6, 4 or 8.
     */
    public void initMove(int sparkX, int sparkY, int sparkKind, int sparkIndex) {
        spriteWidth = gate_size[sparkKind * 2];
        spriteHeight = gate_size[sparkKind * 2 + 1];
        if (GameScreen.isOnScreen(GameScreen.toScreenX(sparkX),
                                  GameScreen.toScreenY(sparkY),
                                  2 * spriteWidth, 2 * spriteHeight)) {
            shape = sparkKind;
            int len = SPARK_DELAYS[sparkKind][sparkIndex].length;
            int k = 0;
            int l;
            for (l = 0; l < len; l++) {
                k += SPARK_DELAYS[sparkKind][sparkIndex][l];
            }

            // Each entry adds that many 0 frames, then frames 1 to frameCounts. sparkKind 1 with
            // sparkIndex 1 reads {2}, giving sparkSeq = {0, 0, 1, 2, 3, 4}, of length 4 * 1 + 2.
            byte sparkSeq[] = new byte[frameCounts[sparkKind] * len + k];
            int i = 0;
            for (l = 0; l < len; l++) {
                for (int bi = 0; bi < SPARK_DELAYS[sparkKind][sparkIndex][l] + frameCounts[sparkKind];
                     bi++) {

                    if (bi < SPARK_DELAYS[sparkKind][sparkIndex][l]) {
                        // In the write index bi + frameCounts * l + i, i sums the earlier zero runs,
                        // so each block follows the previous one.
                        sparkSeq[bi + frameCounts[sparkKind] * l + i] = 0;
                    } else {
                        sparkSeq[bi + frameCounts[sparkKind] * l + i]
                                = (byte) (bi + 1 - SPARK_DELAYS[sparkKind][sparkIndex][l]);
                    }
                }
                i += SPARK_DELAYS[sparkKind][sparkIndex][l];
            }

            initSprite(sparkX,
                       sparkY,
                       spriteWidth, spriteHeight,
                       SPARK_CLIPS,
                       SPARK_PARTS[sparkKind],
                       sparkSeq,
                       GameScreen.skillImage,
                       1);
        }
    }

        public void setup(int tx, int ty, int i) {
            // Resets both flags so a reused object does not carry them over from an earlier spawn.
            onGround = true;
            healPickup = false;
            spriteWidth = spawnConfig[i][0];
            spriteHeight = spawnConfig[i][1];
            pickupValue = spawnConfig[i][3];
            shape = spawnConfig[i][4];
            worldX = tx;
            worldY = ty;
            initSprite(worldX,
                       worldY,
                       spriteWidth, spriteHeight,
                       POS[ spawnConfig[i][2]],
                       COL,
                       ANI[0],
                       GameScreen.goodsImage, 0);
       }

    /**
     * The effect starts at the offset from the first SPARK_PARTS row for shape and uses
     * sparkDamage[shape]. Both tables have three rows, so shape must be 0 to 2.
     */
    void emitSpark() {
        game.hitEnemies(
                getX() + SPARK_PARTS[shape][0][1],
                getY() + SPARK_PARTS[shape][0][2],
                                       spriteWidth, spriteHeight,
                sparkDamage[shape],
                0, 0, 0);
    }
}
