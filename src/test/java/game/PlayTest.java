/*
 * Plays levels through the real menus and game loop, then edits fields of Play, Scroller and
 * GameScreen to cut short what would take long: clearing enemies, moving the map, zeroing damage
 * or fuel, and setting scores. Phone.play starts a level and waits for its first briefing, and
 * Phone.skipTexts pages through a briefing. moveTo makes its changes inside Phone.whilePaused so
 * the loop cannot move between edits, while other fields are set with the level running. Most
 * tests finish by leaving through the pause screen with the score zeroed, so no name entry opens.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 9 to 17: a level played, its boss, the super weapon, pause, lives, the high score, the last level won, the tutorial and the cheat codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

	/**
	 * Tile edge in pixels, the same 22 that RulesTest gives its Scroller.
	 */
	private static final int TILE = 22;

	/**
	 * Map position in pixels, as whole tiles times TILE plus the offset within the tile; tile 10
	 * with offset 5 gives 225. The value falls as the map scrolls up.
	 */
	private static int mapY(Play play) {
		return play.sc.iMapYTilePos * TILE + play.sc.iMapDYPos;
	}

	/** Leaves the level through the pause screen, its score kept from the seven best. */
	private static void leave(final GameScreen gs, Play play) {
		// Pauses first, then zeroes the score so the end of play opens no name keyboard. SOFT_LEFT
		// on the pause screen then leaves, and the wait holds once the menu runs and play has
		// stopped.
		Phone.press(Phone.SOFT_RIGHT);
		play.iScore = 0;
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the main menu", 5000, new Phone.Condition() {
			public boolean holds() {
				return gs.runMenu && !gs.playGame;
			}
		});
	}

	/** Moves the paused level to the given height of the map, with no enemy left in it. */
	private static void moveTo(final Play play, final int y) {
		// Sets iEnemyLayerLeft to -1, empties every enemy slot and moves the scroller to y. It
		// then puts the ship 150 pixels further down the map, in fixed point shifted left by
		// Play.FIX.
		Phone.whilePaused(play, new Runnable() {
			public void run() {
				play.iEnemyLayerLeft = -1;
				for (int i = 0; i < play.iEnemyType.length; i++)
					play.iEnemyType[i] = 0;
				play.iEnemies = 0;
				play.sc.setScrollerPos(0, y);
				play.iShipYFIX = (y + 150) << Play.FIX;
			}
		});
	}

	@Test
	public void job09_levelScrollsSteersFiresAndMeetsEnemies() {
		GameScreen gs = Phone.menu();
		final Play play = Phone.play(0, false);
		assertEquals(0, gs.sc.iMapLoaded);
		int y = mapY(play);
		// The start briefing holds the map still. Three SOFT_RIGHTs page through it with the level
		// still paused, and the fourth resumes play.
		Phone.sleep(300);
		assertEquals("the briefing pauses the level", y, mapY(play));
		for (int page = 1; page < 4; page++) {
			Phone.press(Phone.SOFT_RIGHT);
			assertTrue(play.bPause);
		}
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(play.bPause);
		Phone.sleep(300);
		assertTrue("the map scrolls up", mapY(play) < y);

		// Holding RIGHT for 300 ms raises the ship's fixed-point x. The waits then look in turn
		// for the ship's bullets, enemies, a hit that scores and explodes, and a dropped bonus.
		int x = play.iShipXFIX;
		gs.keyPressed(Phone.RIGHT);
		Phone.sleep(300);
		gs.keyReleased(Phone.RIGHT);
		assertTrue("the ship steers", play.iShipXFIX > x);
		Phone.waitFor("the ship's own fire", 3000, new Phone.Condition() {
			public boolean holds() {
				return play.iBullets > 0;
			}
		});
		Phone.waitFor("the map's enemies", 15000, new Phone.Condition() {
			public boolean holds() {
				return play.iEnemies > 0;
			}
		});
		Phone.waitFor("an enemy hit and exploding", 20000, new Phone.Condition() {
			public boolean holds() {
				return play.iScore > 0 && play.iExplosions > 0;
			}
		});
		Phone.waitFor("a bonus left", 20000, new Phone.Condition() {
			public boolean holds() {
				return play.iBonuses > 0;
			}
		});
		assertTrue("fuel runs down", play.iShipFuel < play.MAXFUEL);

		// Marks every slot 7 while newEnemy is called for four shapes, then empties all slots, so
		// the calls leave no enemy behind.
		Phone.whilePaused(play, new Runnable() {
			public void run() {
				for (int i = 0; i < play.iEnemyType.length; i++)
					play.iEnemyType[i] = 7;
				for (int shape : new int[] { 37, 38, 43, 44 })
					play.newEnemy(3, 10, shape);
				for (int i = 0; i < play.iEnemyType.length; i++)
					play.iEnemyType[i] = 0;
				play.iEnemies = 0;
			}
		});
		leave(gs, play);
	}

	@Test
	public void job10_bossThenEndBriefingAndTheNextLevel() {
		final GameScreen gs = Phone.menu();
		// moveTo(4) near the map's top brings the boss with briefing 2. Zeroing the power of both
		// arms and the head leads to briefing 3 with bGetOut set. After that, level 1 starts with
		// map 1, and both iLevelsDone and the ship's record read 1.
		final Play play = Phone.play(0, false);
		Phone.skipTexts(play);
		moveTo(play, 4);
		Phone.waitFor("the boss and its briefing", 3000, new Phone.Condition() {
			public boolean holds() {
				return play.bEnemyBoss && play.bPause && play.iPauseShowText == 2;
			}
		});
		Phone.skipTexts(play);
		play.iEnemyPower[play.iGooseLeftArmNr] = 0;
		play.iEnemyPower[play.iGooseRightArmNr] = 0;
		play.iEnemyPower[play.iGooseHeadNr] = 0;
		Phone.waitFor("the end briefing", 30000, new Phone.Condition() {
			public boolean holds() {
				return !play.bEnemyBoss && play.bGetOut && play.bPause && play.iPauseShowText == 3;
			}
		});
		Phone.skipTexts(play);
		Phone.waitFor("the next level", 15000, new Phone.Condition() {
			public boolean holds() {
				return play.iLevel == 1 && play.bShowFirstSign;
			}
		});
		assertEquals(1, gs.iLevelsDone[gs.iShipNr]);
		assertEquals(1, new Record().loadInt(gs.iShipNr));
		assertEquals(1, gs.sc.iMapLoaded);
		Phone.waitFor("the next level's briefing", 15000, new Phone.Condition() {
			public boolean holds() {
				return play.bPause && play.iPauseShowText == 1;
			}
		});
		Phone.skipTexts(play);
		leave(gs, play);
	}

	@Test
	public void job11_superWeaponForTheStarsHeld() {
		GameScreen gs = Phone.menu();
		// Key 53 is the MIDP code of the 5 key. The asserts expect 5 stars to start the weapon
		// with iSuperBulletRunning 0 and leave none, and, once it runs out, 17 stars to give 2 and
		// leave 2.
		final Play play = Phone.play(0, false);
		Phone.skipTexts(play);
		play.iShipStar = 5;
		Phone.press(53);
		assertTrue(play.bSuperBullet);
		assertEquals(0, play.iSuperBulletRunning);
		assertEquals(0, play.iShipStar);
		Phone.waitFor("the weapon to run out", 5000, new Phone.Condition() {
			public boolean holds() {
				return !play.bSuperBullet;
			}
		});
		play.iShipStar = 17;
		Phone.press(53);
		assertEquals(2, play.iSuperBulletRunning);
		assertEquals(2, play.iShipStar);
		leave(gs, play);
	}

	@Test
	public void job12_pauseStopsAndResumesAndLeaves() {
		final GameScreen gs = Phone.menu();
		final Play play = Phone.play(0, false);
		Phone.skipTexts(play);
		// While paused, the map stays at y for 300 ms; after resuming, it falls below y. Leaving
		// with score 0 lands on entry 0.
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(play.bPause);
		int y = mapY(play);
		Phone.sleep(300);
		assertEquals(y, mapY(play));
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(play.bPause);
		Phone.sleep(300);
		assertTrue(mapY(play) < y);
		leave(gs, play);
		assertEquals("a score that does not enter goes to the menu", 0, gs.iMenu);
	}

	@Test
	public void job13_aLifeGoesAndPlayRestartsAtAFifth() {
		final GameScreen gs = Phone.menu();
		final Play play = Phone.play(0, false);
		Phone.skipTexts(play);
		// Moving to 30*TILE, 660 pixels, with damage zeroed costs a life, 3 to 2.
		moveTo(play, 30 * TILE);
		play.iShipDamage = 0;
		Phone.waitFor("a life lost", 5000, new Phone.Condition() {
			public boolean holds() {
				return play.iShipLife == 2;
			}
		});
		// For level 0's 60-tile map, fifth is 12, so start is (60-24)*22-208-22, or 562. The map
		// must be back within 10 pixels above that point, between 553 and 562.
		int fifth = play.sc.iMapTileHe / 5;
		int start = (play.sc.iMapTileHe - 2 * fifth) * TILE - 208 - TILE;
		int y = mapY(play);
		assertTrue("restarts at the fifth passed: " + y, y <= start && y > start - 10);
		// Fuel at 1 costs the second life. With score and damage then zeroed, the last life ends
		// the level with no name entry, back on entry 0.
		play.iShipFuel = 1;
		Phone.waitFor("a life lost to fuel", 5000, new Phone.Condition() {
			public boolean holds() {
				return play.iShipLife == 1;
			}
		});
		play.iScore = 0;
		play.iShipDamage = 0;
		Phone.waitFor("the level to end", 5000, new Phone.Condition() {
			public boolean holds() {
				return !gs.playGame && gs.runMenu;
			}
		});
		assertEquals(0, gs.iMenu);
	}

	@Test
	public void job14_highScoreNameIsTypedAndStored() {
		final GameScreen gs = Phone.menu();
		Play play = Phone.play(0, false);
		Phone.skipTexts(play);
		// Score 5000 with one life and no damage ends play into the name keyboard, iMenu 30. Its
		// rows hold seven letters each, so DOWN from B lands on I. A fourth SELECT adds nothing
		// and SOFT_RIGHT deletes. The later moves reach END, storing ABI with 5000 at place 6 and
		// showing the ranking.
		play.iScore = 5000;
		play.iShipLife = 1;
		play.iShipDamage = 0;
		Phone.waitFor("the name keyboard", 5000, new Phone.Condition() {
			public boolean holds() {
				return gs.iMenu == 30 && gs.keyboard != null;
			}
		});
		// Lets the keyboard's loop run a few frames so the first key is not lost.
		Phone.settle(gs);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertEquals("ABI", gs.mu.sName);
		Phone.press(Phone.SELECT);
		assertEquals("three letters at most", "ABI", gs.mu.sName);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals("AB", gs.mu.sName);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the ranking", 3000, new Phone.Condition() {
			public boolean holds() {
				return gs.iMenu == 20;
			}
		});
		Record stored = new Record();
		assertEquals(5000, stored.getHiscoreScore(6));
		assertEquals("ABI", stored.getHiscorePseudo(6));
		Phone.press(Phone.SELECT);
	}

	/** Wins level 4, its boss done, with the given score, and pages through the end briefing. */
	private static void winLastLevel(int score) {
		// Marks the boss done so moveTo(4) leads straight to the end briefing. The score is set
		// before the last page, and it decides whether the name keyboard comes.
		final Play play = Phone.play(4, false);
		Phone.skipTexts(play);
		play.bBosseDoneThisLevel = true;
		moveTo(play, 4);
		Phone.waitFor("the end briefing", 3000, new Phone.Condition() {
			public boolean holds() {
				return play.bGetOut && play.bPause && play.iPauseShowText == 3;
			}
		});
		play.iScore = score;
		Phone.skipTexts(play);
	}

	/** The end text scrolled to its last line, and the menu after it. */
	private static void endTextToTheMenu(final GameScreen gs) {
		// Setting iEndTexty to -390 puts the scroll near its last line, after which the menu
		// returns to entry 0.
		gs.iEndTexty = -390;
		Phone.waitFor("the menu", 3000, new Phone.Condition() {
			public boolean holds() {
				return gs.iMenu == 0;
			}
		});
	}

	@Test
	public void job15_lastLevelWonShowsTheEnd() {
		// 9000 enters the table. SELECT types A, and UP then LEFT move to END, so the stored name
		// is A. The end picture is iMenu 40, and its text keeps scrolling before the menu returns.
		final GameScreen gs = Phone.menu();
		winLastLevel(9000);
		Phone.waitFor("the name keyboard", 15000, new Phone.Condition() {
			public boolean holds() {
				return !gs.playGame && gs.iMenu == 30 && gs.keyboard != null;
			}
		});
		Phone.settle(gs);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the end picture", 3000, new Phone.Condition() {
			public boolean holds() {
				return !gs.playGame && gs.iMenu == 40 && !gs.bWonLastLevel;
			}
		});
		Record stored = new Record();
		assertEquals(9000, stored.getHiscoreScore(6));
		assertEquals("A", stored.getHiscorePseudo(6));
		final int y = gs.iEndTexty;
		Phone.waitFor("the end text to scroll", 3000, new Phone.Condition() {
			public boolean holds() {
				return gs.iEndTexty < y;
			}
		});
		endTextToTheMenu(gs);
	}

	@Test
	public void job15_wonWithAScoreThatDoesNotEnterGoesStraightToTheEnd() {
		final GameScreen gs = Phone.menu();
		// A score of 0 enters no table, so the end picture comes with no keyboard.
		winLastLevel(0);
		Phone.waitFor("the end picture, no keyboard", 15000, new Phone.Condition() {
			public boolean holds() {
				return !gs.playGame && gs.iMenu == 40 && gs.keyboard == null && !gs.bWonLastLevel;
			}
		});
		endTextToTheMenu(gs);
	}

	/** Puts a bonus of the given type under the ship. */
	private static void bonusAtShip(Play play, int type) {
		// Places bonus slot 0 at the ship's pixel position, taken from the fixed-point values
		// shifted right by Play.FIX, with lifetime 100.
		play.iBonusX[0] = play.iShipXFIX >> Play.FIX;
		play.iBonusY[0] = play.iShipYFIX >> Play.FIX;
		play.iBonusLifeTime[0] = 100;
		play.iBonusType[0] = type;
	}

	@Test
	public void job16_tutorialsComeOnceEachThenAreStored() {
		final GameScreen gs = Phone.menu();
		// With the tutorial on, bonus type 11 opens the star tutorial, which has four pages. Type
		// 7 opens the fuel tutorial, which has two, and afterwards bTutorial is off and a further
		// type 11 opens nothing. Leaving stores 7734 in record 4 and clears GameScreen's
		// bTutorial.
		assertFalse(7734 == gs.rs.loadInt(4));
		final Play play = Phone.play(0, true);
		Phone.skipTexts(play);
		bonusAtShip(play, 11);
		Phone.waitFor("the star tutorial", 3000, new Phone.Condition() {
			public boolean holds() {
				return play.bTutorialStar && play.bPause;
			}
		});
		for (int page = 1; page < 4; page++)
			Phone.press(Phone.SOFT_RIGHT);
		assertTrue(play.bPause);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(play.bPause);
		bonusAtShip(play, 7);
		Phone.waitFor("the fuel tutorial", 3000, new Phone.Condition() {
			public boolean holds() {
				return play.bTutorialGas && play.bPause;
			}
		});
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(play.bPause);
		assertFalse(play.bTutorial);
		bonusAtShip(play, 11);
		Phone.sleep(300);
		assertFalse("once each", play.bPause);
		leave(gs, play);
		assertFalse(gs.bTutorial);
		assertEquals(7734, new Record().loadInt(4));
	}

	@Test
	public void job17_cheatCodesBonusLevelAndInvincibility() {
		final GameScreen gs = Phone.menu();
		gs.bTutorial = false;
		// The first digit sequence, from the menu, starts level 5 on map 4. The second, during
		// play, sets bInvincible, after which zeroed damage and fuel cost no life and damage
		// refills to iShipDamageMax.
		for (int key : new int[] { 52, 54, 50, 56, 52, 54, 50, 56 })
			Phone.press(key);
		Phone.waitFor("the bonus level", 15000, new Phone.Condition() {
			public boolean holds() {
				Play play = gs.play;
				return gs.playGame && play != null && play.iLevel == 5 && play.bPause && play.iPauseShowText == 1;
			}
		});
		final Play play = gs.play;
		assertEquals(4, gs.sc.iMapLoaded);
		assertEquals(18, gs.sc.map[3][10]);
		Phone.skipTexts(play);
		Phone.waitFor("random waves", 10000, new Phone.Condition() {
			public boolean holds() {
				return play.iEnemies > 0;
			}
		});
		for (int key : new int[] { 50, 52, 56, 54, 54, 56, 52, 50, 53 })
			Phone.press(key);
		assertTrue(play.bInvincible);
		play.iShipDamage = 0;
		play.iShipFuel = 0;
		Phone.sleep(1000);
		Phone.waitFor("damage back at its maximum", 2000, new Phone.Condition() {
			public boolean holds() {
				return play.iShipDamage == play.iShipDamageMax;
			}
		});
		assertEquals(3, play.iShipLife);
		leave(gs, play);
	}
}
