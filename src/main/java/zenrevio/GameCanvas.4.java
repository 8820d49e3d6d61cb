package zenrevio;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Checksums;

/**
 * Full-screen canvas that draws the menu pages and routes key input; each entry point does nothing
 * when its check value differs from the matching Checksums.values entry.
 */
public class GameCanvas extends FullCanvas implements Runnable {
	static byte currentScene;
	static int cnt;
	static int frameDivisor;
	static int cursorFrame;
	static boolean inputEnabled;
	static boolean modalActive;
	static boolean promptActive;
	static final Actor[] actors;
	GameState gameState = new GameState(this);
	GameScreen screen = new GameScreen(this);
	static final byte[] anim1;
	static byte[] tileBuf;
	static byte[] tileBuf2;
	static byte ltime;
	/**
	 * Same value as the menuPage case in paintIntro that draws the slot grid.
	 */
	static final byte SLOT_PAGE = 7;
	static byte menuPage;
	static byte error;
	static byte bkg_wp;
	static int xPos;
	static int pageIndex;
	static int timer;
	static boolean active;
	static boolean scrollDone;

	String[] menuLabels = { "新的旅途", "旧的回忆", "游戏设置", "游戏帮助", "关于信息",
			"结束游戏" };
	int subState;

	// Compared against Checksums.values; on a mismatch drawing and input are skipped.
	public static int check0 = 64257;
	public static int check1 = 22385;
	public static int check2 = 56730;
	public static int check3 = 13331;
	public static int check4 = 35468;

	void drawMenu(Graphics g) {
		if (check2 != Checksums.values[2]) {
			return;
		}
		try {
			g.setClip(0, 0, GameScreen.screenW, GameScreen.screenH);
			g.drawImage(GameScreen.spriteImgs[2], 36, 16, 20);
			screen.drawMirroredImage(g, 0, 0, 86, 239, 120, 16, GameScreen.spriteImgs[2]);

			// cnt runs 0..3*frameDivisor, so cnt*2/frameDivisor stays within 0..6 and the +1 read
			// reaches anim1[7]; anim1 needs at least 8 entries and frameDivisor must not be zero.
			cnt = (cnt == 3 * frameDivisor) ? 0 : cnt + 1;
			// anim1 is read as an (x, width) pair; the y offset 128 - w/2 - 60 + 36 = 104 - w/2
			// centres each frame on 104, e.g. w=20 gives 94.
			screen.drawClippedImage(g, anim1[cnt * 2 / frameDivisor], 0,
					anim1[cnt * 2 / frameDivisor + 1], 13, 128
							- anim1[cnt * 2 / frameDivisor + 1] / 2 - 60 + 36, 18,
					GameScreen.mainMenuImgs[4]);
			screen.drawNumber(g, gameState.camX, 116, 21, 5, 7, GameScreen.spriteImgs[0]);
		} catch (Exception e) {
			System.out.println("drawMenu err :" + e);
		}
	}

	void drawSlots(Graphics g) {
		if (check0 != Checksums.values[0]) {
			return;
		}
		drawMenu(g);
		for (int i = 0; i < GameState.cells.length; i++) {

			// A -1 in a cell's first entry marks it empty, so it gets neither highlight nor icon.
			if (GameState.cells[i][0] == -1)
				continue;

			// Only slots 5..9 are matched against cells; a match tints that cell before its icon
			// is drawn over it.
			for (int j = 5; j < 10; j++) {

				if (GameState.slots[j] == -1)
					continue;

				if (GameState.slots[j] == i) {
					// Six cells per row at a 27 px pitch: cell 7 is column 1, row 1, so x = 68, y
					// = 64.
					g.setClip((i % 6 * 27) + 41, (i / 6 * 27) + 41 - 4, 24, 24);
					g.setColor(0xceff);
					g.fillRect((i % 6 * 27) + 41, (i / 6 * 27) + 41 - 4, 24, 24);
				}
			}
			screen.drawTiledImageClipped(g, (i % 6 * 27) + 41,
					(i / 6 * 26) + 38, 24, 24, GameState.cells[i][2] - 1, GameScreen.spriteImgs[1]);
		}
	}

	static Font font;

