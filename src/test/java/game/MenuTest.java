/*
 * Drives the game's main menu through the emulator, pressing keys with Phone and reading
 * GameScreen fields such as iMenu to see where each entry leads. The main entries are iMenu 0 to
 * 4, and the screens they open have other values: 5 and 6 for ship and level choice, 20 for the
 * ranking, and 21 to 24 for help. The tests run in name order against one started game. Each test
 * starts from the main menu through Phone.menu(), and most return there. The music test restarts
 * the MIDlet to read a stored setting, and the quit test ends it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 8 and 18: the main menu and what each of its entries leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Steps the highlight down until it reaches the entry, relying on DOWN wrapping from 4 back to
	 * 0. There is no timeout, so entry must be one of 0 to 4.
	 */
	private static void to(GameScreen gs, int entry) {
		while (gs.iMenu != entry)
			Phone.press(Phone.DOWN);
	}

	@Test
	public void job03_highlightMovesAndWrapsRound() {
		// From entry 0, UP wraps to 4 and DOWN wraps back to 0. The loop then alternates keys,
		// with odd i pressing DOWN and even i pressing 56, the MIDP code of the 8 key. So i=1
		// reaches 1 by DOWN, i=2 reaches 2 by the 8 key, and so on up to 4.
		GameScreen gs = Phone.menu();
		to(gs, 0);
		Phone.press(Phone.UP);
		assertEquals(4, gs.iMenu);
		Phone.press(Phone.DOWN);
		assertEquals(0, gs.iMenu);
		for (int i = 1; i <= 4; i++) {
			Phone.press(i % 2 == 0 ? 56 : Phone.DOWN);
			assertEquals(i, gs.iMenu);
		}
	}

	/**
	 * Reads MultiOutPut's private players array by reflection and reports whether the given
	 * track's Player is STARTED. In this test the menu plays track 0 and a level plays track 1.
	 */
	private static boolean playing(MultiOutPut mu, int track) throws Exception {
		Field players = MultiOutPut.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(mu))[track].getState() == Player.STARTED;
	}

	@Test
	public void job04_musicSwitchIsStoredAndReadAtTheNextStart() throws Exception {
		final GameScreen gs = Phone.menu();
		assertTrue(gs.mu.useMusic);
		assertTrue(playing(gs.mu, 0));
		// Entry 2 toggles music: turning it off stops track 0 and stores 1 in record 3.
		to(gs, 2);
		Phone.press(Phone.SELECT);
		assertFalse(gs.mu.useMusic);
		assertFalse(playing(gs.mu, 0));
		assertEquals(1, new Record().loadInt(3));

		// With bRestartGame set, the quit entry leads to a new start. The wait holds once a game_2
		// is current and shows a screen other than gs. The flag is then cleared so Phone.menu()
		// picks up the new GameScreen.
		gs.midlet.bRestartGame = true;
		to(gs, 4);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the game started again", 10000, new Phone.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() instanceof game_2
						&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != gs;
			}
		});
		gs.midlet.bRestartGame = false;
		final GameScreen next = Phone.menu();
		// The new screen's MultiOutPut reads the stored 1 and starts with music off.
		assertFalse("read at the next start", next.mu.useMusic);
		assertFalse(playing(next.mu, 0));
		to(next, 2);
		Phone.press(Phone.SELECT);
		assertTrue(next.mu.useMusic);
		assertEquals(0, new Record().loadInt(3));
		// Switching music back on stores 0. The track may start a little after the key, hence the
		// wait, and a reflection exception counts as not yet playing.
		Phone.waitFor("the menu's music", 2000, new Phone.Condition() {
			public boolean holds() {
				try {
					return playing(next.mu, 0);
				} catch (Exception e) {
					return false;
				}
			}
		});

		// Starting level 0 swaps track 0 for track 1. Pausing with SOFT_RIGHT stops track 1, and
		// SOFT_LEFT on the pause screen leaves for the menu.
		Play play = Phone.play(0, false);
		assertTrue(playing(next.mu, 1));
		assertFalse(playing(next.mu, 0));
		Phone.skipTexts(play);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse("stopped while paused", playing(next.mu, 1));
		Phone.press(Phone.SOFT_LEFT);
		Phone.menu();
	}

	@Test
	public void job05_rankingShowsAndGoesBack() {
		// Entry 1 opens the ranking as iMenu 20, and SELECT goes back to entry 1. The asserts
		// expect 900 ANN to be the best score held, at place 6, with 300 next at place 5.
		GameScreen gs = Phone.menu();
		gs.rs.addHiscore(900, "ANN");
		gs.rs.addHiscore(300, "BOB");
		to(gs, 1);
		Phone.press(Phone.SELECT);
		assertEquals(20, gs.iMenu);
		assertEquals("ANN", gs.rs.getHiscorePseudo(6));
		assertEquals(300, gs.rs.getHiscoreScore(5));
		Phone.press(Phone.SELECT);
		assertEquals(1, gs.iMenu);
	}

	@Test
	public void job06_helpShowsFourPagesThenTheMenu() {
		GameScreen gs = Phone.menu();
		// Entry 3 opens help, and each SELECT turns the page: 21, 22, 23, 24, then back to entry
		// 3.
		to(gs, 3);
		for (int page = 21; page <= 24; page++) {
			Phone.press(Phone.SELECT);
			assertEquals(page, gs.iMenu);
		}
		Phone.press(Phone.SELECT);
		assertEquals(3, gs.iMenu);
	}

	/**
	 * Presses a key and waits until bShipMove clears, so the next key or read meets the ship at
	 * rest.
	 */
	private static void slide(final GameScreen gs, int key) {
		Phone.press(key);
		Phone.waitFor("the ship to slide in", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.bShipMove;
			}
		});
	}

	@Test
	public void job07_shipsSlideInTurn() {
		// Entry 0 opens the ship choice. LEFT moves to the next of three ships and RIGHT moves
		// back. From ship s, LEFT gives (s+1)%3, RIGHT returns to s, and RIGHT again gives
		// (s+2)%3; for s=2 that is 0, 2, 1.
		final GameScreen gs = Phone.menu();
		to(gs, 0);
		Phone.press(Phone.SELECT);
		assertEquals(5, gs.iMenu);
		int ship = gs.iShipNr;
		slide(gs, Phone.LEFT);
		assertEquals((ship + 1) % 3, gs.iShipNr);
		slide(gs, Phone.RIGHT);
		assertEquals(ship, gs.iShipNr);
		slide(gs, Phone.RIGHT);
		assertEquals((ship + 2) % 3, gs.iShipNr);
		// SOFT_RIGHT backs out to entry 0, and two SELECTs reach the level choice (iMenu 6). Its
		// pilot text sits at sTrad index 21 plus 3 per ship, so 21, 24 or 27. Two SOFT_RIGHTs back
		// out again.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, gs.iMenu);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		assertEquals(6, gs.iMenu);
		assertEquals(gs.mu.sTrad[21 + gs.iShipNr * 3], gs.sPilot);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, gs.iMenu);
	}

	@Test
	public void job08_onlyReachedLevelsCanBeChosen() {
		final GameScreen gs = Phone.menu();
		to(gs, 0);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.SELECT);
		assertEquals(6, gs.iMenu);
		// With iLevelsDone at 0, DOWN stays on level 0. With 2, the choice runs over 0 to 2 and
		// wraps: from 0, two DOWNs give 2, a third gives 0, and UP returns to 2.
		gs.iLevelsDone[gs.iShipNr] = 0;
		Phone.press(Phone.DOWN);
		assertEquals(0, gs.iStartLevel);
		gs.iLevelsDone[gs.iShipNr] = 2;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, gs.iStartLevel);
		Phone.press(Phone.DOWN);
		assertEquals(0, gs.iStartLevel);
		Phone.press(Phone.UP);
		assertEquals(2, gs.iStartLevel);
		// Leaving for the ship choice and coming back starts the level choice at 0 again, so one
		// DOWN picks level 1, with map 1 loaded.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(5, gs.iMenu);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("level 1", 10000, new Phone.Condition() {
			public boolean holds() {
				return gs.playGame && gs.play != null;
			}
		});
		assertEquals(1, gs.play.iLevel);
		assertEquals(1, gs.sc.iMapLoaded);
		// Forcing the pause with no briefing text showing lets SOFT_LEFT act as leave.
		gs.play.bPause = true;
		gs.play.iPauseShowText = 0;
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the menu", 5000, new Phone.Condition() {
			public boolean holds() {
				return gs.runMenu && gs.iMenu == 0;
			}
		});
		assertFalse(gs.playGame);
	}

	@Test
	public void job18_quitEndsTheMidlet() {
		final GameScreen gs = Phone.menu();
		// With bRestartGame false, quitting stops both of the screen's loops. The MIDlet is then
		// destroyed, so no game_2 stays current.
		to(gs, 4);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the game to end", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.runGame && !gs.bRunning;
			}
		});
		Phone.waitFor("notifyDestroyed", 5000, new Phone.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof game_2);
			}
		});
	}
}
