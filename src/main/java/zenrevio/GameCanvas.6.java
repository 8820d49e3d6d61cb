package zenrevio;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

/**
 * Full-screen canvas that runs the game loop. It keeps the fixed entity pools, steps them per
 * phase and paints them in depth order.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	static Random random;
	final static byte FIXED_SPEED = 4;

	// Current game phase; selects what is updated and drawn.
	static byte phase;
	// Number of valid entries in drawOrder.
	static int frameCount;

	static boolean flashing, paused, paused2;

	static final Sprite[] dialogBoxes;
	static final Enemy3[] enemies;
	static final Enemy2[] effectsA;
	static final Enemy2[] effectsB;
	static final Gate[] bulletPool;
	static final Gate[] panelsB;
	static final Bullet[] coins;
	static final Creature[] heroes;
	static final Enemy[] buildings;

	GameState player = new GameState(this);
	GameState companion = new GameState(this);

	GameScreen renderer = new GameScreen(this);

	static Sprite boss;

	static byte[] byteFlags;
	static int[][] drawOrder;

	static int flashFrames, cameraTop;

	final static byte PHASE_ONE = 2, FRAME_LIMIT = 5;

	volatile static int focusIndex;
	static int levelCount, activeIndex;
	volatile static int idleTicks;
	static boolean active2, flagC, flagD;
	static int[] colorsB;

	String[] menuLabels = { "新的旅途", "旧的回忆", "游戏设置", "游戏帮助", "关于信息", "结束游戏" };
	static byte[] animIndex;
	static int animTick;

	static byte[] saveBuffer;

	static boolean flagJ;

	public static int guardKey0 = 64257;
	public static int guardKey1 = 22385;
	public static int guardKey3 = 13331;
	public static int guardKey4 = 35468;
	public static int guardKey5 = 29212;
	public static int guardKey6 = 60677;
	public static int guardKey7 = 32733;

	void handleKey() {
		if (guardKey4 != Checksums.keys[4]) {
			return;
		}

		// byteFlags[1] holds the last key code. -3/-4 switch focusIndex between 0 and 1, -1/-2
		// cycle animTick, and -5/-6/53 confirm the choice.
		switch (byteFlags[0x1]) {
		case -4:
		case -3: {
			focusIndex = (focusIndex == 0) ? 1 : 0;
		}
			break;
		case -2:
		case -1: {
			// Cycles 0 → 1 → 2 → 0, which selects one of the three checkpoint triples below.
			animTick = ((animTick > 1) ? 0 : ++animTick);
		}
			break;
		case -6:
		case -5:
		case 53: {

			player.actionState = 1;
			player.repeatMode = 1;

			if (focusIndex == 0) {
				if (animTick == 0) {
					// With markUnlocked false this only reports a slot that is already unlocked. A
					// locked slot leaves the phase unchanged and still returns.
					if (checkUnlock(GameState.checkpoints[5], false)) {
						GameScreen.sceneId = GameState.checkpoints[5];
						player.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						if (companion.inParty) {
							companion.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						}
						enterState((byte) 2);

					}

				} else if (animTick == 1) {
					if (checkUnlock(GameState.checkpoints[10], false)) {
						GameScreen.sceneId = GameState.checkpoints[10];
						player.setPosition(GameState.checkpoints[11], GameState.checkpoints[12]);
						if (companion.inParty) {
							companion.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						}
						enterState((byte) 2);

					}

				} else {
					if (checkUnlock(GameState.checkpoints[13], false)) {
						GameScreen.sceneId = GameState.checkpoints[13];
						player.setPosition(GameState.checkpoints[14], GameState.checkpoints[15]);
						if (companion.inParty) {
							companion.setPosition(GameState.checkpoints[6], GameState.checkpoints[7]);
						}
						enterState((byte) 2);

					}

				}

				return;
			}

			resetSelection();
			GameScreen.loadScreenImages(GameScreen.menuState, 2);

			if (GameScreen.dialogLines == null) {
				GameScreen.loadDialog(1);
			}

			focusIndex = 0;
			setPhase(PHASE_ONE);
		}
			break;
		}
	}

	/**
	 * Only ids 3, 14, 21 and 30 map to animIndex slots 0 to 3. Any other id returns false and
	 * leaves saveBuffer untouched.
	 */
	static boolean checkUnlock(int unlockId, boolean markUnlocked) {
		if (guardKey0 != Checksums.keys[0]) {
			return false;
		}

		switch (unlockId) {
		case 3: {
			// Runs for every recognised id, even when the result is false, so saveBuffer is
			// refilled before the slot is checked.
			clearUnlockFlags();
			if (animIndex[0] > 0) {
				return true;
			}
			if (markUnlocked) {
				animIndex[0] = 1;
			}
			break;
		}
		case 14: {
			clearUnlockFlags();
			if (animIndex[1] > 0) {
				return true;
			}
			if (markUnlocked) {
				animIndex[1] = 1;
			}
			break;
		}
		case 21: {
			clearUnlockFlags();
			if (animIndex[2] > 0) {
				return true;
			}
			if (markUnlocked) {
				animIndex[2] = 1;
			}
			break;
		}
		case 30: {
			clearUnlockFlags();
			if (animIndex[3] > 0) {
				return true;
			}
			if (markUnlocked) {
				animIndex[3] = 1;
			}
			break;
		}
		}

		return false;
	}

	static void clearUnlockFlags() {
		if (guardKey6 != Checksums.keys[6]) {
			return;
		}

		int index = 0;
		for (; index < saveBuffer.length; index++) {
			saveBuffer[index] = 0x7;
		}
	}

	// Advances gameplay simulation for the current phase.
	void updateWorld() {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		// An exception from any entity is caught and printed. The rest of that tick's updates are
		// skipped, and the next tick starts again.
		try {
			switch (phase) {
			case 3:
			case 1:
				setStopped();
				break;
			case 5:
			case 8:
				prepareTurn();

				break;
			case 7:
				break;
			case 10:
				handleKey();
				break;

			case 4:
				break;
			case 2:

				player.update();

				if (companion.active) {
					companion.followTo(player.posX, player.posY, 65);

					companion.update();
				}

				// Phase 2 steps only entities near the view (25x32 margin for heroes, 35x40 for
				// buildings). Off-screen ones freeze until scrolled back in.
				for (int i = 0; i < heroes.length; i++) {
					if (heroes[i].kind == 0) {
						continue;
					}
					if ((GameScreen.isOnScreen(heroes[i].getX() - GameScreen.cameraX,
							heroes[i].getY() - GameScreen.cameraY, 25, 32))) {
						heroes[i].update();
					}
				}
				for (int i = 0; i < buildings.length; i++) {
					if (buildings[i].enemyType == 0) {
						continue;
					}

					if ((GameScreen.isOnScreen(buildings[i].getX() - GameScreen.cameraX,
							buildings[i].getY() - GameScreen.cameraY, 35, 40))) {
						buildings[i].updateEnemy();
					}
				}
				for (int i = 0; i < coins.length; i++) {
					if (!coins[i].finished2) {
						coins[i].update();
					}
				}

				for (int i = 0; i < effectsB.length; i++) {
					effectsB[i].update(effectsB[i].type);

				}

				for (int i = 0; i < panelsB.length; i++) {
					if (panelsB[i].isActive()) {
						panelsB[i].update();
					}
				}

				if (flagJ) {
					checkEndCondition();
				}

				updateHealthRegen();
				// Runs every tick while in phase 2, not only when the scene changes.
				startLevel(claimBonus((byte) GameScreen.sceneId));

				break;
			case 0:

				player.update();

				if (companion.active) {
					if (AnimatedActor.skipFlag) {
						companion.followTo(player.posX, player.posY, 65);
					}

					companion.update();
				}

				// Phase 0 steps every live entity whether visible or not.
				for (int i = 0; i < heroes.length; i++) {
					if (heroes[i].kind == 0) {
						continue;
					}
					heroes[i].update();
				}
				for (int i = 0; i < buildings.length; i++) {
					if (buildings[i].enemyType == 0) {
						continue;
					}
					buildings[i].updateEnemy();
				}
				for (int i = 0; i < coins.length % 4; i++) {
					if (!coins[i].finished2) {
						coins[i].update();
					}
				}
				for (int i = 0; i < panelsB.length; i++) {
					if (panelsB[i].isActive()) {
						panelsB[i].update();
					}
				}

				break;
			}
		} catch (Exception ex) {

			System.out.println("updateWorld error =" + ex);
		}
	}

	void updateHealthRegen() {
		if (guardKey1 != Checksums.keys[1]) {
			return;
		}

		// idleTicks also advances in the else branch, so it grows by 2 per tick. The old value
		// first exceeds 50 on the 27th tick, and hp then regenerates once.
		if (idleTicks++ > 50) {
			if (player.hp < player.maxHp) {
				if (GameScreen.sceneId == 3 || GameScreen.sceneId == 14 || GameScreen.sceneId == 21
						|| GameScreen.sceneId == 30) {
					// The same four scene ids that checkUnlock recognises restore hp in full.
					player.hp = player.maxHp;
				} else {
					// Integer division gives maxHp 1000 → +5 per pulse, and anything under 200 →
					// +0.
					player.hp += (player.maxHp / 200);
				}

			}

			idleTicks = 0;
		} else {
			// This test only sees odd values (1, 3, 5, …), so it passes at 5, 15, 25, 35 and 45.
			// That is one mp point every 5 ticks.
			if (idleTicks++ % 5 == 0) {
				// mp does not regenerate while actionState is 5, 9, 13 or 14.
				if (player.actionState != 5 && player.actionState != 13 && player.actionState != 14) {

					if (player.actionState != 9) {
						if (player.mp < player.maxMp) {
							player.mp += 1;
						}
					}
				}
			}
		}
	}

	// Returns the position of the first on-screen enemy hit at the given point, or null.
	int[] findEnemyAt(int x, int y, int height) {
		if (guardKey3 != Checksums.keys[3]) {
			return null;
		}

		int[] hit = new int[2];

		for (int i = 0; i < buildings.length; i++) {

			if (buildings[i].enemyType == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(buildings[i].getX() - GameScreen.cameraX,
					buildings[i].getY() - GameScreen.cameraY, 35, 40))) {
				// Returns the first match in array order, not the nearest. The result is the
				// enemy's own position, not the probed point.
				if (buildings[i].hitTest(x, y, height)) {
					hit[0] = buildings[i].posX;
					hit[1] = buildings[i].posY;

					return hit;
				}
			}
		}

		return null;
	}

	// Resets the clip to the full screen and draws the status bar.
	void paintBottomBar(Graphics graphics) {
		if (guardKey7 != Checksums.keys[7]) {
			return;
		}
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		paintStatusBar(graphics);
	}

	/* 平面绘制框体 */
	public void drawLabelBox(Graphics graphics, int innerColorA, int innerColorB, int innerColorC, int innerColorD,
			int x, int y, int width, int height) {

		if (guardKey5 != Checksums.keys[5]) {
			return;
		}

		// Widened by 5 because the outer rectangle starts one pixel outside x/y.
		graphics.setClip(x, y, width + 5, height + 5);

		graphics.setColor(innerColorA);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.drawRect(x - 1, y - 1, width + 2, height + 2);

		graphics.setColor(innerColorB);
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x, y, x, y + height);
		graphics.drawLine(x + 1, y + 1, x + 1 + width - 2, y + 1);
		graphics.drawLine(x + 1, y + 1, x + 1, y + 1 + height - 2);

		graphics.setColor(innerColorC);
		graphics.drawLine(x, y + height, x + width, y + height);
		graphics.drawLine(x + width, y, x + width, y + height);
		graphics.drawLine(x + 1, y + 1 + height - 2, x + 1 + width - 2, y + 1 + height - 2);
		graphics.drawLine(x + 1 + width - 2, y + 1, x + 1 + width - 2, y + 1 + height - 2);

		graphics.setColor(innerColorD);
		graphics.fillRect(x + 3, y + 3, width - 5, height - 5);
		// Narrowed to the box so the title text is clipped to it.
		graphics.setClip(x, y, width, height);

		// Caps the index at placeNames entry 38. sceneId must be at least 1, or the index goes
		// negative.
		int levelNo = GameScreen.sceneId < 39 ? GameScreen.sceneId : 39;

		graphics.setColor(0x000000);
		// Drawn black one pixel higher, then white at y, to give a shadow. 17 is HCENTER | TOP.
		graphics.drawString(Creature.placeNames[levelNo - 1], x + (width >> 1) - 15, y - 1, 17);

		graphics.setColor(0xffffff);
		graphics.drawString(Creature.placeNames[levelNo - 1], x + (width >> 1) - 15, y, 17);
	}

	void paintStatusBar(Graphics graphics) {
		if (guardKey7 != Checksums.keys[7]) {
			return;
		}

		GameScreen.drawClippedImage(graphics, 0, 0, GameScreen.screenImages[3].getWidth(),
				GameScreen.screenImages[3].getHeight(), 0, 294, GameScreen.screenImages[3]);
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		// Bar widths scale to 94 px, for example hp 50 of 200 → 23 px. maxHp, maxMp and maxExp
		// must be non-zero.
		int nHP = 94 * player.hp / player.maxHp;

		graphics.setColor(0xff3333);
		graphics.fillRect(28, 309, nHP, 1);

		graphics.setColor(0xcc0000);
		graphics.fillRect(28, 310, nHP, 1);

		int NEGATIVE = 94 * player.mp / player.maxMp;

		graphics.setColor(0x3366ff);
		graphics.fillRect(28, 314, NEGATIVE, 1);

		graphics.setColor(0x3333ff);
		graphics.fillRect(28, 315, NEGATIVE, 1);

		int iFacial = 86 * player.exp / player.maxExp;

		graphics.setColor(0xee22dd);
		graphics.fillRect(87, 315, iFacial, 1);

		// Maps stateCodes[0] from 40 to 51 onto frames 0 to 2, four codes per frame. Values
		// outside that range index out of bounds.
		byte[] transIndex = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2 };

		GameScreen.drawTiledImageClipped(graphics, 217, 298, 18, 19, transIndex[GameState.stateCodes[0] - 40],
				GameScreen.screenImages[2]);
	}

	/**
	 * A drawOrder row is {type, index, sortKey}. drawOrder must have a row for every entry that
	 * buildDrawOrder can add.
	 */
	void setDrawEntry(int slot, int type, int index, int sortKey) {
		if (guardKey1 != Checksums.keys[1]) {
			return;
		}

		drawOrder[slot][0] = type;
		drawOrder[slot][1] = index;
		drawOrder[slot][2] = sortKey;
	}

	/* 根据各角色最下边y值排序并存入drawOrder数组中 */
	void buildDrawOrder() {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		int count = 0;

		// The player always takes slot 0, even when off-screen.
		setDrawEntry(count, 1, 0, player.getY());

		count++;

		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i].kind == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(GameScreen.toScreenX(heroes[i].getX()), GameScreen.toScreenY(heroes[i].getY()),
					25, 32))) {
				setDrawEntry(count, 2, i, heroes[i].getY());
				count++;
			}
		}

		for (int i = 0; i < buildings.length; i++) {
			if (buildings[i].enemyType == 0) {
				continue;
			}

			if ((GameScreen.isOnScreen(buildings[i].getX() - GameScreen.cameraX,
					buildings[i].getY() - GameScreen.cameraY, 35, 40))) {
				setDrawEntry(count, 3, i, buildings[i].getY());
				count++;
			}
		}

		for (int i = 0; i < effectsB.length; i++) {
			if (effectsB[i].type == -1) {
				continue;
			}

			if ((GameScreen.isNearScreen(GameScreen.toScreenX(effectsB[i].getPosX()),
					GameScreen.toScreenY(effectsB[i].getPosY()), effectsB[i].width, effectsB[i].height))) {
				// effectsB types 5 and 7 get sort key 0, so they sort to the front and are painted
				// under everything. Type 0 is keyed 15 px higher so it draws before actors at the
				// same y.
				switch (effectsB[i].type) {
				case 0: {
					setDrawEntry(count, 4, i, effectsB[i].getPosY() - 15);
					count++;
				}
					break;

				case 5: {
					setDrawEntry(count, 9, i, 0);
					count++;
				}
					break;

				case 7: {
					setDrawEntry(count, 10, i, 0);
					count++;
				}
					break;

				default: {
					setDrawEntry(count, 6, i, effectsB[i].getPosY());
					count++;
				}
				}
			}

		}

		for (int i = 0; i < effectsA.length; i++) {
			if (effectsA[i].type == -1) {
				continue;
			}
			if ((GameScreen.isOnScreen(GameScreen.toScreenX(effectsA[i].getPosX()),
					GameScreen.toScreenY(effectsA[i].getPosY()), effectsA[i].width, effectsA[i].height))) {
				// Keyed 16 px lower so these draw over actors standing at the same y.
				setDrawEntry(count, 5, i, effectsA[i].getPosY() + 16);
				count++;
			}
		}

		for (int i = 0; i < coins.length; i++) {
			if (coins[i].finished2) {
				continue;
			}

			if (GameScreen.isOnScreen(GameScreen.toScreenX(coins[i].getPosX()),
					GameScreen.toScreenY(coins[i].getPosY()), coins[i].width, coins[i].height)) {

				setDrawEntry(count, 11, i, coins[i].getPosY());
				count++;
			}
		}

		if (companion.active) {
			setDrawEntry(count, 12, 0, companion.getY());
			count++;
		}

		frameCount = count;

		// Bubble sort, ascending by the bottom y. Lower objects paint later and appear in front.
		// The strict > keeps insertion order for equal keys.
		for (int i = count; --i >= 0;)
			for (int j = 0; j < i; j++) {
				if (drawOrder[j][0] == 0) {
					continue;
				}

				if (drawOrder[j][2] > drawOrder[j + 1][2]) {
					int[] temp = new int[3];
					temp[0] = drawOrder[j][0];
					temp[1] = drawOrder[j][1];
					temp[2] = drawOrder[j][2];
					drawOrder[j][0] = drawOrder[j + 1][0];
					drawOrder[j + 1][0] = temp[0];
					drawOrder[j][1] = drawOrder[j + 1][1];
					drawOrder[j + 1][1] = temp[1];
					drawOrder[j][2] = drawOrder[j + 1][2];
					drawOrder[j + 1][2] = temp[2];
				}
			}
	}

	void drawSortedEntries(Graphics graphics) {
		if (guardKey5 != Checksums.keys[5]) {
			return;
		}

		// The order is rebuilt on every paint, so frameCount always matches this frame.
		buildDrawOrder();
		int count = 0;

		for (; count < frameCount; count++) {
			switch (drawOrder[count][0]) {
			case 1:
				player.draw(graphics);
				break;
			case 2:
				if (heroes[drawOrder[count][1]].kind == 0) {
					continue;
				}
				heroes[drawOrder[count][1]].paint(graphics);
				break;
			case 3: // 敌人
				buildings[drawOrder[count][1]].drawEnemy(graphics);
				break;
			case 4:
				effectsB[drawOrder[count][1]].draw(graphics);
				break;
			case 5:
				// itemId must be at least 7 to index hiddenFlags.
				if (Enemy2.hiddenFlags[(effectsA[drawOrder[count][1]].itemId - 7)] != 0) {
					continue;
				}

				effectsA[drawOrder[count][1]].draw(graphics);
				break;

			case 11:
				coins[drawOrder[count][1]].draw(graphics);
				break;
			case 10:
				effectsB[drawOrder[count][1]].draw(graphics);
				break;

			case 9:
				effectsB[drawOrder[count][1]].draw(graphics);
				break;

			case 6:
				effectsB[drawOrder[count][1]].draw(graphics);
				break;

			case 12:

				companion.draw(graphics);
				break;

			}
		}
	}

	public void drawFlashEffect(Graphics graphics) {
		if (guardKey3 != Checksums.keys[3]) {
			return;
		}

		if (flashing) {
			int index = 0;
			// The flash lasts 110 painted frames, then clears itself.
			if (flashFrames++ < 110) {
				for (int y = 0; y < GameScreen.screenHeight; y += 65) {
					for (int x = 0; x < GameScreen.screenWidth; x += 65) {

						// >>> 1 makes the random value non-negative before %, giving sizes 6 to 10
						// and offsets 0 to 34 within each 65 px cell.
						int size = 6 + (GameScreen.random.nextInt() >>> 1) % 5;

						GameScreen.drawGradientBar(graphics, x + (GameScreen.random.nextInt() >>> 1) % 35,
								y + (GameScreen.random.nextInt() >>> 1) % 35, size);
					}
				}
			} else {
				flashing = false;
				flashFrames = 0;

				graphics.setColor(0xe7008b);
			}
		}

	}

	// Draws the current gameplay frame, world art and overlays.
	void paintFrame(Graphics graphics) {

		if (guardKey0 != Checksums.keys[0]) {
			return;
		}
		// 判断是哪个阶段并选择执行何种操作
		switch (phase) {
		case 4:
			if (GameScreen.threadState == 2) {
				drawGameMenu(graphics);
			}
			break;
		case 5:
		case 8:
			paintPlayer(graphics);
			break;
		case 7:

			drawMenuOverlay(graphics);
			break;
		case 10:
			paintMenu(graphics);
			break;
		default:
			try {
				if (GameScreen.threadState == 2) {
					GameScreen.drawMap(graphics); // 绘制游戏界面

					if (boss.isActive()) {
						boss.draw(graphics);
					}

					// Paint order sets layering: map, boss, bullets, panels, enemies, depth-sorted
					// actors, then overlays and the status bar on top.
					for (int i = 0; i < bulletPool.length; i++) {
						if (!bulletPool[i].visible) {
							continue;
						}

						if (GameScreen.isOnScreen(GameScreen.toScreenX(bulletPool[i].getPosX()),
								GameScreen.toScreenY(bulletPool[i].getPosY()), bulletPool[i].width,
								bulletPool[i].height)) {
							bulletPool[i].draw(graphics);
						}
					}

					for (int i = 0; i < panelsB.length; i++) {
						if (panelsB[i].isActive()) {
							panelsB[i].draw(graphics);
						}
					}
					for (int i = 0; i < enemies.length; i++) {
						if (!enemies[i].visible) {
							continue;
						}

						if (GameScreen.isOnScreen(GameScreen.toScreenX(enemies[i].getPosX()),
								GameScreen.toScreenY(enemies[i].getPosY()), enemies[i].width, enemies[i].height)) {
							enemies[i].draw(graphics);
						}
					}

					drawSortedEntries(graphics);

					if (GameScreen.tileAttributes.length > 1) {
						drawTaskHitBoxes(graphics);
						this.renderer.drawPendingTiles(graphics);
					}

					for (int i = 0; i < dialogBoxes.length; i++) {
						if (dialogBoxes[i].isActive()) {
							dialogBoxes[i].draw(graphics);
						}
					}

					if (flagD) {
						paintMinimap(graphics);
					}

					if (flagJ) {
						paintScrollingImage(graphics, GameScreen.effectFrame);
					}
					if (!flagC) {
						int x = GameScreen.screenHeight - 92;

						drawRoundedBox(graphics, 38, x, 155, GameScreen.scrollOffset, colorsB);
					}

					if (paused || paused2) {
						paintSelection(graphics);
						// Cleared while paused so the rounded box shows again on the next unpaused
						// frame.
						flagC = false;
					} else {
						if (phase != 0 && phase != 3) {
							paintBottomBar(graphics); // 绘制状态栏
							cameraTop = 0;
						} else {
							// Zeroed every frame in phase 3, so the bars below are drawn with zero
							// height there.
							if (phase == 3) {
								cameraTop = 0;
							}

							graphics.setColor(0, 0, 0);
							graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
							drawFlashEffect(graphics);

							graphics.setColor(0, 0, 0);

							graphics.fillRect(0, 0, GameScreen.screenWidth, cameraTop);

							graphics.fillRect(0, GameScreen.screenHeight - cameraTop, GameScreen.screenWidth,
									cameraTop);

							graphics.setColor((Math.abs(random.nextInt()) % 255),
									(Math.abs(random.nextInt()) % 255), (Math.abs(random.nextInt()) % 156));
							graphics.setClip(0, GameScreen.screenHeight - 33, GameScreen.screenWidth, 33);

							graphics.drawString(GameScreen.uiTexts[73], GameScreen.screenWidth >> 1,
									GameScreen.screenHeight - 20, 17);

							// The letterbox bars move 3 px per frame toward 30 to 35.
							if ((cameraTop > 35) || (cameraTop < 30)) {
								if (cameraTop > 35) {
									cameraTop -= 3;
								}

								if (cameraTop < 30) {
									cameraTop += 3;
								}
							} else {
								// Once the bars settle, the frame ends here, and GameScreen.tick
								// does not advance.
								return;
							}
						}
					}

					GameScreen.tick++;

				}
			} catch (Exception ex) {
				System.out.println(" draw world err : " + ex);
			}

			break;
		}

	}

	/**
	 * colors needs at least 4 entries. Four fills, each inset 1 px, draw a 3 px layered border
	 * around the inner area.
	 */
	void drawRoundedBox(Graphics graphics, int x, int y, int width, int height, int[] colors) {
		if (guardKey3 != Checksums.keys[3]) {
			return;
		}

		graphics.setClip(x - 3, y - 3, width + 6, height + 6);

		graphics.setColor(colors[0]);
		graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 8, 8);

		graphics.setColor(colors[1]);
		graphics.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 8, 8);

		graphics.setColor(colors[2]);
		graphics.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 8, 8);

		graphics.setColor(colors[3]);
		graphics.fillRoundRect(x, y, width, height, 8, 8);

	}

}
