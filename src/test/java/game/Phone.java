package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The phone as the tests hold it: game_2 started in MicroEmulator, keys pressed on its GameScreen. */
class Phone {

	/**
	 * The direction, fire and soft keys have negative codes. Digit keys use their character codes
	 * 48 to 57, so 55 is the 7 key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	/**
	 * This is the one screen all key presses go to. It is kept across tests because the emulator
	 * starts once per JVM.
	 */
	private static GameScreen screen;

	/** Starts the game once in this JVM and gives the screen it shows now. */
	static synchronized GameScreen start() {
		if (screen == null)
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "game.game_2" });
		waitFor("GameScreen shown", 10000, new Condition() {
			public boolean holds() {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				return m != null && Display.getDisplay(m).getCurrent() instanceof GameScreen;
			}
		});
		GameScreen current = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		// After a restart the new screen must have its own loop running before any key reaches it.
		if (current != screen) {
			screen = current;
			waitFor("the language screen's loop", 5000, new Condition() {
				public boolean holds() {
					return screen.mu != null && screen.bRunning;
				}
			});
		}
		return screen;
	}

	/** Starts the game and chooses English, then waits for the main menu. */
	static GameScreen menu() {
		final GameScreen gs = start();
		if (gs.bChooseLang) {
			// UP from language 0 gives 5 and DOWN gives 1 (see StartTest), so two DOWNs land on
			// language 2.
			press(DOWN);
			press(DOWN);
			press(SELECT);
		}
		waitFor("main menu", 15000, new Condition() {
			public boolean holds() {
				// iMenu above 4 is a screen behind an entry, such as the ranking or the ship
				// choice, so this waits for the main menu itself.
				return gs.runMenu && gs.rs != null && gs.sc != null && gs.iMenu <= 4;
			}
		});
		settle(gs);
		return gs;
	}

	/** Waits for a few frames of the game's loop, so that the next key meets it running. */
	static void settle(final GameScreen gs) {
		final int frames = gs.frames;
		waitFor("the game's loop", 5000, new Condition() {
			public boolean holds() {
				return gs.frames > frames + 3;
			}
		});
	}

	/** From the main menu to the given level, reached, of the ship shown, through the menus; waits until the level runs. */
	static Play play(int level, boolean tutorial) {
		final GameScreen gs = menu();
		gs.bTutorial = tutorial;
		while (gs.iMenu != 0)
			press(UP);
		press(SELECT);
		waitFor("ship choice", 2000, new Condition() {
			public boolean holds() {
				return gs.iMenu == 5;
			}
		});
		// The reached levels are raised to the wanted one so the level choice allows it. DOWN is
		// then pressed that many times from level 0.
		gs.iLevelsDone[gs.iShipNr] = level;
		press(SELECT);
		for (int i = 0; i < level; i++)
			press(DOWN);
		press(SELECT);
		waitFor("the level's start briefing", 15000, new Condition() {
			public boolean holds() {
				Play play = gs.play;
				// iPauseShowText 1 is the start briefing; 2 is the boss briefing and 3 the end
				// briefing.
				return gs.playGame && play != null && play.bPause && play.iPauseShowText == 1;
			}
		});
		return gs.play;
	}

	/** Pauses the level, lets the test move it, and resumes it. */
	static void whilePaused(Play play, Runnable change) {
		press(SOFT_RIGHT);
		assertTrue(play.bPause);
		change.run();
		press(SOFT_RIGHT);
	}

	/** Pages through the briefing that pauses the level. */
	static void skipTexts(final Play play) {
		// Paging stops at a plain pause (text 0 and no tutorial), so it never resumes a pause the
		// test made itself.
		while (play.bPause && (play.iPauseShowText != 0 || play.bTutorialStar || play.bTutorialGas))
			press(SOFT_RIGHT);
	}

	static void press(int key) {
		screen.keyPressed(key);
		// The key is held 150 ms so the game's loop sees it down, then given 100 ms after release
		// before the next key.
		sleep(150);
		screen.keyReleased(key);
		sleep(100);
	}

	static void waitFor(String what, long ms, Condition c) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(int ms) {
		try {
			// An interrupt is swallowed, so this sleep may end early.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
