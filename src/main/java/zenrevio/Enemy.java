/*
 * Drives one hostile actor from its spawn record through placement, decisions, per-tick action,
 * damage and death. initFromData copies a short[] record and sets type, stats and starting state.
 * placeEnemy then reads that record to load images and put the actor either at fixed coordinates
 * or at a random spot that findFreeSpot and checkSpotFree confirm is empty, so it must run after
 * initFromData. onActionStart picks direction and nextAction from behaviorMode and the distance to
 * the player, while updateEnemy acts each tick on actionState: walking, attacking on one frame,
 * being pushed while stunned, or finishing death. takeDamage feeds that cycle, and handleDeath
 * pays out rewards and drops and sets boss flags kept in GameState and GameCanvas statics; every
 * method but the constructor first compares a static key with Checksums.values and does nothing,
 * or returns a default, when they differ.
 */
package zenrevio;

import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

/**
 * Position, variant, frameIndex, offsets and the action fields are inherited from AnimatedActor;
 * this class writes them and leaves frame stepping and drawing to the inherited advanceFrame and
 * draw.
 */
public class Enemy extends AnimatedActor {
    /**
     * Set to 0 once handleDeath finishes. Types above 100 index GameState.bossDefeated at type
     * minus 101, and type 105 has its own start state, reward rules and death path.
     */
    int enemyType;
    /**
     * Lowered by takeDamage and clamped to 0 on death; the health bar is drawn only while it is
     * not -1.
     */
    int hitPoints;
    /**
     * Set equal to hitPoints at spawn. It is the 100 percent base for percentage damage, the
     * half-health trigger of behaviorMode 6 and the divisor of the health bar fill.
     */
    int maxHitPoints;
    /**
     * Amount passed to reduceHp when a melee box overlaps the player.
     */
    int attackPower;
    /**
     * Experience given to the player by handleDeath.
     */
    int rewardPoints;
    /**
     * Added to the player's money by handleDeath, next to the experience from rewardPoints.
     */
    int rewardBonus;
    /**
     * Chooses the branch of onActionStart. Values 0, 3, 4, 5, 6 and 8 have branches; any other
     * value leaves direction and nextAction unchanged.
     */
    int behaviorMode;
    /**
     * Ticks left before behaviorMode 6 takes its next scripted row. Each onActionStart call on
     * that path lowers it by one.
     */
    int pathWait = 0;
    /**
     * Row of sequences[6] that behaviorMode 6 takes next; reset sets it back to 0.
     */
    int pathIndex = 0;
    /**
     * Zero means melee in attack(), and a positive value is passed to spawnProjectile as the
     * projectile kind; 4 also rotates through shotDirs. Behaviors 3 to 6 overwrite it with random
     * results and store 0 back whenever the result is not the one they keep.
     */
    int attackType;
    /**
     * Position in shotDirs for the next type 4 shot.
     */
    int shotDirIndex = 0;
    /**
     * Static, so one total is shared by all enemies and outlives any single instance.
     */
    static int killCount;
    /**
     * Eight direction values, used in order by attackType 4 shots.
     */
    static final byte[] shotDirs = new byte[]{1, 4, 3, 6, 0, 7, 2, 5};
    /**
     * While false, behaviors 3 to 6 only check whether the player has come close, and updateEnemy
     * turns a walk state back to state 1.
     */
    boolean awake;
    byte stance = 3;
    /**
     * One row per spawnData[3] value, stored as actionMap by placeEnemy; row 1 is longer than the
     * other three.
     */
    final byte[][] enemyActionMaps = new byte[][]{{0, 4, 8, 12, 16, -1, -1, -1, 16, 16}, {0, 4, 8, 12, 16, 20, -1, -1, 16, 16, 24, 26}, {0, 4, 8, 12, 16, -1, -1, -1, 16, 16}, {0, 4, 8, 12, 16, -1, -1, -1, 16, 16}};
    short[] spawnData;
    /**
     * Four (dx, dy) pairs, one per variant, added to the position to place a projectile's origin.
     * Variant 1 starts the projectile at posX + 9, posY - 31.
     */
    static final byte[] attackOffsets = new byte[]{7, -11, 9, -31, 0, -17, -13, -17};
    int meleeBoxRow;
    /**
     * Five rows of four (dx, dy, width, height) boxes. attack picks the row from enemyType and the
     * box from variant.
     */
    static final byte[][] meleeBoxes = new byte[][]{{-17, -35, 28, 21, -20, -10, 31, 31, -32, -23, 21, 25, 0, -22, 30, 25}, {-13, -50, 30, 19, -17, -30, 22, 22, -25, -16, 32, 18, 6, -17, 32, 18}, {-13, -50, 30, 19, -17, -30, 22, 22, -25, -16, 32, 18, 6, -17, 32, 18}, {-19, -35, 30, 24, -12, -15, 21, 15, 14, -16, 21, 16, -14, -16, 21, 16}, {-30, -26, 30, 26, -18, -37, 20, 51, -62, -31, 54, 29, 10, -28, 54, 29}};
    /**
     * Passed with spriteFrames and puffSequences[0] to spawnEffect to draw the 14 by 16 puff left
     * where an enemy dies.
     */
    static final byte[] spriteCoords = new byte[]{0, 0, 14, 16, 14, 0, 14, 16, 28, 0, 14, 16, 42, 0, 14, 16};
    static final byte[][] spriteFrames = new byte[][]{{1, 0, 0, 0}, {2, 0, 0, 0}, {3, 0, 0, 0}, {4, 0, 0, 0}};
    static final byte[][] puffSequences = new byte[][]{{1, 1, 2, 2, 3, 3, 4, 4}};
    static final byte[][] hitSprites = new byte[][]{{16, 0, 0, 0}};
    static final byte[][] idleSprites = new byte[][]{{1, 1, 1, 1}};
    static final byte[][] walkSprites = new byte[][]{{46, -2, -13, 0}, {47, -2, -13, 0}, {48, -2, -13, 0}};
    static final byte[][] turnSprites = new byte[][]{{1, 1, 1, 2, 2, 2, 3, 3, 3}};
    static final byte[][] deathSprites = new byte[][]{{49, 2, -35, 50, 0, -20}, {51, 2, -20, 0}, {52, 2, -20, 0}};
    static final byte[][] castSprites = new byte[][]{{1, 1, 1, 2, 2, 2, 3, 3, 3}};
    static final byte[][] jumpSprites = new byte[][]{{53, 0, -17, 54, 0, 0}};
    static final byte[][] guardSprites = new byte[][]{{1, 1, 1}};
    static final byte[][] shootSprites = new byte[][]{{1, -12, -94}, {2, -16, -94}, {3, -18, -62}};
    static final byte[][] spawnSprites = new byte[][]{{1, 2, 3}};
    static final byte[] deathFrames = new byte[]{0, 1, 27, 93, 27, 0, 33, 93, 60, 33, 33, 61};
    static final byte[] frameTable2 = new byte[]{0, 0, 18, 19, 18, 0, 25, 32, 43, 0, 25, 32, 68, 0, 25, 21, 93, 0, 24, 34, 117, 0, 24, 19, -114, 0, 15, 13, -114, 13, 16, 12, 0, 19, 18, 14, 0, 33, 18, 30, 18, 32, 25, 33, 43, 32, 25, 33, 68, 21, 25, 20, 68, 41, 25, 21, 93, 34, 23, 33, 117, 19, 24, 19, -114, 25, 9, 8, -105, 25, 7, 7, -114, 33, 5, 6, -105, 32, 7, 6, 116, 38, 20, 28, -119, 39, 10, 16, -109, 38, 9, 14, -119, 55, 22, 12, 0, 0, 10, 33, 10, 0, 17, 37, 27, 0, 17, 38, 44, 0, 33, 38, 77, 0, 15, 38, 0, 33, 10, 33, 10, 38, 30, 35, 40, 38, 32, 34, 72, 38, 22, 22, 72, 60, 15, 12, 87, 60, 7, 18, 0, 66, 10, 30, 10, 73, 17, 27, 27, 73, 18, 27, 45, 72, 17, 27, 62, 72, 13, 22, 75, 72, 10, 28, 85, 78, 9, 19, 0, 96, 8, 14, 8, 100, 17, 7, 26, 100, 7, 5, 45, 99, 12, 8, 62, 94, 12, 10, 19, 106, 26, 4, 78, 100, 4, 10, 87, 109, 4, 13, 63, 104, 7, 5, 89, 97, 5, 13};
    static final byte[][] frameTableSet = new byte[][]{{0, 0, 18, 19, 18, 0, 25, 32, 43, 0, 25, 32, 68, 0, 25, 21, 93, 0, 24, 34, 117, 0, 24, 19, -114, 0, 15, 13, -114, 13, 16, 12, 0, 19, 18, 14, 0, 33, 18, 30, 18, 32, 25, 33, 43, 32, 25, 33, 68, 21, 25, 20, 68, 41, 25, 21, 93, 34, 23, 33, 117, 19, 24, 19, -114, 25, 9, 8, -105, 25, 7, 7, -114, 33, 5, 6, -105, 32, 7, 6, 116, 38, 20, 28, -119, 39, 10, 16, -109, 38, 9, 14, -119, 55, 22, 12, 0, 0, 27, 39, 27, 0, 24, 31, 51, 0, 20, 22, 71, 0, 19, 34, 90, 0, 25, 34, 115, 0, 19, 41, -121, 0, 18, 20, -103, 0, 18, 36, -121, 20, 18, 20, -90, 36, 5, 7, 51, 22, 20, 24, 0, 39, 2, 20, 2, 39, 26, 32, 28, 31, 23, 33, 51, 46, 20, 24, 71, 34, 17, 35, 88, 34, 20, 35, 108, 34, 7, 27, 115, 41, 19, 28, -121, 40, 16, 17, -105, 40, 15, 36, -90, 43, 2, 14, 5, 70, 13, 8, 18, 70, 10, 14, 28, 64, 21, 21, 49, 70, 15, 13, 64, 70, 17, 10, 81, 69, 14, 17, 95, 69, 13, 19, 108, 61, 7, 28, 115, 69, 19, 20, -121, 57, 8, 29, -113, 57, 7, 28, -106, 76, 12, 8, -94, 76, 8, 11, 7, 78, 10, 9, 48, 83, 5, 4, 56, 83, 5, 5, 61, 83, 20, 6, -107, 84, 13, 5, 0, 0, 7, 30, 7, 0, 23, 31, 30, 0, 24, 32, 54, 0, 22, 33, 76, 0, 19, 36, 95, 0, 20, 40, 0, 30, 7, 35, 7, 31, 23, 34, 30, 32, 24, 35, 54, 33, 21, 22, 76, 36, 19, 35, 95, 40, 20, 24, 0, 65, 7, 35, 7, 65, 23, 34, 30, 67, 21, 25, 51, 76, 12, 13, 63, 76, 13, 35, 76, 71, 19, 38, 95, 64, 19, 22, 95, 86, 16, 20, 0, 100, 7, 29, 7, 99, 13, 10, 20, 99, 9, 10, 30, 92, 7, 15, 37, 92, 26, 19, 7, 111, 14, 18, 21, 111, 19, 18, 40, 111, 15, 18, 55, 111, 13, 18, 72, 116, 4, 6, 68, 122, 7, 7, 76, 109, 13, 19, 89, 109, 11, 19, 100, 106, 12, 18, 0, -126, 7, 11, 7, -126, 22, 12, 29, -126, 15, 12, 44, -126, 9, 11, 53, -126, 8, 12, 62, -126, 30, 9, 100, 124, 14, 15, 0, -114, 29, 12, 29, -114, 27, 12, 56, -114, 11, 11, 67, -114, 7, 12, 0, 0, 26, 32, 26, 0, 21, 38, 47, 0, 16, 26, 47, 26, 16, 12, 63, 0, 33, 10, 63, 10, 8, 28, 76, 10, 26, 32, 108, 0, 14, 50, 123, 0, 14, 50, 0, 32, 31, 22, 32, 38, 25, 17, 56, 37, 20, 9, 57, 46, 18, 6, 76, 42, 32, 14, 108, 50, 19, 8, 0, 54, 20, 10, 20, 55, 16, 9, 36, 55, 19, 9}, {0, 0, 60, 26, 60, 0, 49, 26, 109, 0, 42, 26, -104, 0, 10, 33, 0, 26, 49, 27, 49, 26, 19, 38, 68, 26, 19, 33, 87, 26, 20, 32, 107, 26, 20, 33, 127, 26, 24, 27, -104, 33, 7, 12, -100, 45, 6, 13, 0, 53, 49, 27, 49, 64, 19, 15, 68, 60, 19, 15, 87, 58, 18, 19, 68, 75, 16, 9, 84, 77, 8, 6, 92, 77, 7, 6, 105, 59, 25, 16, -125, 53, 25, 16, -125, 69, 25, 16, -94, 0, 19, 33, -93, 33, 18, 16, -92, 49, 8, 8, -84, 49, 7, 8, -94, 59, 17, 16}, {0, 1, 16, 14, 16, 0, 13, 14, 29, 0, 17, 14, 46, 0, 12, 13, 58, 0, 14, 14, 1, 15, 14, 12, 15, 14, 12, 13, 26, 14, 12, 13, 38, 14, 13, 11, 38, 14, 13, 11, 51, 14, 14, 11}, {0, 0, 26, 20, 26, 0, 23, 20, 49, 0, 24, 21, 73, 0, 23, 20, 0, 20, 25, 22, 25, 21, 25, 21, 50, 21, 27, 20, 0, 42, 29, 12, 29, 42, 29, 11, 58, 41, 19, 12}, {0, 0, 19, 28, 19, 0, 20, 29, 39, 0, 19, 29, 59, 0, 18, 30, 0, 28, 21, 30, 21, 29, 20, 29, 41, 29, 20, 29, 61, 30, 18, 29}, {0, 0, 27, 28, 27, 0, 31, 20, 58, 0, 29, 20, 87, 0, 24, 21, 111, 0, 20, 24, -124, 0, 23, 24, 0, 28, 27, 19, 27, 21, 24, 23, 51, 20, 28, 24, 79, 21, 21, 14, 79, 35, 21, 11, 100, 21, 10, 11, 100, 32, 11, 7, 111, 24, 15, 9, 111, 33, 15, 13, 126, 24, 21, 13}, {0, 0, 14, 24, 15, 0, 14, 24, 29, 0, 15, 24, 44, 0, 17, 24, 61, 0, 18, 24, 79, 0, 15, 24, 94, 0, 14, 24}, {0, 1, 21, 30, 21, 0, 22, 31, 43, 1, 25, 30}, {0, 0, 27, 33, 27, 0, 30, 34, 57, 0, 31, 34}, {0, 0, 23, 32, 23, 0, 21, 32, 44, 0, 22, 32}, {0, 0, 34, 31, 34, 0, 26, 21, 61, 0, 26, 18, 87, 0, 29, 19, 0, 31, 34, 20, 34, 21, 26, 25, 60, 18, 27, 20, 87, 19, 22, 19, 0, 51, 19, 16, 20, 51, 14, 16, 34, 46, 26, 20, 60, 38, 26, 21, 86, 38, 23, 13, 89, 51, 21, 18, 0, 67, 18, 30, 18, 67, 24, 18, 42, 66, 16, 15, 60, 59, 13, 21, 73, 59, 16, 23, 89, 68, 18, 17, 107, 68, 9, 15, 18, 85, 25, 14, 43, 81, 15, 19, 58, 83, 16, 17, 74, 87, 15, 13, 89, 85, 17, 15, 106, 84, 7, 11}, {0, 0, 27, 30, 27, 0, 29, 30, 56, 0, 24, 30, 80, 0, 26, 29, 106, 0, 14, 29, 120, 0, 27, 29, 0, 30, 29, 31, 29, 30, 24, 31, 53, 30, 16, 31, 69, 30, 14, 33, 83, 29, 24, 33, 107, 29, 25, 32, -123, 29, 16, 32, 0, 0, 19, 30, 19, 0, 12, 30, 31, 0, 11, 11, 42, 0, 11, 11, 53, 0, 11, 11, 64, 0, 11, 11, 75, 0, 11, 11, 85, 0, 11, 13, 31, 11, 11, 10, 42, 11, 8, 10, 50, 11, 13, 10, 63, 11, 13, 10, 77, 11, 9, 17, 86, 13, 6, 18, 31, 21, 13, 10, 44, 21, 13, 10, 57, 21, 10, 10, 67, 21, 10, 10, 0, 30, 20, 15, 20, 31, 13, 14, 34, 31, 16, 18, 50, 31, 12, 12, 62, 31, 11, 12, 73, 31, 8, 16, 81, 31, 11, 13, 92, 39, 3, 5, 0, 45, 20, 11, 20, 45, 14, 14, 34, 49, 17, 8, 51, 43, 11, 8, 62, 43, 11, 8, 62, 43, 11, 8, 73, 47, 8, 10, 81, 44, 8, 15, 89, 44, 6, 7, 89, 51, 7, 7, 47, 57, 4, 4, 51, 51, 9, 10, 60, 51, 11, 9}, {0, 0, 27, 30, 27, 0, 29, 30, 56, 0, 24, 30, 80, 0, 26, 29, 106, 0, 14, 29, 120, 0, 27, 29, 0, 30, 29, 31, 29, 30, 24, 31, 53, 30, 16, 31, 69, 30, 14, 33, 83, 29, 24, 33, 107, 29, 25, 32, -123, 29, 16, 32, 0, 0, 19, 30, 19, 0, 12, 30, 31, 0, 11, 11, 42, 0, 11, 11, 53, 0, 11, 11, 64, 0, 11, 11, 75, 0, 11, 11, 86, 0, 11, 11, 31, 11, 11, 10, 42, 11, 8, 10, 50, 11, 13, 10, 63, 11, 13, 10, 77, 11, 9, 17, 86, 13, 6, 18, 31, 21, 13, 10, 44, 21, 13, 10, 57, 21, 10, 10, 67, 21, 10, 10, 0, 30, 20, 15, 20, 31, 13, 14, 34, 31, 16, 18, 50, 31, 12, 12, 62, 31, 11, 12, 73, 31, 8, 16, 81, 31, 11, 13, 92, 39, 3, 5, 0, 45, 20, 11, 20, 45, 14, 14, 34, 49, 17, 8, 51, 43, 11, 8, 62, 43, 11, 8, 62, 43, 11, 8, 73, 47, 8, 10, 81, 44, 8, 15, 89, 44, 6, 7, 89, 51, 7, 7, 47, 57, 4, 4, 51, 51, 9, 10, 60, 51, 11, 9}, {0, 0, 29, 21, 29, 0, 29, 22, 58, 0, 26, 22, 15, 22, 20, 22, 0, 22, 15, 22, 35, 22, 27, 22, 62, 22, 20, 22, 0, 44, 26, 23, 26, 44, 16, 23, 42, 44, 13, 23, 55, 44, 29, 23, 0, 67, 38, 23, 38, 67, 30, 23, 68, 67, 16, 23, 0, 90, 17, 15, 17, 90, 18, 16, 35, 90, 18, 15}, {0, 0, 42, 36, 47, 0, 33, 36, 80, 0, 32, 36, 112, 0, 35, 37, 0, 36, 30, 33, 30, 37, 33, 51, 63, 36, 32, 48, 95, 37, 29, 41, 124, 37, 25, 41, 0, 69, 30, 38, 30, 88, 29, 19, 63, 85, 33, 27, 96, 78, 27, 31, 123, 78, 17, 25, 0, 107, 26, 21, 26, 107, 23, 21, 49, 107, 14, 14, 51, 121, 11, 11, 63, 112, 28, 14, 62, 126, 9, 7, 75, 126, 6, 5, 96, 109, 26, 22, 122, 103, 25, 15, 122, 118, 16, 15, -117, 118, 11, 8, -117, 126, 10, 11, 0, -127, 8, 20, 8, -127, 21, 18, 29, -126, 14, 15, 43, -123, 12, 16, 56, -122, 11, 12, 55, -110, 12, 8, 66, -122, 5, 39, 70, -124, 18, 17, 88, -124, 8, 18, 96, -124, 8, 17, 105, -122, 32, 41, -118, -118, 12, 43, 0, -107, 21, 10, 22, -109, 12, 11, 34, -111, 12, 14, 55, -110, 12, 8, 48, -100, 18, 18, 71, -107, 9, 24, 80, -106, 10, 21, 0, -97, 13, 12, 13, -97, 25, 10, 38, -97, 10, 9, 0, -85, 22, 25, 22, -85, 24, 12, 22, -73, 29, 8, 52, -82, 36, 47, 88, -81, 32, 33, 124, -73, 22, 18, 0, -60, 32, 32, 118, -53, 31, 30, 90, -105, 15, 15, 87, -46, 11, 10, 33, -65, 18, 42, 54, -36, 13, 13, 99, -39, 14, 16, 0, 0, 36, 12, 0, 12, 35, 14, 0, 26, 37, 20, 0, 46, 38, 29, 43, 0, 29, 21, 43, 22, 38, 11, 44, 34, 41, 11, 45, 46, 40, 12, 44, 59, 37, 10}, new byte[0], {0, 0, 33, 35, 33, 0, 46, 20, 79, 0, 22, 20, 101, 0, 18, 16, 119, 0, 15, 17, -121, 0, 7, 15, 33, 20, 26, 21, 59, 20, 27, 21, 86, 20, 21, 21, 107, 17, 15, 11, 107, 28, 10, 13, 117, 28, 3, 13, 122, 17, 20, 32, -113, 36, 3, 15, 0, 35, 32, 31, 32, 41, 27, 20, 59, 41, 23, 20, 81, 42, 25, 19, 107, 41, 11, 9, 107, 50, 11, 11, 119, 49, 21, 31, -115, 51, 8, 5, -115, 56, 7, 24, 0, 66, 14, 15, 14, 66, 17, 15, 32, 61, 24, 18, 56, 61, 19, 18, 75, 61, 23, 19, 98, 62, 21, 19}};
    // Each method returns early unless these match the corresponding entries in Checksums.values
    public static int verifyKeyA = 0xa7d4;
    public static int verifyKeyB = 0xf256;

