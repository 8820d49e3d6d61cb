/*
 * Places and drives one map object described by a row of GameScreen.mapLayer. loadState() must run
 * before buildSprite(), because it copies the row into gridRow and sets the type, spawn point,
 * size, patrol limits, group and mode. buildSprite() then uses these to pick the POS, COL and ANI
 * rows for initSprite. onCommand() sends commands 2 and 8 to chooseMove(), which steers the
 * sprite, using setDirection() for the four-corner paths. handleObstacle() pushes the sprite one
 * step; a pit hit there changes linked mapObjects and writes to the static obstacleMarks and
 * clearedSlots arrays, which all instances share.
 */
package zenrevio;

public class Enemy2
        extends Sprite {

    /**
     * Rows are indexed by type: buildSprite() passes POS[type], COL[type] and ANI[type] to initSprite.
     * The type 7 rows also serve as the fallback when a type's image is not loaded. Only types 2,
     * 3, 4, 6, 7 and 9 have a second ANI row, so index [1] may be used only with those.
     */
    static final byte[][] POS = {{0, 51, 16, 29, 16, 40, 14, 40, 16,
                                  0, 14, 40, 2, 27, 14, 24, 2, 12, 14,
                                  15, 0, 0, 0, 0}, {47, 0, 25, 24, 0, 0, 24, 24, 24
                    , 3, 23, 21}, {0, 0, 34, 27, 34, 0, 34, 27, 68, 0, 30, 29, 98,
                                   0, 30, 29}, {0, 0, 15, 15, 15, 4, 15, 15, 30, 4, 15, 15},
            {0, 0, 24, 24, 47, 0, 25, 24, 24, 3, 23, 21},
            {0, 40, 16, 8, 9, 24, 7, 16, 4, 12, 12, 11, 2, 1, 14, 7,
        16, 0, 14, 48, 30, 6, 16, 42, 46, 0, 15, 48},
            {45, 0, 19, 7, 29, 0, 35, 7, 15, 0, 49, 7, 0, 0, 64, 7},
            {0, 0, 16, 8, 0, 8, 16, 47, 16, 2, 16, 53, 32, 2, 17, 53},
            {0, 0, 48, 33}, {0, 0, 10, 11, 0, 11, 10, 9}
    };
    /**
     * Has one group of rows per type, indexed the same way as POS, and is passed whole as
     * COL[type].
     */
    static final byte[][][] COL = {{{1, -8, -29}, {2, -7, -40}, {3, -7, -40}, {4, -7, -42},
                                    {5, -7, -43}, {6, 0, 0}},
                                   {{1, 0, 0, 0}}, {{1, 0, 1}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}},
                                   {{1, -11, 0, 0}, {2, -11, 4, 0}, {3, -11, 4, 0}},
                                   {{1, 0, 0, 0}, {2, 0, 0, 0}},
                                   {{1, 0, 44},
                                    {1, 0, 44, 2, 4, 30},
                                    {1, 0, 44, 3, 4, 16},
                                    {1, 0, 44, 4, 1, 4},
                                    {1, 0, 44, 5, 1, -1},
                                    {1, 0, 44, 6, 1, 5},
                                    {1, 0, 44, 7, 1, -1}},
                                   {{1, 0, -7}, {2, 0, -7}, {3, 0, -7}, {4, 0, -7},
{-1, 28, -7}, {-2, 12, -7},
{-3, -2, -7}, {-4, -17, -7}},
                                   {{1, 0, 45}, {2, 1, 6}, {3, 1, 0}, {4, 0, 0},
{-2, 1, 6}, {-3, 1, 0}, {-4, 0, 0}},
                                   {{1, 0, 0, 0}},
                                   {{1, 0, 0, 0}, {2, 0, 0, 0}}
    };
    /**
     * Row [0] is the default frame sequence. buildSprite() picks row [1] for type 2 with mode
     * below 7 and for type 6 with mode 1. handleObstacle() also uses rows [4][1], [7][1] and
     * [3][1] to set the frames of the objects it switches.
     */
    static final byte[][][] ANI = {
            {{1, 1, 2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 6, 6, 6}},
            {{1, 1}},
            {{3, 3, 4, 4}, {1, 1, 2, 2}},
            {{1, 1}, {1, 1, 1, 2, 2, 2, 3, 3, 3}},
            {{1, 1}, {2, 2}},
            {{1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2}},
            {{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 3, 2, 2, 2},
             {5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8,7, 7, 7, 6, 6, 6}},
            {{2, 3, 4, 6, 7, 5}, {5, 7, 6, 4, 3, 2}},
            {{1, 1}},
{{1, 1}, {2, 2}}
};
    /**
     * A copy of the map row, so later writes here leave GameScreen.mapLayer unchanged.
     */
    short[] gridRow;
    /**
     * handleObstacle() sets this to -1 when the object is cleared, after which overlaps() falls to
     * its default case and reports an overlap.
     */
    public int type;
    /**
     * Written only by overlaps() for types 3 and 1, from the live sprite size.
     */
    int widthSpan, heightSpan;
    /**
     * handleObstacle() switches every mapObjects entry from index 16 on whose group equals the hit
     * object's group.
     */
    int group;
    /**
     * The map row index given to loadState(). It is also the base for the obstacleMarks index
     * (stateId - 39) and the clearedSlots index (stateId - 7).
     */
    int stateId;
    /**
     * A handleObstacle() flag, indexed by stateId - 39. stateId 107 is the exception and uses the
     * last slot, 23.
     */
    static byte[] obstacleMarks = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                                   , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set to 1 at index stateId - 7 when this object is cleared by a pit hit.
     */
    static byte[] clearedSlots = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
                                  , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Patrol corners for types 2 and 8: limit1 comes from columns 6 and 7, limit0 from 9 and 10,
     * and limit2 from 11 and 12.
     */
    int limitX1;
    int limitY1;
    int limitX0;
    int limitY0;
    int limitX2;
    int limitY2;
    /**
     * Pixels moved per chooseMove() call along the active axis.
     */
    int step = 4;
    /**
     * For types 2 and 8 this is the patrol pattern from column 8. For type 6 it comes from column
     * 6, and value 1 selects the alternate animation.
     */
    int mode;
    /**
     * Applied through move() in chooseMove(). Each mode sets the axis it uses and zeroes the
     * other.
     */
    int stepX;
    int stepY;
    /**
     * Written only by mode 5 of chooseMove().
     */
    int scrollDir;
    /**
     * Starts false, and this class only ever clears it.
     */
    boolean switchedOn;
    /**
     * loadState() later replaces this type with column 0 of the grid row.
     */
    public Enemy2(int initialType) {
        type = initialType;
    }
    /**
     * Reads row i of the level grid. Column 0 is the type, 1 and 2 the spawn x and y, 3 and 4 the
     * width and height, and later columns depend on the type.
     */
    void loadState(int i) {
        // Row lengths differ by type, so the copy takes the length of the source row.
        gridRow = new short[GameScreen.mapLayer[i].length];
        System.arraycopy(GameScreen.mapLayer[i], 0, gridRow, 0,
                         GameScreen.mapLayer[i].length);
        type = gridRow[0];
        stateId = i;
        // Only types 2 and 8 get patrol corners and a mode. Types 3, 4, 9 and 8 carry a group
        // number, which handleObstacle() compares across mapObjects.
        switch (type) {
            
        case 2:
        case 8:
            {
                limitX1 = gridRow[6];
                limitY1 = gridRow[7];
                limitX0 = gridRow[9];
                limitY0 = gridRow[10];
                limitX2 = gridRow[11];
                limitY2 = gridRow[12];
                // Column 8 holds the mode, between the limit1 and limit0 pairs.
                mode = gridRow[8];
                if (type == 8) {
                    // Only type 8 reads a group, from column 13.
                    group = gridRow[13];
                }
                break;
            }
        case 3:
        case 4:
        case 9:
            {
                // These types keep their group in column 5.
                group = gridRow[5];
                break;
            }
        case 6:
            {
                mode = gridRow[6];
                break;
            }
        }
        // The spawn point is also the start corner for setDirection() and the turning point for
        // modes 2 to 8.
        worldX = gridRow[1];
        // Type 0 keeps worldY 10 pixels above the grid value, but buildSprite() still places the
        // sprite at the raw gridRow[2].
        if (type == 0) {
            worldY = gridRow[2] - 10;
        } else {
            worldY = gridRow[2];
        }
        spriteWidth = gridRow[3];
        spriteHeight = gridRow[4];
    }
    public void buildSprite() {
        if (GameScreen.loadItemImage(type)) {
            // For example, type 2 with mode 3 uses ANI[2][1] = {1, 1, 2, 2}, while mode 7 or 8
            // uses ANI[2][0] = {3, 3, 4, 4}.
            if (type == 2 && mode < 7
                || type == 6 && mode == 1) {
                initSprite(worldX,
                           gridRow[2],
                           spriteWidth,
                           spriteHeight, POS[type],
                           COL[type],
                           ANI[type][1],
                           GameScreen.itemImages[type],
                           0);
            } else {
                initSprite(worldX,
                           gridRow[2],
                           spriteWidth,
                           spriteHeight,
                           POS[type],
                           COL[type],
                           ANI[type][0],
                           GameScreen.itemImages[type], 0);
            }
        } else {
            // Without the type's image, the object takes the type 7 frames {2, 3, 4, 6, 7, 5} and
            // the type 7 image.
            initSprite(worldX,
                       gridRow[2],
                       spriteWidth,
                       spriteHeight,
                       POS[7],
                       COL[7],
                       ANI[7][0],
                       GameScreen.itemImages[7], 0);
        }
    }
    public void onCommand(int cmd) {
        // Commands 2 and 8 fall through to default after chooseMove(), and default only breaks. -1
        // and every other value do nothing.
        switch (cmd) {
        case -1:
            {
                break;
            }
        case 2:
        case 8:
            {
                chooseMove();
            }
        default:
            {
                break;
            }

        }
    }
    /**
     * Modes 0, 1 and 4 walk the four corners: start, limit1, limit0 and limit2. Modes 2, 3 and 7
     * bounce between the start and limitX1 or limitY1. Modes 5, 6 and 8 run one way and clear
     * switchedOn at the far end. Between turning points the previous stepX and stepY are kept.
     */
    public void chooseMove() {
        switch (mode) {
            
        case 0x0:
            {
                // With step 4, mode 0 goes +4 in x from the start, -4 in y at limit1, -4 in x at
                // limit0, and +4 in y at limit2. setDirection() matches corners exactly, so each
                // leg length must be a multiple of step for the turn to happen.
                setDirection(step, -step, -step, step);
                break;
            }
            
        case 0x1:
            {
                setDirection(step, step, -step, -step);
                break;
            }
            
        case 0x2:
            {
                // Example: start x 100, limitX1 140 and step 4 give +4 until x reaches 140, then
                // -4 back to 100. The tests use <= and >=, so an overshoot still turns the sprite.
                stepY = 0;
                if (getX() <= worldX) {
                    stepX = step;
                } else if (getX() >= limitX1) {
                    stepX = -step;
                }
                break;
            }
            
        case 0x3:
            {
                // The mirror of mode 2: limitX1 lies left of the start, and the sprite moves left
                // first.
                stepY = 0;
                if (getX() >= worldX) {
                    stepX = -step;
                } else if (getX() <= limitX1) {
                    stepX = step;
                }
                break;
            }
            
        case 0x4:
            {
                setDirection(-step, -step, step, step);
                break;
            }
            
        case 0x5:
            {
                stepY = 0;
                if (getX() <= worldX) {
                    // scrollDir is 3 while the sprite is at or left of the start and 2 once it is past
                    // it.
                    scrollDir = 3;
                    stepX = step;
                } else {
                    scrollDir = 2;
                    // Past the start, stepX stays +step. Reaching limitX1 only clears switchedOn.
                    if (getX() >= limitX1) {
                        switchedOn = false;
                    }
                }
                break;
            }
            
        case 0x6:
            {
                stepY = 0;
                // The leftward one-way run: it moves -step from the start, and at limitX1 it
                // clears switchedOn.
                if (getX() >= worldX) {
                    stepX = -step;
                } else if (getX() <= limitX1) {
                    switchedOn = false;
                }
                break;
            }
            
        case 0x7:
            {
                // The vertical bounce: limitY1 lies above the start. At or below the start the
                // sprite goes up, and at limitY1 it goes down.
                stepX = 0;
                if (getY() >= worldY) {
                    stepY = -step;
                } else if (getY() <= limitY1) {
                    stepY = step;
                }
                break;
            }
        case 0x8:
            {
                // The downward one-way run toward limitY1, which clears switchedOn at the end.
                stepX = 0;
                if (getY() <= worldY) {
                    stepY = step;
                } else if (getY() >= limitY1) {
                    switchedOn = false;
                }
                break;
            }
        }
        // Type 8 moves only while switchedOn is true, so clearing it at the end of modes 5, 6 and 8
        // stops the sprite there. Other types move whenever active and ignore switchedOn.
        if (type != 8) {
            if (isActive()) {
                move(stepX, stepY);
            }
        } else if (switchedOn) {
            move(stepX, stepY);
        }
    }
    /**
     * Corners are tested in the order start, limit1, limit0, limit2, so if two corners coincide
     * the earlier one wins. Anywhere else, both steps keep their values.
     */
    void setDirection(int firstStepX, int secondStepY, int thirdStepX, int fourthStepY) {
        if (getX() == worldX && getY() == worldY) {
            stepX = firstStepX;
            stepY = 0;
        } else if (getX() == limitX1 && getY() == limitY1) {
            stepX = 0;
            stepY = secondStepY;
        } else if (getY() == limitY0 && getX() == limitX0) {
            stepX = thirdStepX;
            stepY = 0;
        } else if (getY() == limitY2 && getX() == limitX2) {
            stepX = 0;
            stepY = fourthStepY;
        }
    }
    /**
     * Moves by the stepOffset() offset only when the road is clear and no other unit is at the
     * target. A type 4 hit at the current spot also switches every map object from index 16 on that
     * shares the hit object's group.
     */
    public void handleObstacle(int pushDir, int pushStep) {
        int nextX;
        int nextY;
        try {
            // region[0] and region[1] are the x and y offsets for this push.
            byte[] region =
                GameScreen.stepOffset(pushDir,
                                         (byte)pushStep,
                                         true);
            nextX = getX() + region[0];
            nextY = getY() + region[1];
            boolean canMove =
                GameCanvas.isRoadClear(nextX, nextY, getSpriteWidth(),
                                         getSpriteHeight());
            int unitHit = GameCanvas.findUnitHit(nextX, nextY, getSpriteWidth(),
                                             getSpriteHeight(), stateId);
            // The pit test uses the current position, not the pushed target.
            int hit = GameCanvas.findPitHit(getX(), getY(), getSpriteWidth(),
                                              getSpriteHeight());
            if (hit != -1) {
                GameCanvas.mapObjects[hit]
                    .setFrames(ANI[4][1], 0);
                // Starting at 16 means entries below 16 are never switched. The hit object itself
                // is included when its index is 16 or more.
                for (int k = 16; k < GameCanvas.mapObjects.length; k++) {
                    if (GameCanvas.mapObjects[k].group
                        == GameCanvas.mapObjects[hit].group) {
                        int tmp = GameCanvas.mapObjects[k].stateId;
                        // Objects with stateId above 52 get ANI[7][1] = {5, 7, 6, 4, 3, 2}, and
                        // the rest get ANI[3][1].
                        if (tmp > 52) {
                            GameCanvas.mapObjects[k].setFrames(ANI[7][1], 1);
                        } else {
                            GameCanvas.mapObjects[k].setFrames(ANI[3][1], 1);
                        }
                        if (tmp != 107) {
                            // For example, stateId 45 marks obstacleMarks[6].
                            obstacleMarks[tmp
                                          - 39] = 1;
                        } else {
                            obstacleMarks[23] = 1;
                        }
                    }
                }
                // This object, not the hit one, is deactivated and typed -1. With stateId 10 this
                // sets clearedSlots[3].
                setActive(false);
                type = -1;
                clearedSlots[stateId
                             - 7] = 1;
            }
            // The move is still made after a pit hit clears this object, as long as the target is
            // free.
            if (canMove && unitHit == -1) {
                move(region[0], region[1]);
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed. If it is thrown before move(), the position
            // is unchanged.
            System.out.println("  obstacle err : " + ex);
        }
    }
    /**
     * Touching edges count as overlap, and getSpriteWidth() and getSpriteHeight() act as width and height. Any
     * type not listed, -1 included, always reports an overlap.
     */
    final boolean overlaps(int x, int y, int w, int h) {
        switch (type) {
            case 7:
            case 9:
            case 4:
            case 5:
            case 0:
                {
                    // These types test the stored worldX and worldY rather than the live position.
                    // For type 0 that point lies 10 pixels above the placed sprite.
                    if (worldY + getSpriteHeight() >= y
                        && worldY <= y + h
                        && worldX + getSpriteWidth() >= x
                        && worldX <= x + w) {
                    } else {
                        return false;
                    }
                    break;
                }
            case 3:
            case 1:
                {
                    // This overwrites worldX and worldY with the live position, so the spawn point
                    // is lost after the first call.
                    worldX = getX();
                    worldY = getY();
                    widthSpan = getSpriteWidth();
                    heightSpan = getSpriteHeight();
                    if (worldY + heightSpan >= y
                        && worldY <= y + h
                        && worldX + widthSpan >= x
                        && worldX <= x + w) {
                    } else {
                        return false;
                    }
                    break;
                }
            case 2:
            case 6:
            case 8:
                {
                    // For example, a 10 by 10 sprite at (0, 0) against a box at x 10 passes,
                    // because 0 + 10 >= 10.
                    if (getY() + getSpriteHeight() >= y
                        && getY() <= y + h
                        && getX() + getSpriteWidth() >= x
                        && getX() <= x + w) {
                    } else {
                return false;
            }
            break;
        }
            default:
                break;
        }
        return true;
    }

    /**
     * Shrinks the box by 16 at the top, 8 at the bottom and 12 on each side, then runs an
     * inclusive overlap test. A 48 by 48 box at (0, 0) becomes y 16 to 40 and x 12 to 36, so a
     * sprite at (36, 40) still passes.
     */
    final boolean fitsInside(int x, int y, int w, int h) {
        if (getY() + getSpriteHeight() >= y+16 &&
            getY() <= y + h-8 &&
            getX() + getSpriteWidth() >= x+12 &&
            getX() <= x + w-12 ) {
        return true;
        }
        return false;
    }




}
