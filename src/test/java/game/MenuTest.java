package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 8 and 18: the main menu and what each of its entries leads to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static void to(GameScreen gs, int entry) {
		while (gs.iMenu != entry)
			Phone.press(Phone.DOWN);
	}

	@Test
	public void job03_highlightMovesAndWrapsRound() {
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

	@Test
	public void job04_musicSwitchIsStoredAndReadBack() {
		GameScreen gs = Phone.menu();
		to(gs, 2);
		boolean before = gs.mu.useMusic;
		Phone.press(Phone.SELECT);
		assertEquals(!before, gs.mu.useMusic);
		assertEquals(before ? 1 : 0, new Record().loadInt(3));
		Phone.press(Phone.SELECT);
		assertEquals(before, gs.mu.useMusic);
		assertEquals(before ? 0 : 1, new Record().loadInt(3));
		assertEquals(2, gs.iMenu);
	}

	@Test
	public void job05_rankingShowsAndGoesBack() {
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
		to(gs, 3);
		for (int page = 21; page <= 24; page++) {
			Phone.press(Phone.SELECT);
			assertEquals(page, gs.iMenu);
		}
		Phone.press(Phone.SELECT);
		assertEquals(3, gs.iMenu);
	}

	@Test
	public void job07_shipsSlideInTurn() {
		final GameScreen gs = Phone.menu();
		to(gs, 0);
		Phone.press(Phone.SELECT);
		assertEquals(5, gs.iMenu);
		int ship = gs.iShipNr;
		Phone.press(Phone.LEFT);
		Phone.waitFor("the next ship", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.bShipMove;
			}
		});
		assertEquals((ship + 1) % 3, gs.iShipNr);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the ship before", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.bShipMove;
			}
		});
		assertEquals(ship, gs.iShipNr);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the ship before", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.bShipMove;
			}
		});
		assertEquals((ship + 2) % 3, gs.iShipNr);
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