    /**
     * Only stores the canvas. The actor has no type, stats or position until initFromData and
     * placeEnemy run.
     */
    public Enemy(GameCanvas gameCanvas) {
        game = gameCanvas;
    }

    /**
     * Returns 1 only for variant 2. Every other variant, and a failed key check, gives 0.
     */
    byte getDrawMode() {
        if (verifyKeyB != Checksums.values[19]) {
            return 0;
        }
        if (variant == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Sets type, stats, starting action and wake state from the record, but neither loads images
     * nor positions the actor; placeEnemy does both afterwards.
     */
    void initFromData(short[] data) {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        try {
            // spawnData is kept as a copy, so later writes to the caller's array do not reach this
            // enemy. Layout used in this class: [0] type, [1] behaviorMode, [2] image set, [3]
            // action map and frame table, [4] to [6] direction, x and y, [7] hit points, [8]
            // reward points, [9] attack power, [10] attack type, [11] start asleep when nonzero,
            // [15] starting sequence in phase 0, and 12 onward the drop candidates.
            spawnData = new short[data.length];
            System.arraycopy(data, 0, spawnData, 0, data.length);
            // Only types under 100, or types above 100 whose GameState.bossDefeated flag (index type
            // minus 101) is not yet 1, are set up here. Type 100 never is. For example, type 103
            // reads bossDefeated[2], which handleDeath sets to 1, so a defeated 103 is not built again.
            // A skipped call still keeps the spawnData copy but leaves every other field as it
            // was.
            if (!(data[0] >= 100 && (data[0] <= 100 || GameState.bossDefeated[data[0] - 101] == 1))) {
                enemyType = data[0];
                // Type 105 starts in actionState 2, which takeDamage ignores entirely, so it
                // cannot be hurt until its state changes.
                if (enemyType == 105) {
                    actionState = 2;
                    nextAction = 2;
                } else {
                    actionState = 1;
                    nextAction = 1;
                }
                // Reward, attack and attack type come straight from the record, with no range
                // check.
                rewardPoints = data[8];
                attackPower = data[9];
                // Current and maximum health both take data[7], so every enemy spawns at full
                // health.
                int i = data[7];
                maxHitPoints = i;
                hitPoints = i;
                behaviorMode = data[1];
                attackType = data[10];
                pathWait = 0;
                byte phase = GameCanvas.phase;
                // Outside phase 0 no sequence is started here, so data[15] is read only in phase
                // 0.
                if (phase == 0) {
                    startSequence(data[15]);
                }
                switch (enemyType) {
                    case 103:
                    case 104:
                        actorType = 3;
                        break;
                    case 105:
                        actorType = 4;
                        break;
                    default:
                        actorType = 2;
                        break;
                }
                if (data[11] == 0) {
                    awake = true;
                } else {
                    awake = false;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" init ememy err : ").append(e).toString());
        }
    }

    /**
     * Must follow initFromData, because it reads enemyType and the copied spawnData. If spawnData
     * is still null, the access throws and the exception is only printed.
     */
    public void placeEnemy() {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        try {
            // Mirrors the type test in initFromData, so a type above 100 whose bossDefeated flag is set
            // is not placed.
            if (enemyType < 100 || (enemyType > 100 && GameState.bossDefeated[enemyType - 101] != 1)) {
                GameScreen.loadActorImages(3, spawnData[2]);
                // Three -1 values for direction, x and y mean the record has no fixed spot, so
                // findFreeSpot supplies the position and facing instead.
                if (spawnData[4] == -1 && spawnData[5] == -1 && spawnData[6] == -1) {
                    int[] freeSpot = findFreeSpot();
                    int spotX = freeSpot[0];
                    int spotY = freeSpot[1];
                    int spotFacing = freeSpot[2];
                    // The random facing is written to direction and also passed to initAnimation,
                    // as the record's direction is on the other path.
                    direction = (byte) spotFacing;
                    initAnimation(spotX, spotY, spotFacing, GameScreen.npcFrameTableData[spawnData[3]]);
                } else {
                    direction = (byte) spawnData[4];
                    initAnimation(spawnData[5], spawnData[6], spawnData[4], GameScreen.npcFrameTableData[spawnData[3]]);
                }
                // picId is the image set number minus 2, so image set 2 gives picId 0.
                picId = (byte) (spawnData[2] - 2);
                // spawnData[3] indexes enemyActionMaps, which has four rows, so it must be 0 to 3.
                actionMap = enemyActionMaps[spawnData[3]];
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" init enemy err : ").append(e).toString());
        }
    }

    /**
     * Draws random pixel coordinates across the whole map until one passes checkSpotFree, then
     * returns {x, y, facing}. The loop has no limit, so the call returns only after a free spot
     * has been found.
     */
    int[] findFreeSpot() {
        if (verifyKeyB != Checksums.values[19]) {
            return null;
        }
        int[] i = {-1, -1, -1};
        int[] checkSpotFree = {-3, -3};
        while (true) {
            // x is drawn from the width of one mapTiles row times 16, and y from the number of
            // rows times 16.
            i[0] = GameScreen.randomBelow(GameScreen.mapTiles[0].length * 16);
            i[1] = GameScreen.randomBelow(GameScreen.mapTiles.length * 16);
            i[2] = GameScreen.randomBelow(3);
            // Only tile-aligned picks are tested. An unaligned pick keeps the previous result,
            // which cannot be -2 because that would already have returned, so the loop simply
            // draws again. Example: (32, 48) tests the 35 by 40 box at (24, 32).
            if (i[0] % 16 == 0 && i[1] % 16 == 0) {
                checkSpotFree = checkSpotFree(i[0] - 8, i[1] - 16, 35, 40);
            }
            if (checkSpotFree[0] == -2 || checkSpotFree[1] == -2) {
                return i;
            }
        }
    }

    /**
     * Runs seven blocking tests on the box (x, y, w, h) and stops at the first failure with {0,
     * 0}. Only when every test passes does it return {-2, -2}, the marker findFreeSpot waits for.
     */
    int[] checkSpotFree(int x, int y, int w, int h) {
        if (verifyKeyB != Checksums.values[19]) {
            return null;
        }
        int[] j = {0, 0};
        if (game.hitEnemies(x, y, w, h, 0, 0, 0, 0) != -1) {
            return j;
        }
        // isRoadClear and canPass report a clear box with true; the other finders report a hit
        // with an index other than -1.
        if (!GameCanvas.isRoadClear(x, y, w, h)) {
            return j;
        }
        if (game.findObjectHit(x, y, w, h) != -1) {
            return j;
        }
        if (game.findRectHit(x, y, w, h) != -1) {
            return j;
        }
        if (GameCanvas.findUnitHit(x, y, w, h, -1) != -1) {
            return j;
        }
        if (game.findObstacleHit(x, y, w, h) != -1) {
            return j;
        }
        if (!game.canPass(x, y, w, h)) {
            return j;
        }
        j[0] = -2;
        j[1] = -2;
        return j;
    }

    /**
     * Decides the next move by writing direction and nextAction. Some branches also change
     * attackType, awake, actionState, aimDirection, the shared dialog counters or the position. In
     * phase 3 the method returns at once.
     */
    public void onActionStart() {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        byte phase = GameCanvas.phase;
        if (phase != 3) {
            int hx = game.gameState.posX;
            int hy = game.gameState.posY;
            int x = Math.abs(hx - posX);
            int y = Math.abs(hy - posY);
            // d is the Manhattan distance in world coordinates, and x and y are the gaps on each
            // axis. Example: a player at (100, 100) and an enemy at (120, 105) give x 20, y 5 and
            // d 25.
            int d = x + y;
            // sx and sy are the player's screen position and tx and ty the enemy's, the argument
            // order getDirectionTo expects.
            int sx = GameScreen.toScreenX(game.gameState.posX);
            int sy = GameScreen.toScreenY(game.gameState.posY);
            int tx = GameScreen.toScreenX(posX);
            int ty = GameScreen.toScreenY(posY);
            try {
                // Direction codes used throughout: 0 when the player has the smaller y, 1 the
                // larger y, 2 the smaller x, 3 the larger x. In the example above, d 25 is within
                // 30 and y within 15, y < x and the enemy is to the right, so the result is
                // direction 2 with nextAction 5.
                switch (behaviorMode) {
                    case 0:
                        // Behavior 0 attacks only when the player is within 30 and lined up within
                        // 15 on one axis. It then faces along the larger gap, turning vertical
                        // when the gaps are equal.
                        if (d <= 30 && (y <= 15 || x <= 15)) {
                            if (y < x) {
                                if (posX > hx) {
                                    direction = 2;
                                } else {
                                    direction = 3;
                                }
                            } else if (posY > hy) {
                                direction = 0;
                            } else {
                                direction = 1;
                            }
                            // nextAction 5, 9 and 12 are the same numbers updateEnemy handles as
                            // attack states; 3 is the number it handles as walking.
                            nextAction = 5;
                            break;
                        } else {
                            // Otherwise the enemy walks. Within 60 it faces the player, turning
                            // horizontal on a tie, and still attacks at 38 or less; above 38 it
                            // calls pickRandomDirection.
                            nextAction = 3;
                            if (d < 60) {
                                if (y > x) {
                                    if (posY > hy) {
                                        direction = 0;
                                    } else {
                                        direction = 1;
                                    }
                                } else if (posX > hx) {
                                    direction = 2;
                                } else {
                                    direction = 3;
                                }
                                if (d <= 38) {
                                    nextAction = 5;
                                    break;
                                } else {
                                    pickRandomDirection();
                                    break;
                                }
                            } else {
                                pickRandomDirection();
                                break;
                            }
                        }
                    case 3:
                        // Awake behavior 3 attacks within 45 on a line. Otherwise it walks toward
                        // the player. Within radius 55 a random result of 0 turns the walk into an
                        // attack. For d from 71 to 129, a random result of 0 selects nextAction
                        // 12, the attack that attack() checks against the boss position.
                        if (awake) {
                            if (d <= 45 && (y <= 15 || x <= 15)) {
                                if (y < x) {
                                    if (posX > hx) {
                                        direction = 2;
                                    } else {
                                        direction = 3;
                                    }
                                } else if (posY > hy) {
                                    direction = 0;
                                } else {
                                    direction = 1;
                                }
                                nextAction = 5;
                                break;
                            } else {
                                nextAction = 3;
                                direction = getDirectionTo(sx, sy, tx, ty);
                                if (isWithinRadius(game.gameState.posX, game.gameState.posY, 55)) {
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 0) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 5;
                                        break;
                                    }
                                } else if (d <= 70 || d >= 130) {
                                    pickRandomDirection();
                                    break;
                                } else {
                                    attackType = GameScreen.randomBetween(0, 3);
                                    if (attackType != 0) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 12;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Asleep behavior 3 wakes as soon as isWithinRadius reports the player
                            // within 65, and it sets actionState 0 directly, with no dialog line.
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 65)) {
                                actionState = 0;
                                awake = true;
                                break;
                            }
                            break;
                        }
                    case 4:
                        // Awake behaviors 4, 5 and 6 attack within 40 on a line, using
                        // getDirectionTo for facing, and set attackType to 0 so the attack is
                        // melee.
                        if (awake) {
                            if (d <= 40 && (y <= 15 || x <= 15)) {
                                direction = getDirectionTo(sx, sy, tx, ty);
                                attackType = 0;
                                nextAction = 5;
                                break;
                            } else {
                                nextAction = 3;
                                direction = getDirectionTo(sx, sy, tx, ty);
                                // Behavior 4 has no ranged option. Outside radius 55 it only
                                // wanders.
                                if (isWithinRadius(game.gameState.posX, game.gameState.posY, 55)) {
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 0) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 5;
                                        break;
                                    }
                                } else {
                                    pickRandomDirection();
                                    break;
                                }
                            }
                        } else if (GameCanvas.counters[4] == 0) {
                            // The first approach within 75 sets counters[4] and shows dialog line 11
                            // once. The enemy stays asleep until a later call finds the player
                            // within 70. Behaviors 5 and 6 do the same with counters 1 and 2 and
                            // dialog lines 19 and 26.
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 75)) {
                                GameCanvas.counters[4] = 1;
                                game.showDialogLine(11);
                            }
                            break;
                        } else {
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 70)) {
                                awake = true;
                            }
                            break;
                        }
                    case 5:
                        if (awake) {
                            if (d <= 40 && (y <= 15 || x <= 15)) {
                                direction = getDirectionTo(sx, sy, tx, ty);
                                attackType = 0;
                                nextAction = 5;
                                break;
                            } else {
                                nextAction = 3;
                                // directionIndex gets the screen vector from enemy to player, sx -
                                // tx and sy - ty.
                                byte directionIndex = (byte) GameScreen.directionIndex(sx - tx, sy - ty);
                                // GameCanvas.aimDirection is set to the direction index from the enemy
                                // toward the player on screen.
                                GameCanvas.aimDirection = directionIndex;
                                direction = getDirectionTo(sx, sy, tx, ty);
                                if (isWithinRadius(game.gameState.posX, game.gameState.posY, 55)) {
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 0) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 5;
                                        break;
                                    }
                                } else if (d <= 70 || d >= 100) {
                                    pickRandomDirection();
                                    break;
                                } else {
                                    // Here the kept value is 1, not 0. A result of 1 leaves
                                    // attackType 1 with nextAction 9, so attack() fires a
                                    // projectile; any other result resets to melee walking.
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 1) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 9;
                                        break;
                                    }
                                }
                            }
                        } else if (GameCanvas.counters[1] == 0) {
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 75)) {
                                GameCanvas.counters[1] = 1;
                                game.showDialogLine(19);
                            }
                            break;
                        } else {
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 70)) {
                                awake = true;
                            }
                            break;
                        }
                    case 6:
                        if (awake) {
                            // Behavior 6 switches to its script once health is at or below half,
                            // and ignores distance while it does; with maxHitPoints 151 the limit
                            // is 75.
                            if (hitPoints <= maxHitPoints / 2) {
                                if (pathWait != 0) {
                                    pathWait--;
                                    // pathIndex goes back to 0 only when it equals the length of
                                    // sequences[6], and this is checked only during a wait.
                                    if (pathIndex == sequences[6].length) {
                                        pathIndex = 0;
                                        break;
                                    } else {
                                        break;
                                    }
                                } else if (pathIndex < sequences[6].length) {
                                    // Each script row holds nextAction, x, y, direction and wait
                                    // ticks, in that order. The enemy jumps to (x, y), and
                                    // pathWait counts down the wait before the next row is
                                    // taken.
                                    attackType = 1;
                                    // aimDirection points from the row's target spot toward the
                                    // player, since the enemy is moved to that spot just after.
                                    byte aimIndex = (byte) GameScreen.directionIndex(game.gameState.posX - sequences[6][pathIndex][1], game.gameState.posY - sequences[6][pathIndex][2]);
                                    GameCanvas.aimDirection = aimIndex;
                                    nextAction = (byte) sequences[6][pathIndex][0];
                                    // The row's wait is stored before the move, so the following
                                    // pathWait calls only count down until it reaches 0.
                                    pathWait = sequences[6][pathIndex][4];
                                    direction = (byte) sequences[6][pathIndex][3];
                                    setPosition(sequences[6][pathIndex][1], sequences[6][pathIndex][2]);
                                    pathIndex++;
                                    break;
                                }
                            } else if (d <= 40 && (y <= 15 || x <= 15)) {
                                direction = getDirectionTo(sx, sy, tx, ty);
                                attackType = 0;
                                nextAction = 5;
                                break;
                            } else {
                                nextAction = 3;
                                byte aimIndex = (byte) GameScreen.directionIndex(sx - tx, sy - ty);
                                GameCanvas.aimDirection = aimIndex;
                                direction = getDirectionTo(sx, sy, tx, ty);
                                if (isWithinRadius(game.gameState.posX, game.gameState.posY, 55)) {
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 0) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 5;
                                        break;
                                    }
                                } else if (d <= 70 || d >= 100) {
                                    pickRandomDirection();
                                    break;
                                } else {
                                    attackType = GameScreen.randomBetween(0, 2);
                                    if (attackType != 1) {
                                        attackType = 0;
                                        nextAction = 3;
                                        break;
                                    } else {
                                        nextAction = 9;
                                        break;
                                    }
                                }
                            }
                        } else if (GameCanvas.counters[2] == 0) {
                            if (isWithinRadius(game.gameState.posX, game.gameState.posY, 75)) {
                                GameCanvas.counters[2] = 1;
                                game.showDialogLine(26);
                                break;
                            }
                        } else if (isWithinRadius(game.gameState.posX, game.gameState.posY, 70)) {
                            awake = true;
                            break;
                        }
                        break;
                    // Behavior 8 attacks on every decision without turning toward the player.
                    case 8:
                        nextAction = 5;
                        break;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append(" enemy Thinking err:").append(e).toString());
            }
        }
    }

    /**
     * Applies the rules of behavior 0 with wider limits: attack within 40 on a line; otherwise
     * face the player within 60 and attack at 50 or less; otherwise wander. tx and ty are compared
     * with posX and posY, so they must be world coordinates. Example: d 45, x 30, y 15 fails the
     * first test, faces horizontally and, being within 50, sets nextAction 5.
     */
    void chooseDirection(int d, int x, int y, int tx, int ty) {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        if (d <= 40 && (y <= 15 || x <= 15)) {
            if (y < x) {
                if (posX > tx) {
                    direction = 2;
                } else {
                    direction = 3;
                }
            } else if (posY > ty) {
                direction = 0;
            } else {
                direction = 1;
            }
            nextAction = 5;
            return;
        }
        nextAction = 3;
        if (d < 60) {
            if (y > x) {
                if (posY > ty) {
                    direction = 0;
                } else {
                    direction = 1;
                }
            } else if (posX > tx) {
                direction = 2;
            } else {
                direction = 3;
            }
            if (d <= 50) {
                nextAction = 5;
            } else {
                nextAction = 3;
            }
        } else {
            pickRandomDirection();
        }
    }

    /**
     * Called with the player's screen position first and the enemy's second. Example: player at
     * (120, 100) and enemy at (80, 110) give 3; player at (50, 40) and enemy at (80, 100) give 0.
     */
    byte getDirectionTo(int x, int y, int tx, int ty) {
        if (verifyKeyA != Checksums.values[18]) {
            return 0;
        }
        int d = 0;
        // When the player is to the right and less than 30 away vertically, the result is always
        // 3, since the inner tests need a gap above 30. Every other case starts at 2 and becomes 0
        // or 1 only when the vertical gap is above 30, so a gap of exactly 30 gives 2 even with
        // the player to the right.
        if (x > tx && Math.abs(y - ty) < 30) {
            d = 3;
            if (ty > y && Math.abs(y - ty) > 30) {
                d = 0;
            } else if (ty < y && Math.abs(y - ty) > 30) {
                d = 1;
            }
        } else {
            d = 2;
            if (ty > y && Math.abs(y - ty) > 30) {
                d = 0;
            } else if (ty < y && Math.abs(y - ty) > 30) {
                d = 1;
            }
        }
        return (byte) d;
    }

    /**
     * Runs once per tick. It first advances the animation, then acts on actionState as it stands
     * after that step.
     */
    void updateEnemy() {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        // i records progress for the error message: 0 means advanceFrame threw, and 1 means the
        // state handling did.
        int i = 0;
        try {
            super.advanceFrame();
            i = 1;
            switch (actionState) {
                case 3:
                    // An awake walking enemy moves by offsetX and offsetY. If canStep rejects the
                    // step, it drops to state 1, except in phase 0, where it moves anyway.
                    if (awake) {
                        if (!canStep()) {
                            byte phase = GameCanvas.phase;
                            if (phase != 0) {
                                setAction((byte) 1);
                                break;
                            }
                        }
                        moveBy(offsetX, offsetY, variant);
                        break;
                    } else {
                        setAction((byte) 1);
                        break;
                    }
                case 5:
                case 9:
                case 12:
                    // The attack fires only on one frame of the attack animation: frame 9 for
                    // types 61, 62, 67, 68 and 71, and frame 1 for every other type.
                    switch (enemyType) {
                        case 61:
                        case 62:
                        case 67:
                        case 68:
                        case 71:
                            if (frameIndex != 9) {
                                break;
                            } else {
                                attack();
                                break;
                            }
                        default:
                            if (frameIndex != 1) {
                                break;
                            } else {
                                attack();
                                break;
                            }
                    }
                    break;
                case 6:
                case 15:
                    // While stunned, the knockback offset is applied each tick that canBePushed
                    // allows. Once blocked, the offsets are zeroed, so the enemy stays in place
                    // for the rest of the stun.
                    if (!canBePushed()) {
                        offsetX = 0;
                        offsetY = 0;
                        break;
                    } else {
                        moveBy(offsetX, offsetY, variant);
                        break;
                    }
                case 7:
                    // State 7 calls handleDeath each tick; handleDeath does nothing until the
                    // death animation reaches its last frame.
                    handleDeath();
                    break;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" enemy update err : ").append(i).toString());
        }
    }

    /**
     * Restarts the behavior 6 script from row 0 with no wait, and deactivates the inherited
     * effect.
     */
    void reset() {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        pathWait = 0;
        pathIndex = 0;
        effect.setActive(false);
    }

    void handleDeath() {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        try {
            // Waits for frameIndex to reach the last frame, that is, the end of the death
            // animation that takeDamage restarted.
            if (getLastFrame() == frameIndex) {
                // Type 105 gives no experience, money, puff or drop. Every other type gives all of
                // them, with the drop only outside phase 0.
                if (enemyType != 105) {
                    game.gameState.gainExp(rewardPoints);
                    game.gameState.money += rewardBonus;
                    game.spawnEffect(posX - 7, posY - 16, 14, 16, spriteCoords, spriteFrames, puffSequences[0], GameScreen.dialogImages[2], 1);
                    byte phase = GameCanvas.phase;
                    if (phase != 0) {
                        // Drops happen only outside phase 0. This picks a drop slot from index 12
                        // upward; an entry of -1 drops nothing, and type 71 drops only while
                        // taskStates[3] is below 1.
                        int rand = GameScreen.randomBelow(spawnData.length - 12) + 12;
                        // With a 16-entry record, spawnData.length - 12 is 4, and the random pick
                        // is offset by 12 into the drop candidates.
                        if (spawnData[rand] != -1 && (enemyType != 71 || GameState.taskStates[3] < 1)) {
                            game.dropPickup(posX - 12, posY - 12, spawnData[rand]);
                        }
                    }
                }
                // Type 105 clears keyState[1] and reports the defeat, but unlike the other types
                // above 100 it sets no bossDefeated flag.
                if (enemyType == 105) {
                    GameCanvas.keyState[1] = 0;
                    game.onBossDefeated(enemyType);
                } else if (enemyType > 100) {
                    // Setting the bossDefeated flag keeps initFromData and placeEnemy from bringing this
                    // type back.
                    GameState.bossDefeated[enemyType - 101] = 1;
                    game.onBossDefeated(enemyType);
                }
                // Only scene 0 of recordKill is used here, and only when taskStates[5] is 1 and
                // the scene id is above 9.
                if (GameState.taskStates[5] == 1 && GameScreen.sceneId > 9) {
                    recordKill(enemyType, 0);
                }
                // foesLeft for the current scene drops by one for each completed death. Setting
                // enemyType 0 and actionState 1 then stops updateEnemy from calling handleDeath on
                // the following ticks.
                GameCanvas.foesLeft[GameScreen.sceneId]--;
                enemyType = 0;
                actionState = 1;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" death enemy err : ").append(e).toString());
        }
    }

    /**
     * killCount is static, so kills from all opponents add up. Scene 0 counts types 62 and 63 until
     * the count reaches 22; scene 1 counts 62 and 69 with no cap; any other scene counts nothing.
     */
    void recordKill(int killedType, int scene) {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        if (scene == 0) {
            // Once killCount reaches 22, further scene 0 kills leave it unchanged.
            if (killCount < 22) {
                switch (killedType) {
                    case 62:
                    case 63:
                        killCount++;
                        return;
                    default:
                        return;
                }
            }
        } else if (scene == 1) {
            switch (killedType) {
                case 62:
                case 69:
                    killCount++;
                    return;
            }
        }
    }

    /**
     * Ignored entirely while actionState is 2. Zero damage returns before any change or text
     * effect, even with a nonzero damageMode.
     */
    void takeDamage(int damage, int damageMode, int holdTicks, int damageType) {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        if (actionState != 2) {
            if (damage == 0) {
                return;
            }
            switch (damageMode) {
                case 0:
                    break;
                default:
                    // A nonzero damageMode turns damage into a percentage of maximum health: 30
                    // against 200 gives 60. The division truncates, so 1 against 50 gives 0, yet
                    // the stun still starts.
                    damage = (damage * maxHitPoints) / 100;
                    break;
            }
            // Type 101 loses a fixed 20 in any state but 1, whatever the damage; in state 1 it
            // takes the computed damage.
            switch (enemyType) {
                case 101:
                    if (actionState != 1) {
                        hitPoints -= 20;
                        break;
                    } else {
                        hitPoints -= damage;
                        break;
                    }
                default:
                    hitPoints -= damage;
                    break;
            }
            // Example: 50 hit points and a hit of 60 leave -10, which becomes state 7 with
            // hitPoints 0 and the death animation restarted at frame 0. A hit on an enemy already
            // in state 7 takes this path again and restarts that animation.
            if (hitPoints <= 0) {
                actionState = 7;
                frameIndex = 0;
                hitPoints = 0;
            } else {
                startStun(damageMode, holdTicks, damageType);
            }
            // The text effect appears for both outcomes, death or stun.
            game.spawnTextEffect(0, 0, 0, posX, posY, 0, true, 4);
        }
    }

    void startStun(int damageMode, int holdTicks, int damageType) {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        // damageType 14 selects actionState 15 and passes 8 instead of 2 to stepOffset;
        // anything else selects actionState 6. damageMode becomes tick and holdTicks becomes
        // holdCount.
        int knockStep = 2;
        tick = damageMode;
        holdCount = holdTicks;
        if (damageType == 14) {
            actionState = 15;
            knockStep = 8;
        } else {
            actionState = 6;
        }
        // Knock back opposite to the player's facing
        byte[] i = GameScreen.stepOffset(new byte[]{1, 0, 3, 2}[game.gameState.variant], (byte) knockStep, false);
        // This step is applied on every tick by updateEnemy through canBePushed and moveBy while
        // the stun state lasts.
        offsetX = i[0];
        offsetY = i[1];
        // Resetting frameIndex restarts the animation for the new state. tick and holdCount are
        // superclass fields that this class only sets.
        frameIndex = 0;
    }

    /**
     * Called by updateEnemy on the trigger frame. A positive attackType always fires a projectile,
     * whatever the actionState; only zero or below reaches the melee checks.
     */
    void attack() {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        if (attackType > 0) {
            if (attackType == 4) {
                // Type 4 passes the next shotDirs entry where other types pass variant.
                // shotDirIndex runs 0 to 7 and wraps after entry 7 is used.
                game.spawnProjectile(attackType, shotDirs[shotDirIndex], posX, posY, 1);
                int i = shotDirIndex;
                shotDirIndex = i + 1;
                if (i > 6) {
                    shotDirIndex = 0;
                    return;
                }
                return;
            }
            // Other projectile types start at the variant's attackOffsets pair; variant 0 fires
            // from posX + 7, posY - 11. variant must be 0 to 3 to stay within the eight entries.
            game.spawnProjectile(attackType, variant, posX + attackOffsets[variant * 2], posY + attackOffsets[(variant * 2) + 1], 1);
            return;
        }
        // actionState 12, chosen by behavior 3 at middle range, tests a 30 by 40 box at the boss
        // position from GameCanvas instead of this enemy's own box.
        switch (actionState) {
          default:
            meleeBoxRow = 0;
            // The meleeBoxes row is 1 for types 63 to 66, 101 and 102, 4 for type 105, and 0
            // for the rest. Each row holds four (dx, dy, width, height) boxes, one per variant.
            // Example: row 0, variant 1 tests the box at posX - 20, posY - 10, 31 by 31.
            switch (enemyType) {
                case 63:
                case 64:
                case 65:
                case 66:
                case 101:
                case 102:
                    meleeBoxRow = 1;
                    break;
                case 105:
                    meleeBoxRow = 4;
                    break;
            }
            // variant * 4 picks one of the four boxes in the row, so variant must be 0 to 3. The
            // player loses attackPower only when hitsRect reports an overlap.
            if (game.gameState.hitsRect(posX + meleeBoxes[meleeBoxRow][variant * 4], posY + meleeBoxes[meleeBoxRow][(variant * 4) + 1], meleeBoxes[meleeBoxRow][(variant * 4) + 2], meleeBoxes[meleeBoxRow][(variant * 4) + 3])) {
                game.gameState.reduceHp(attackPower);
                return;
            }
            return;
          case 12:
            game.setMotion(1, 2, 40, 40);
            AnimatedActor player = game.gameState;
            int x = GameCanvas.boss.getX();
            if (player.hitsRect(x, GameCanvas.boss.getY(), 30, 40)) {
                // Takes 10 percent of the player's maxHp minus defense: maxHp 100 and defense 40 take 6.
                game.gameState.reduceHp((10 * (game.gameState.maxHp - game.gameState.defense)) / 100);
                return;
            }
            return;
        }
    }

    /**
     * Tests the spot one offset step ahead and allows the step only if all six checks pass. The
     * road check uses a 16 by 16 box at (x - 8, y - 16), and canPass a 30 by 32 box at that same
     * corner. The unit, obstacle, NPC and pit finders use a 23 by 32 box at (x, y).
     */
    public boolean canStep() {
        if (verifyKeyB != Checksums.values[19]) {
            return false;
        }
        int x = posX + offsetX;
        int y = posY + offsetY;
        if (!GameCanvas.isRoadClear(x - 8, y - 16, 16, 16) || GameCanvas.findUnitHit(x, y, 23, 32, -1) != -1 || !game.canPass(x - 8, y - 16, 30, 32) || game.findObstacleHit(x, y, 23, 32) != -1 || game.findNpcHit(x, y, 23, 32) != -1 || GameCanvas.findPitHit(x, y, 23, 32) != -1) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same spot and finders as canStep, but with a 30 by 30 road box and no canPass test,
     * so knockback can carry the enemy where a normal step would be refused.
     */
    boolean canBePushed() {
        if (verifyKeyB != Checksums.values[19]) {
            return false;
        }
        int x = posX + offsetX;
        int y = posY + offsetY;
        if (!GameCanvas.isRoadClear(x - 8, y - 16, 30, 30) || GameCanvas.findUnitHit(x, y, 23, 32, -1) != -1 || game.findObstacleHit(x, y, 23, 32) != -1 || game.findNpcHit(x, y, 23, 32) != -1 || GameCanvas.findPitHit(x, y, 23, 32) != -1) {
            return false;
        }
        return true;
    }

    /**
     * Draws the sprite on every call, and the health bar only while the enemy is stunned in state
     * 6 or 15.
     */
    void drawEnemy(Graphics g) {
        if (verifyKeyB != Checksums.values[19]) {
            return;
        }
        draw(g);
        if ((hitPoints != -1 && actionState == 6) || (hitPoints != -1 && actionState == 15)) {
            // The bar position is the world position minus the camera. The clip is reset to the
            // whole screen first, so the bar is drawn against the full screen whatever clip was
            // set before.
            int i = posX - GameScreen.cameraX;
            int j = posY - GameScreen.cameraY;
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            drawHealthBar(g, i, j, 24, hitPoints, maxHitPoints);
        }
    }

    /**
     * Draws a black outline hpBarWidth wide and 4 high, 12 left of and 50 above the given point,
     * then fills it in proportion to health. Example: width 24 and 30 of 120 hit points give a
     * fill of 23 * 30 / 120, which truncates to 5 pixels. hpFull must not be 0.
     */
    void drawHealthBar(Graphics g, int rX, int rY, int hpBarWidth, int currentHp, int hpFull) {
        if (verifyKeyA != Checksums.values[18]) {
            return;
        }
        g.setColor(0);
        g.drawRect(rX - 12, rY - 50, hpBarWidth, 4);
        g.setColor(16252928);
        g.fillRect(rX - 11, rY - 49, ((hpBarWidth - 1) * currentHp) / hpFull, 3);
    }
}