	void paintIntro(Graphics g) {
		if (check4 != Checksums.values[4]) {
			return;
		}
		// progress marker reported by the error message below
		int x = 0;
		drawBackground(g);
		g.setClip(0, 0, GameScreen.screenW, GameScreen.screenH);
		try {

			switch (menuPage) {

			case 1:
				for (int i = 0; i < MItem.length; i++) {
					if (GameScreen.selectedIndex == i) {
						// ltime cycles 0,1,2 and is shared by pages 1, 3 and 12, so the cursor
						// animation continues across page changes.
						ltime = (byte) ((ltime >= 2) ? 0
								: ltime + 1);
						screen
								.drawTiledImageClipped(g, 58,
										(i * 22) - 4 + 60 + 22, 15, 15, ltime,
										GameScreen.mainMenuImgs[2]);
					}
					g.setClip(0, 0, 240, 320);
					screen.drawOutlinedText(g, GameScreen.uiTexts[MItem[i]], 75, 57 + i
							* 22 + 21, 20, 0xfccf44, 0x441100);
				}
				screen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenH - 35, 20,
						0xfccf44, 0x441100);
				screen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenW - 15,
						GameScreen.screenH - 35, 24, 0xfccf44, 0x441100);
				break;

			case 2:
				g.drawImage(GameScreen.spriteImgs[0], 35, 20, 20);
				screen.drawMirroredImage(g, 0, 0, 101, 25, 106, 20, GameScreen.spriteImgs[0]);
				g.setClip(0, 0, GameScreen.screenW, GameScreen.screenH);
				g.drawImage(GameScreen.spriteImgs[1], 35, 45, 20);
				screen.drawMirroredImage(g, 0, 0, 32, 63, 67, 45, GameScreen.spriteImgs[1]);
				g.setClip(0, 0, 240, 320);

				int selected = findSelectedMenu();
				if (selected != -1) {
					// Drawing this page also advances flags; the second test runs after the first
					// and can override its choice of selected.
					if (GameState.flags[0] >= 1 && GameState.flags[1] == 1) {
						GameState.flags[0] = 2;
						selected = 1;
					}
					if (GameState.flags[1] == 2 && GameState.flags[2] == 0) {
						GameState.flags[2] = 1;
						selected = 2;
					}
					drawInfo(g, selected);
					if (selected == 17) {
						g.drawImage(GameScreen.infoImgs[2], 39, 50, 20);
					} else if (selected == 1) {
						g.drawImage(GameScreen.infoImgs[1], 39, 50, 20);
					} else {
						g.drawImage(GameScreen.infoImgs[selected], 39, 50, 20);
					}
					if (Enemy.killCount != 0) {
						String s = GameScreen.uiTexts[55] + Enemy.killCount;
						screen.drawWrappedText(g, s, 20, 155, 20, 0xfccf44,
								0x441100, GameScreen.screenW - 40);
					}
				} else if (GameState.flags[2] == 2 && GameState.flags[3] == 0) {
					g.drawImage(GameScreen.infoImgs[2], 39, 50, 20);
					drawInfo(g, 2);
				} else if (GameState.flags[3] == 2 && GameState.flags[4] == 0) {
					g.drawImage(GameScreen.infoImgs[2], 39, 50, 20);
					drawInfo(g, 16);
				} else if (GameState.flags[5] == 2 && GameState.flags[6] == 0) {
					g.drawImage(GameScreen.infoImgs[2], 39, 50, 20);
					drawInfo(g, 15);
				} else if (GameState.flags[6] == 2 && GameState.itemFlags[2] == 0) {
					g.drawImage(GameScreen.infoImgs[11], 39, 50, 20);
					drawInfo(g, 14);
				} else if (GameState.flags[7] == 0 && GameState.itemFlags[2] == 1) {
					g.drawImage(GameScreen.infoImgs[2], 39, 50, 20);
					drawInfo(g, 13);
				} else if (GameState.flags[7] == 2 && GameState.flags[8] == 0) {
					g.drawImage(GameScreen.infoImgs[7], 39, 50, 20);
					drawInfo(g, 7);
				} else if (GameState.flags[8] == 2 && GameState.flags[9] == 0) {
					g.drawImage(GameScreen.infoImgs[8], 39, 50, 20);
					drawInfo(g, 8);
				} else if (GameState.itemFlags[3] == 1 && GameState.flags[10] == 0) {
					g.drawImage(GameScreen.infoImgs[7], 39, 50, 20);
					drawInfo(g, 12);
				} else if (GameState.flags[10] == 2 && GameState.flags[11] == 0) {
					g.drawImage(GameScreen.infoImgs[0], 39, 50, 20);
					drawInfo(g, 10);
				} else if (GameState.flags[3] == 2 && GameState.flags[4] == 0) {
					screen.drawWrappedText(g, GameScreen.uiTexts[72], 20, 60, 20,
							0xfccf44, 0x441100, GameScreen.screenW - 40);
				} else {
					screen.drawWrappedText(g, GameScreen.uiTexts[0], 20, 60, 20,
							0xfccf44, 0x441100, GameScreen.screenW - 40);
				}
				screen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenW - 60,
						GameScreen.screenH - 35, 20, 0xfccf44, 0x441100);
				screen.drawOutlinedText(g, GameScreen.uiTexts[70], 60, GameScreen.screenH - 35, 24,
						0xfccf44, 0x441100);
				break;

