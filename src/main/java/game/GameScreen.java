/*
 * Runs the whole game on one background thread that the constructor starts, while paint draws
 * whatever screen that thread's state selects. The thread loads images, then polls mu's key flags
 * through a language-choice loop, an intro countdown, and a menu loop and a play loop nested
 * inside runGame, repainting and sleeping 50 ms each pass. Shared fields such as iMenu, runMenu,
 * playGame, bChooseLang and iShowIntroscreen pick what paint draws. Key events go straight to mu,
 * and both threads read and clear its flags. Progress, the music setting and hiscores go through
 * rs, which run creates only after the language is chosen.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

class GameScreen extends FullCanvas implements Runnable {

    /**
     * Must equal the six entries of langs in run; flags.png holds two frames per language, even
     * for the highlighted row and odd for the plain one.
     */
    private static final int LANG_COUNT = 6;

    /**
     * Start value of the intro countdown: paint draws the splash image when iShowIntroscreen still
     * equals this, and the intro image when it reaches zero.
     */
    private static final int INTRO_FRAMES = 8;

	private static final int SCREEN_WIDTH = 176;
	private static final int SCREEN_HEIGHT = 208;
	private static final int SCROLLER_STEP = 22;

	MultiOutPut mu = null;
	game_2 midlet;
	boolean playGame = false;
	boolean runGame = true;
	boolean draw;
	Scroller sc = null;
	Image2 I2Menu, I2EndScreen, I2Flags, I2Choose;
	Image2[] I2Ship;
	Image2 I2Menu2;
	Image2 I2MenuLogo = null;
	boolean bChooseLang = true;
	Keyboard keyboard = null;
	int iMenu;
	boolean runMenu = true;
	Play play = null;
	int frames = 0;
	int iShowIntroscreen = INTRO_FRAMES;
	int iShipNr = 0;
	Record rs;
	/**
	 * Ship position in fixed point with six fractional bits, so pixel = value >> 6; for example 88
	 * << 6 = 5632 is x 88.
	 */
	int iShipXFIX, iShipYFIX;
	/**
	 * Per-step ship velocity in the same fixed point; iShipMoveD is its change per step, and
	 * bShipEnter marks the slide-in phase as opposed to the slide-out.
	 */
	int iShipMove = 0;
	int iShipMoveD;
	boolean bShipMove, bShipEnter;
	String sPilot;
	String[] sPilotName = { "Pishel", "Koutin", "Garsiny" };
	int iStartLevel;
	boolean bTutorial = false;
	boolean bDrawLoading = false;
	/**
	 * Unlocked level count per ship, indexed by iShipNr, clamped to at most 4 when loaded.
	 */
	int[] iLevelsDone = new int[3];
	boolean bWonLastLevel = false;
	/**
	 * Inclusive range of text indices scrolled on the end screen, 40 lines; iEndTexty is the y of
	 * the first line.
	 */
	int iEndTextFirst = 265, iEndTextLast = 304;
	int iEndTexty = 0;
	int iChoosedLang;
	boolean bDrawing = false;
	boolean bRunning = false;
	/**
	 * Indices in mu.sTrad of the first two "ABCDEF" entries, -1 until setPilotName finds them.
	 */
	private int pilotSlotA = -1;
	private int pilotSlotB = -1;
	int iPaintLoadingBar = 0;

	//At start = Constructor
	public GameScreen(game_2 parent){
		midlet = parent;
		// All loading and game logic then run on this new thread, not on the caller's.
		new Thread(this).start();
	}
	
	/**
	 * Turns a finished level index into an unlock count by adding one, and stores it only if it
	 * raises the current ship's count: finishing level 2 with 1 stored saves 3, while replaying
	 * level 0 saves nothing. The iRec slot equals iShipNr, matching the loadInt(0..2) calls in
	 * run.
	 */
	public void checklevelsdone(int i) {
		i++;
		if (i > iLevelsDone[iShipNr]) {
			iLevelsDone[iShipNr] = i;
			rs.iRec[iShipNr] = iLevelsDone[iShipNr];
			rs.saveInfo();
		}
	}

	/**
	 * Raises bDrawLoading so paint draws only the bar, then waits 50 ms for that paint before
	 * lowering the flag; repaint is asynchronous, so a paint that comes after the wait skips the
	 * bar.
	 */
	public void drawLoading(int iPaintLoadingBar) {
		bDrawLoading = true;
		this.iPaintLoadingBar = iPaintLoadingBar;
		repaint();
		sleep(50);
		bDrawLoading = false;
	}

	protected void hideNotify() {
		System.gc();
		// Hiding the canvas ends the application rather than pausing it.
		midlet.destroyApp(false);
	}

	public void keyPressed(int key_num) {
		// Presses that arrive before run creates mu are dropped.
		if (mu != null)
			mu.keyPressed(key_num);
	}

	public void keyReleased(int key_num) {
		if (mu != null)
			mu.keyReleased(key_num);
	}

	public void paint(Graphics g) {

		// run's intro loop waits on this flag; the language, loading and intro branches clear it
		// before returning.
		bDrawing = true;

		if ((bChooseLang) && (I2Flags != null)) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			
			int y = 26;
			// Six rows, 26 pixels apart, starting at y 26.
			for (int i = 0; i < LANG_COUNT; i++) {
				if (iChoosedLang == i)
					I2Flags.drawFrame(g, 0, y, i * 2, 2);
				else
					I2Flags.drawFrame(g, 0, y, i * 2 + 1, 2);
				y += 26;
			}
			bDrawing = false;
			return;
		}
		if (bDrawLoading) {
			int y = 196;
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			
			// Scales the input so that 100 fills the 88-pixel outline: 50 gives 44 pixels and 100
			// gives 88.
			int x = iPaintLoadingBar * SCREEN_WIDTH / 200;
			g.setColor(189, 27, 27);
			g.fillRect(44, y, x, 9);
			g.setColor(0, 0, 0);
			g.drawRect(44, y, 88, 9);
			bDrawing = false;
			return;
		}

		if (iShowIntroscreen == INTRO_FRAMES) {
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Shift binds looser than minus, so x = (176 - dx) >> 1 centres the image. It is
			// loaded for this one paint and released right after.
			Image2 I2Pres = new Image2("/gfx/mediaplazza.png", 1, 1, true);
			I2Pres.draw(g, SCREEN_WIDTH - I2Pres.dx >> 1, SCREEN_HEIGHT
					- I2Pres.dy >> 1);
			I2Pres = null;
			System.gc();
		}
		// Each paint consumes one countdown step. The intro and corner images are drawn only on
		// the paint that reaches zero.
		if (iShowIntroscreen != 0) {
			iShowIntroscreen--;
			if (iShowIntroscreen == 0) {
				Image2 I2Intro = new Image2("/gfx/introscreen.png", 1, 1, true);
				if (I2Intro.loaded == true) {
					I2Intro.draw(g, 0, 0);

				}
				Image2 I2Presents = new Image2("/sfr.png", 1, 1, true);
				if (I2Presents.loaded == true) {
					I2Presents.draw(g, -1, -1, Graphics.BOTTOM | Graphics.RIGHT);
				}
				I2Presents = null;
				System.gc();
			}
			bDrawing = false;
			return;
		}
		if (!draw)
			return;
		if (runMenu) {
			if (I2Menu != null) {
				// The end screen draws its own background, so the menu image is skipped for it.
				if (iMenu != 40)
					I2Menu.draw(g, 0, 0);
				// Main menu: five items 30 pixels apart from y 68. Item 2, the music toggle, is
				// skipped when options are off, and the next item takes its row. A text index is
				// its base plus 6 when plain and plus 0 when highlighted, so item 0 uses 3 when
				// selected and 9 otherwise.
				if (iMenu <= 4) {
					I2MenuLogo.draw(g, 0, 13, 2);

					int y = 68;
					int Dy = 30;
					mu.setFont(1);
					for (int i = 0; i < 5; i++) {
						if (i == 2) {
							if (!mu.bUseOptions)
								i++;
						}
						int index = 6;
						if (i == iMenu)
							index = 0;

						if (i == 0)
							mu.print(g, 0, y, 3 + index, 2);
						if (i == 1)
							mu.print(g, 0, y, 4 + index, 2);
						if (i == 2) {
							if (mu.useMusic) {
								mu.print(g, 0, y, 7 + index, 2);
							} else {
								mu.print(g, 0, y, 8 + index, 2);
							}
						}
						if (i == 3)
							mu.print(g, 0, y, 5 + index, 2);
						if (i == 4)
							mu.print(g, 0, y, 6 + index, 2);
						y += Dy;
					}
				}
			}
			if (iMenu == 5) {
				mu.setFont(0);
				if (!bShipMove) {
					int xx = 147, xd = 18;
					I2Menu2.draw(g, 5, 138);
					mu.print(g, 1, -1, 0, Graphics.BOTTOM);
					mu.print(g, 1, -1, 2, Graphics.BOTTOM | Graphics.RIGHT);

					// Three lines of text per ship at y 147, 165 and 183, indices 21+3n to 23+3n;
					// run also stores 21+3n in sPilot.
					mu.print(g, 0, xx, 21 + iShipNr * 3, 2);
					mu.print(g, 0, xx + xd, 22 + iShipNr * 3, 2);
					mu.print(g, 0, xx + 2 * xd, 23 + iShipNr * 3, 2);
				}
				I2Ship[iShipNr].drawCentered(g, iShipXFIX >> 6,
						iShipYFIX >> 6);
				mu.print(g, 0, 20, 305, 2);
			}
			if (iMenu == 6) {
				I2MenuLogo.draw(g, 0, 13, 2);
				mu.setFont(0);
				mu.print(g, 1, -1, 0, Graphics.BOTTOM);
				mu.print(g, 1, -1, 2, Graphics.BOTTOM | Graphics.RIGHT);
				int y = 60;
				// Each row uses frame i, 26 pixels apart from y 60. Rows past the unlocked count
				// get the lock frame 5 and text 35. The selected row's x bobs: frames % 20 folds
				// into 0..10, so frames 13 gives 20-13 = 7.
				for (int i = 0; i < 5; i++) {
					mu.setFont(1);
					I2Choose.drawFrame(g, -2, y, i, Graphics.RIGHT);

					if (i > iLevelsDone[iShipNr]) {
						I2Choose.drawFrame(g, -2, y, 5, Graphics.RIGHT);
						mu.print(g, 4, y + 4, 35);
					} else {
						int C = 20;
						int ii = frames % C;
						if (ii >= C >> 1)
							ii = C - ii;
						if (iStartLevel != i)
							ii = 0;
						mu.print(g, 2 + ii, y + 4, 30 + i);
					}
					y += 26;
				}
				// Paint also consumes up/down here with the same wrapping as run's level loop.
				// Both lock mu, and whichever takes the lock first clears the flag, so each press
				// moves the selection once.
				synchronized (mu) {
					if (mu.up || mu.key_num[2]) {
						mu.key_num[2] = false;
						mu.up = false;
						iStartLevel--;
						if (iStartLevel < 0)
							iStartLevel = iLevelsDone[iShipNr];
					}
					if (mu.down || mu.key_num[8]) {
						mu.key_num[8] = false;
						mu.down = false;
						iStartLevel++;
						if (iStartLevel > iLevelsDone[iShipNr])
							iStartLevel = 0;
					}
				}
			}
			if (iMenu == 20) { // ranking
				I2MenuLogo.draw(g, 0, 13, 2);
				mu.setFont(0);
				int yy = 65;
				int yd = mu.iCharSizeY[0] + 3;
				// Entry i is drawn at row NOFHISCORES-1-i, so entry 0 ends up at the bottom.
				int hsc = rs.NOFHISCORES - 1;
				for (int i = 0; i < rs.NOFHISCORES; i++) {
					mu.printString(g, 1, yy + hsc * yd, rs.getHiscorePseudo(i));
					mu.printValue(g, -1, yy + hsc * yd, rs.getHiscoreScore(i), Graphics.RIGHT);
					hsc--;
				}

				mu.setFont(1);
				mu.print(g, 1, -1, 53, Graphics.BOTTOM);
			}
			if (iMenu == 30) { // new ranking keyboard
				I2MenuLogo.draw(g, 0, 13, 2);
				mu.setFont(1);
				if (keyboard != null) {
					keyboard.paint(g);
				}
			}
			if (iMenu >= 21 && iMenu <= 24) { // text pages, four lines each
				I2MenuLogo.draw(g, 0, 13, 2);
				mu.setFont(0);
				// Pages 21 to 24 show four consecutive text entries from 37 + 4×page offset, so
				// page 23 shows 45 to 48. The first line sits two lines above y 104.
				int j = (iMenu - 21) * 4 + 37;
				int ylimit = 104 - (mu.iCharSizeY[0] << 1);
				for (int i = 0; i < 4; i++) {
					mu.print(g, 0, ylimit, j + i, 2);
					ylimit += mu.iCharSizeY[0];
				}
			}
			if (iMenu == 40) { // the-end
				// While bWonLastLevel is still set, run has not yet reset iEndTexty, so nothing is
				// drawn.
				if (!bWonLastLevel) {
					mu.setFont(0);
					// Credits rise 2 pixels per paint. Once iEndTexty is above minus the full
					// 40-line height, the image is released and the menu returns to item 0. Only
					// lines overlapping the screen are printed.
					int step = mu.iCharSizeY[mu.iActualFont];
					if (iEndTexty < -(iEndTextLast - iEndTextFirst + 1)
							* step) {
						I2EndScreen.deLoad();
						iMenu = 0;
						return;
					} else
						I2EndScreen.draw(g, 0, 0);
					int yy = iEndTexty;
					for (int i = iEndTextFirst; i <= iEndTextLast; i++) {
						if (yy > -step && yy < SCREEN_HEIGHT) {
							mu.print(g, 0, yy, i, 2);
						}
						yy = yy + step;
					}
					iEndTexty -= 2;
				}
			}
		}
		if (playGame) {
			if (play != null)
				play.paint(g);
		}

		bDrawing = false;
		// Counts paints and drives the bobbing level text.
		frames++;
	}

	public void run() {

		I2Ship = new Image2[3];
		I2Ship[0] = new Image2("/gfx/avion0.png", 1, 1, false);
		I2Ship[1] = new Image2("/gfx/avion1.png", 1, 1, false);
		I2Ship[2] = new Image2("/gfx/avion2.png", 1, 1, false);

		I2Choose = new Image2("/gfx/choose.png", 6, 1, true);
		I2Menu = new Image2("/gfx/menuscreen.png", 1, 1, true);
		I2Menu2 = new Image2("/gfx/menuscreen_cadre.png", 1, 1, true);
		I2MenuLogo = new Image2("/gfx/logo.png", 1, 1, true);
		I2EndScreen = new Image2("/gfx/the-end.png", 1, 1, false);
		I2Flags = new Image2("/gfx/flags.png", 2, LANG_COUNT, false);

		iMenu = 0;
		// Any key pressed before mu exists is ignored.
		sleep(400);
		mu = new MultiOutPut(SCREEN_WIDTH, SCREEN_HEIGHT, 2);

		sleep(200);

		// Up and down wrap through the six languages; key 5 or menu_left confirms the choice.
		while (bChooseLang) {
			if (mu.key_num[2] || mu.up) {
				mu.resetKeys();
				iChoosedLang--;
				if (iChoosedLang < 0)
					iChoosedLang = LANG_COUNT - 1;
			}
			if (mu.key_num[8] || mu.down) {
				mu.resetKeys();
				iChoosedLang++;
				if (iChoosedLang > LANG_COUNT - 1)
					iChoosedLang = 0;
			}

			if (mu.key_num[5] || mu.menu_left) {
				mu.resetKeys();
				bChooseLang = false;
			}

			bRunning = false;
			repaint();
			bRunning = true;
			sleep(50);
		}
		// Clearing I2Flags also makes paint stop drawing the language screen.
		I2Flags = null;
		// Waits until paint clears bDrawing, so each pass uses up exactly one countdown step,
		// eight paints in all.
		while (iShowIntroscreen != 0) {
			bRunning = false;
			repaint();
			while (bDrawing) {
			}
			bRunning = true;
			sleep(50);
		}

		// Order must match the flag rows, because the chosen row indexes this array.
		String[] langs = { "fr", "de", "en", "es", "it", "pt" };
		mu.loadTradManually(langs[iChoosedLang]);

		// LOADING FILES
		mu.loadMidiWaveFile("/level/0.mid", true, false, 0);

		// Only level 1 music is loaded, into slot 1; slot 0 holds the menu tune started below.
		for (int i = 1; i <= 1; i++) {
			mu.loadMidiWaveFile("/level/" + i + ".mid", true, true, i);
		}

		rs = new Record();
		// Record slot 3 holds 1 when music is off. Slot 4 holds 7734 once the tutorial has been
		// cleared. Slots 0 to 2 hold unlock counts per ship.
		if (rs.loadInt(3) == 1)
			mu.useMusic = false;
		else
			mu.useMusic = true;

		if (rs.loadInt(4) == 7734)
			bTutorial = false;
		else
			bTutorial = true;

		iLevelsDone[0] = rs.loadInt(0);
		iLevelsDone[1] = rs.loadInt(1);
		iLevelsDone[2] = rs.loadInt(2);
		if (iLevelsDone[0] > 4)
			iLevelsDone[0] = 4;
		if (iLevelsDone[1] > 4)
			iLevelsDone[1] = 4;
		if (iLevelsDone[2] > 4)
			iLevelsDone[2] = 4;
		// Menu and game painting start only after all setup is done.
		draw = true;

		sc = new Scroller(SCREEN_WIDTH, SCREEN_HEIGHT, SCROLLER_STEP, this);
		int score = 0;
		mu.startMusic(0);

		try {
			while (runGame) {
				while (runMenu) {
					// Navigation wraps over 0 to 4 and skips 2 in both directions when options are
					// off, so down from 1 goes to 3.
					if (iMenu <= 4) {
						if (mu.key_num[2] || mu.up) {
							mu.resetKeys();
							iMenu--;
							if (iMenu == 2) {
								if (!mu.bUseOptions)
									iMenu--;
							}
							if (iMenu < 0)
								iMenu = 4;
						}
						if (mu.key_num[8] || mu.down) {
							mu.resetKeys();
							iMenu++;
							if (iMenu == 2) {
								if (!mu.bUseOptions)
									iMenu++;
							}
							if (iMenu > 4)
								iMenu = 0;
						}
						if (mu.menu_left || mu.key_num[5]) {
							mu.menu_left = false;
							mu.key_num[5] = false;

							// The checks run in sequence on the updated iMenu, but the new values
							// 5, 20 and 21 match no later test, so only one action fires. Item 4
							// ends both loops.
							if (iMenu == 0) {
								bShipMove = false;
								iShipXFIX = (SCREEN_WIDTH >> 1) << 6;
								iShipYFIX = (104) << 6;
								iMenu = 5;
							}
							if (iMenu == 1)
								iMenu = 20;
							if (iMenu == 2) {
								mu.useMusic = !mu.useMusic;

								if (mu.useMusic)
									rs.iRec[3] = 0;
								else
									rs.iRec[3] = 1;
								rs.saveInfo();
								if (!mu.useMusic)
									mu.stopMusic();
								else
									mu.startMusic(0);
							}
							if (iMenu == 3)
								iMenu = 21;
							if (iMenu == 4) {
								runMenu = false;
								runGame = false;
							}

						}

						// Releases menu images and starts level 5 directly with the current ship;
						// the tutorial flag is not copied here.
						if (mu.bCheatCode) {
							runMenu = false;
							I2Menu.deLoad();
							I2Menu2.deLoad();
							I2MenuLogo.deLoad();
							I2EndScreen.deLoad();
							I2Ship[0].deLoad();
							I2Ship[1].deLoad();
							I2Ship[2].deLoad();
							I2Choose.deLoad();

							setPilotName(sPilotName[iShipNr]);
							play = new Play(SCREEN_WIDTH, SCREEN_HEIGHT, mu, this,
									sc);
							play.loadShip(iShipNr);
							play.load(5);
							play.resetScoreEtc();
							playGame = true;
						}

					}//menu main screen
					
					// A left press starts the velocity at +300 with step -110, so the ship first
					// drifts right and then speeds left (300, 190, 80, -30, ...). Once its right
					// edge is off-screen, the next ship (2 wraps to 0) is placed past the right
					// edge. It then slides in while velocity changes by 2/3 of the step each pass,
					// until its next position would pass the centre, where it snaps to x 88. Right
					// presses mirror this with the previous ship.
					if (iMenu == 5) { // choix du vaisseau
						if (bShipMove) {
							iShipXFIX += iShipMove;
							if (bShipEnter)
								iShipMove -= (iShipMoveD << 1) / 3;
							else
								iShipMove += iShipMoveD;

							if (bShipEnter) {
								if (iShipMoveD < 0) {
									if (((iShipXFIX + iShipMove) >> 6) < (SCREEN_WIDTH >> 1)) {
										iShipXFIX = (SCREEN_WIDTH >> 1) << 6;
										bShipMove = false;
									}

								} else {
									if (((iShipXFIX + iShipMove) >> 6) > (SCREEN_WIDTH >> 1)) {
										iShipXFIX = (SCREEN_WIDTH >> 1) << 6;
										bShipMove = false;
									}
								}

							} else {
								if (iShipMoveD < 0) {
									if (((iShipXFIX >> 6) + I2Ship[iShipNr].dx) < 0) {
										bShipEnter = true;
										iShipNr++;
										if (iShipNr == 3)
											iShipNr = 0;
										if (!I2Ship[iShipNr].loaded)
											I2Ship[iShipNr].load();
										iShipXFIX = (SCREEN_WIDTH + (I2Ship[iShipNr].dx >> 1)) << 6;
									}
								} else {
									if (((iShipXFIX >> 6) - I2Ship[iShipNr].dx) > SCREEN_WIDTH) {

										bShipEnter = true;
										iShipNr--;
										if (iShipNr == -1)
											iShipNr = 2;
										if (!I2Ship[iShipNr].loaded)
											I2Ship[iShipNr].load();
										// -(dx << 5) is minus half the width in fixed point, so
										// the ship's centre starts half its width left of the
										// screen.
										iShipXFIX = -(I2Ship[iShipNr].dx << 5);

									}
								}
							}

						}
						if (((mu.left || mu.key_num[4])) && !bShipMove) {
							iShipMove = 300;
							iShipMoveD = -110;
							bShipMove = true;
							bShipEnter = false;
						}
						if (((mu.right || mu.key_num[6])) && !bShipMove) {
							iShipMove = -300;
							iShipMoveD = 110;
							bShipMove = true;
							bShipEnter = false;
						}

						// Back keeps the shown ship and returns to the main menu. Confirm goes to
						// level choice, starting at level 0.
						if (mu.menu_right && !bShipMove) {
							mu.menu_right = false;
							sPilot = mu.sTrad[21 + iShipNr * 3];
							iMenu = 0;
						}
						if ((mu.menu_left || mu.key_num[5]) && !bShipMove) {
							mu.menu_left = false;
							mu.key_num[5] = false;
							sPilot = mu.sTrad[21 + iShipNr * 3];
							iStartLevel = 0;
							iMenu = 6;
						}
					}//// choix du vaisseau

					if (iMenu == 6) { // choix du nveaux
						if (mu.menu_right) {
							mu.menu_right = false;
							iMenu = 5;
						}

						synchronized (mu) {
							if (mu.up || mu.key_num[2]) {
								mu.up = false;
								mu.key_num[2] = false;
								// Resetting frames restarts the bob animation when more than one
								// level is selectable.
								if (iLevelsDone[iShipNr] != 0)
									frames = 0;
								iStartLevel--;
								if (iStartLevel < 0)
									iStartLevel = iLevelsDone[iShipNr];
							}
							if (mu.down || mu.key_num[8]) {
								if (iLevelsDone[iShipNr] != 0)
									frames = 0;
								mu.down = false;
								mu.key_num[8] = false;
								iStartLevel++;
								if (iStartLevel > iLevelsDone[iShipNr])
									iStartLevel = 0;
							}
						}

						// Menu images are released before Play is created. The pilot name is
						// written into the translations first, so level text shows it.
						if (mu.menu_left || mu.key_num[5]) {
							mu.menu_left = false;
							mu.key_num[5] = false;
							runMenu = false;
							I2Menu.deLoad();
							I2Menu2.deLoad();
							I2MenuLogo.deLoad();
							I2EndScreen.deLoad();
							I2Ship[0].deLoad();
							I2Ship[1].deLoad();
							I2Ship[2].deLoad();
							I2Choose.deLoad();

							setPilotName(sPilotName[iShipNr]);
							play = new Play(SCREEN_WIDTH, SCREEN_HEIGHT, mu, this,
									sc);
							play.loadShip(iShipNr);
							play.load(iStartLevel);
							play.resetScoreEtc();
							play.bTutorial = bTutorial;
							playGame = true;
						}

					}//// choix du nveau

					// On the ranking screen, confirm returns to item 1. Text pages 21 to 24
					// advance, and after 24 return to item 3.
					if ((iMenu >= 20) && (iMenu < 30)) { // control esc pour
						// intro/credits/ranking
						if (mu.menu_left || mu.key_num[5]) {
							mu.key_num[5] = false;
							mu.menu_left = false;
							if (iMenu == 20) {
								iMenu = 1;
							} else {
								iMenu++;
								if (iMenu == 25)
									iMenu = 3;
							}
						}
					}
					if ((iMenu == 30) && (keyboard != null)) {
						// Runs the keyboard's own loop inside this thread, blocking menu logic
						// until it returns false; the entered mu.sName is then saved with the
						// score.
						while (keyboard.run()) {
							repaint();
							sleep(50);
						}
						rs.addHiscore(score, mu.sName);
						rs.saveInfo();
						keyboard = null;
						System.gc();
						mu.resetKeys();
						if (bWonLastLevel)
							iMenu = 40; // the-end
						else
							iMenu = 20; // ranking
					}
					// On the first menu pass after a win, starts the credits at the screen bottom
					// and clears the flag so paint begins drawing them.
					if ((iMenu == 40) && (bWonLastLevel)) { // thank you for
						// playing
						iEndTexty = 208;
						bWonLastLevel = false;
					}
					
					repaint();
					sleep(50);
				}//runMenu

				
				// GAME LEVEL
				while (playGame) {
					if (play != null) {
						// play.run returning false ends the level. The tutorial marker is saved
						// the first time play clears its own tutorial flag. A qualifying score
						// opens the name keyboard; otherwise play goes to the end screen or the
						// main menu.
						if (!play.run()) {
							bWonLastLevel = play.bWonLastLevel;
							if (bTutorial)
								if (!play.bTutorial) {
									rs.saveInt(4, 7734);
									rs.saveInfo();
									bTutorial = false;
								}
							score = play.iScore;
							playGame = false;
							play = null;
							System.gc();

							sleep(100);
							bRunning = false;
							if (rs.entersHiscore(score)) {

								keyboard = new Keyboard(SCREEN_WIDTH,
										SCREEN_HEIGHT, 10, 55, 166, 160, 40,
										170, mu, "", 3);
								iMenu = 30;
							} else {
								if (bWonLastLevel)
									iMenu = 40;
								else
									iMenu = 0;
							}

							runMenu = true;
							mu.startMusic(0);

						}
						// Right soft key during play quits the whole game.
						if (mu.menu_right) {
							playGame = false;
							runGame = false;
						}
					}
					

					repaint();
					sleep(50);
				}
				
				repaint();
				sleep(50);
			}
		} catch (Exception e) {
			// Any exception ends all loops and falls through to quit.
			System.out.println("Exception caught:" + e);
		}
		bRunning = false;
		midlet.quit();

	}

	private void setPilotName(String pilotName) {
		// On the first call, scans the translations for the first two "ABCDEF" entries and
		// remembers their indices. Later calls overwrite only those slots, which no longer hold
		// the placeholder. With no match, nothing is written. It needs mu.sTrad loaded, which run
		// does before any call.
		if (this.pilotSlotA == -1) { // look up the two placeholder slots once
			for (int i = 0; i < MultiOutPut.MAXNOFTRADS; i++) {
				if (	mu.sTrad[i].compareTo("ABCDEF") == 0 ) {
					if (this.pilotSlotA == -1)
						this.pilotSlotA = i;
					else {
						this.pilotSlotB = i;
						i=MultiOutPut.MAXNOFTRADS;
					}
				}
			}
		}

		if (this.pilotSlotA >= 0 )
			mu.sTrad[this.pilotSlotA] = pilotName;
		
		if (this.pilotSlotB >= 0 )
			mu.sTrad[this.pilotSlotB] = pilotName;
	
	}	

	public void sleep(int t) {
		try {
			// An interruption just ends the wait early.
			Thread.sleep(t);
		} catch (InterruptedException e) {
		}
	}

}