			case 3:
				for (int i = 0; i < MItem2.length; i++) {

					if (GameScreen.selectedIndex == i) {
						ltime = (byte) ((ltime >= 2) ? 0
								: ltime + 1);
						screen.drawTiledImageClipped(g, 68, (i * 22) - 2 + 64
								+ 31, 15, 15, ltime, GameScreen.mainMenuImgs[2]);
					}
					g.setClip(0, 0, 240, 320);
					screen.drawOutlinedText(g, GameScreen.uiTexts[MItem2[i]], 85, i * 22
							+ 60 + 32, 20, 0xfccf44, 0x441100);
				}
				screen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenH - 35, 20,
						0xfccf44, 0x441100);
				screen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenW - 15,
						GameScreen.screenH - 35, 24, 0xfccf44, 0x441100);
				break;

			case 7:

				// ptx must index a valid cells row before any error case runs.
				int cell = GameState.cells[ptx][0];
				drawSlots(g);
				g.setClip(0, 0, GameScreen.screenW, GameScreen.screenH);
				switch (error) {

				case 6:

					screen.drawPanel(g, 0, GameScreen.screenH - 40, GameScreen.screenW, 30, 0xd8f0f8);

					screen.drawDialogText(g, GameScreen.uiTexts[14]);

					break;

				case 4:
					short tile = GameScreen.itemTable[cell][0];

					for (int i = 0; i < 3; i++) {

						int select;

						// Only tiles in this player's block of four, e.g. 44..47 when playerMode
						// is 1, enable the first button; otherwise it is drawn with frame 8 and
						// the selection moves to index 1.
						if (tile >= 40 && tile <= 70 && i == 0) {
							if (tile >= 40 + (playerMode * 4)
									&& tile <= 43 + (playerMode * 4)) {

								// The highlighted button uses frame i+2 (i+3 below) and the others
								// i+8 (i+9), so the sheet holds bright and dim frames six apart.
								select = (i == pageIndex) ? i + 2 : i + 8;

							} else {

								if (pageIndex == 0) {
									pageIndex = 1;
									GameScreen.selectedIndex = 1;
								}

								select = 8;
							}
						} else {
							// Tiles 25, 26 and 80 also keep the selection off the first button.
							if ((pageIndex == 0)
									&& (tile == 25 || tile == 26 || tile == 80)) {
								pageIndex = 1;
								GameScreen.selectedIndex = 1;
							}

							select = (i == pageIndex) ? i + 3 : i + 9;
						}

						screen.drawTiledImageClipped(g, 22 + (i * 40)
								+ 35, 274, 27, 13, select, GameScreen.mainMenuImgs[3]);
					}

					break;

				case 5:

					if (cell != -1) {

						String message = GameScreen.dialogLines[GameState.cells[ptx][3]];

						// Enough copies to cover the width at 15 px per character, plus two: a
						// 4-character message is 60 px, giving 240/60+2 = 6 on a 240 px screen. An
						// empty message divides by zero and the outer catch ends the frame.
						int count = (GameScreen.screenW / (message.length() * 15)) + 2;

						// The marquee moves 3 px per frame and wraps to 0 once it has scrolled one
						// message width.
						xPos += 3;

						g.setClip(15, GameScreen.screenH - 45, GameScreen.screenW - 35, 35);
						g.setColor(0xffffff);

						for (int i = 0; i < count; i++) {
							g.setColor(0xfccf44);
							g.drawString(message,
									(i * (message.length() * 15))
											- (xPos / 1), 275, 20);
							if (xPos >= (message.length() * 15)) {
								xPos = 0;
								g.setColor(0xfccf44);
								g
										.drawString(message, (i
												* (message.length() * 15)) - (xPos),
												275, 20);
							}
						}

					}

					// cursorFrame cycles 0..3 on the grid cursor, placed with the same 27 px pitch
					// as the cells.
					cursorFrame = (cursorFrame == 3) ? 0 : cursorFrame + 1;
					screen.drawTiledImageClipped(g, 26 + 15 + ((ptx % 6) * 27),
							38 + ((ptx / 6) * 27), 24, 24, cursorFrame, GameScreen.mainMenuImgs[1]);
					break;

				default:
					break;
				}
				break;

			case 8:
				screen.drawPanel(g, 0, 0, GameScreen.screenW, GameScreen.screenH, 0xd8f0f8);
				drawingState = GameScreen
						.drawParagraph(g, error2, sb, GameScreen.selectedIndex);
				if (drawingState) {
					screen.drawPointer(g, (GameScreen.screenW / 2) - 5, GameScreen.screenH - 8,
							0x5070);
					// bkg_wp cycles 0..5 only while drawParagraph reports more text.
					bkg_wp = (bkg_wp != 5) ? ++bkg_wp : 0;
				} else {
					screen.drawShadowText(g, GameScreen.uiTexts[9], GameScreen.screenW - 50,
							GameScreen.screenH - 30, 20, GameScreen.textColor,
							GameScreen.textShadowColor);
				}

				break;

			case 10:
				screen.drawOutlinedText(g, GameScreen.uiTexts[18], 118,
						(GameScreen.screenH >> 1) - 20, 17, 0xfccf44, 0x441100);
				break;

			case 12:
				for (int i = 0; i < MItem3.length; i++) {

					if (GameScreen.selectedIndex == i) {

						if (GameScreen.selectedIndex == i) {
							ltime = (byte) ((ltime >= 2) ? 0
									: ltime + 1);
							screen.drawTiledImageClipped(g, 64,
									(i * 22) - 2 + 64 + 31, 15, 15, ltime,
									GameScreen.mainMenuImgs[2]);
						}

					}
					g.setClip(0, 0, 240, 320);
					screen.drawOutlinedText(g, GameScreen.uiTexts[MItem3[i]], 80, i * 22
							+ 60 + 32, 20, 0xfccf44, 0x441100);
				}
				screen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenH - 35, 20,
						0xfccf44, 0x441100);
				screen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenW - 15,
						GameScreen.screenH - 35, 24, 0xfccf44, 0x441100);
				break;

			case 14:
				// x records how far this case got, so the error message shows where an exception
				// was thrown.
				x = 1;
				String[] sl = new String[7];
				x = 2;
				// helpLines holds four entries per player mode; the first of each group is shown
				// here.
				sl[0] = GameState.helpLines[playerMode * 4];
				sl[1] = "" + gameState.level;
				sl[2] = "" + gameState.hp + " / " + gameState.hpMax;
				sl[3] = "" + gameState.gold + " / " + gameState.goldMax;
				sl[4] = "" + gameState.ammo + " / " + gameState.ammoMax;
				sl[5] = "" + gameState.lives;
				sl[6] = "" + gameState.stageNum;
				x = 3;
				for (int i = 0; i < 7; i++) {
					screen.drawOutlinedText(g, GameScreen.uiTexts[58 + i], 62, i * 22
							+ 30, 20, 0xfccf44, 0x441100);
					screen
							.drawOutlinedText(g, sl[i], 170, i * 22 + 30, 24,
									0xfccf44, 0x441100);
				}
				x = 4;
				screen.drawOutlinedText(g, GameScreen.uiTexts[70], 15, GameScreen.screenH - 35, 20,
						0xfccf44, 0x441100);
				screen.drawOutlinedText(g, GameScreen.uiTexts[9], GameScreen.screenW - 15,
						GameScreen.screenH - 35, 24, 0xfccf44, 0x441100);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			System.out.println("drawgamemenu error " + e + " bug :" + x
					+ "  playerMode :" + playerMode);
		}
	}

	static final byte[] MItem;
	static final byte[] MItem2;
	static final byte[] MItem3;
	static boolean drawingState;
	static String sb;
	static final int[] error2;
	static int ptx;
	static int playerMode;

	/**
	 * infoTexts is laid out in blocks of 18: title at id, second text at 18+id, third at 36+id, so
	 * id must be 0..17.
	 */
	void drawInfo(Graphics g, int id) {
		if (check3 != Checksums.values[3]) {
			return;
		}
		String s2 = GameState.infoTexts[id];
		screen.drawOutlinedText(g, s2, (GameScreen.screenW >> 1), 22, 17, 0xfccf44, 0x441100);

		s2 = GameScreen.uiTexts[54];
		screen.drawWrappedText(g, s2, 102, 50, 20, 0xfccf44, 0x441100, GameScreen.screenW
				- 40);

		s2 = GameState.infoTexts[18 + id];
		screen.drawWrappedText(g, s2, 102, 72, 20, 0xfccf44, 0x441100,
				GameScreen.screenW - 120);

		screen.drawOutlinedText(g, GameScreen.uiTexts[52], (GameScreen.screenW >> 1), 115, 17, 0xfccf44, 0x441100);

		s2 = GameState.infoTexts[36 + id];
		screen.drawWrappedText(g, s2, 20, 130, 20, 0xfccf44, 0x441100, GameScreen.screenW
				- 40);
	}

	/**
	 * Returns the first flag equal to 1, or -1 if none; a check mismatch returns 0, which callers
	 * cannot tell apart from flag 0.
	 */
	static int findSelectedMenu() {
		if (check1 != Checksums.values[1]) {
			return 0;
		}
		for (int i = 0; i < GameState.flags.length; i++)
			if (GameState.flags[i] == 1)
				return i;
		return -1;
	}

	static int dt;

	/**
	 * Scene 0 ignores i and uses GameState.defaultIndex.
	 */
	int resolveIndex(int i) {
		if (check0 != Checksums.values[0]) {
			return 0;
		}

		switch (currentScene) {
		case 0:
			return GameState.defaultIndex;

		default:
			return i;
		}
	}

	/**
	 * Clears progress for a new game; cells rows 0 and 1 and slot 0 are kept.
	 */
	void resetGame() {
		if (check1 != Checksums.values[1]) {
			return;
		}
		resetGame4();

		dt = 160;

		GameScreen.skillImage = null;

		for (int i = 2; i < GameState.cells.length; i++) {
			for (int j = 0; j < GameState.cells[i].length; j++) {
				GameState.cells[i][j] = -1;
			}
		}

		for (int i = 1; i < GameState.slots.length; i++) {
			GameState.slots[i] = -1;
		}

		gameState.initRoutes();
		gameState.clearNodes();

		for (int i = 0; i < GameState.flags.length; i++) {
			GameState.flags[i] = 0;
		}

		for (int i = 0; i < GameState.itemFlags.length; i++) {
			GameState.itemFlags[i] = 0;
		}

		for (int i = 0; i < GameState.stageCounts.length; i++) {
			GameState.stageCounts[i] = 0;
		}

		for (int i = 0; i < Enemy2.timers.length; i++) {
			Enemy2.timers[i] = 0;
		}

		for (int i = 0; i < Enemy2.hits.length; i++) {
			Enemy2.hits[i] = 0;
		}

		for (int i = 0; i < tileBuf.length; i++) {
			tileBuf[i] = 0;
		}

		for (int i = 0; i < tileBuf2.length; i++) {
			tileBuf2[i] = 0;
		}

		// References are dropped before System.gc() so the images can be collected.
		for (int i = 0; i < GameScreen.actorImages.length; i++) {
			GameScreen.actorImages[i] = null;

		}

		GameScreen.skillImage = null;

		System.gc();

		Enemy.killCount = 0;

		playerMode = 0;
	}

	/**
	 * While a modal or prompt is active, keys go only to handleOverlayKey.
	 */
	void handleKey(int keyCode, int gameAction) {
		if (check1 != Checksums.values[1]) {
			return;
		}
		if (!modalActive && !promptActive) {

			// Each key press shifts xScroll by 5 until it goes below zero, then scrolling stops
			// for good.
			if (!scrollDone) {
				GameScreen.xScroll = GameScreen.xScroll < 0 ? GameScreen.xScroll
						: GameScreen.xScroll - 5;
				if (GameScreen.xScroll < 0)
					scrollDone = true;
			}

			// Scenes 0, 3 and 10 respond only to action 35; other scenes map -6 to phase 4 and 35
			// to a quit request, passing the rest on only while inputEnabled is set.
			if ((currentScene != 0) && (currentScene != 3)
					&& (currentScene != 10)) {
				switch (gameAction) {

				case -6:
					setPhase((byte) 4);
					break;

				case 35:
					GameState.quitRequested = true;
					break;

				default:
					if (inputEnabled) {
						gameState.onKey(keyCode, gameAction);
					}
					break;
				}
			} else if (gameAction == 35) {
				// Everything is released before either branch loads a stage or moves to the start
				// position.
				releaseAll();
				if (GameState.defaultIndex == 1) {
					resetCanvases();

					loadStage(0);
				} else {
					GameScreen.sceneId = 35;
					gameState.moveTo(125, 266);
					gameState.setState((byte) 1);
					enterState((byte) 2);
				}
			}

		} else {
			handleOverlayKey(gameAction);
		}
	}

}
