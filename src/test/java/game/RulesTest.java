/*
 * Tests the game's classes directly, outside the menus: Record's store and high score table,
 * MultiOutPut's keys, cheat codes and texts, and Keyboard, Shield and Scroller. Record.kill()
 * empties the store before each record test so values from other tests do not count. Scroller
 * needs a GameScreen, so @BeforeClass starts the phone once for the class.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the record store, keys and cheat codes, texts, the name keyboard, shields and maps. */
public class RulesTest {

	/**
	 * Used only as the Scroller's owner when maps are read.
	 */
	private static GameScreen gs;

	@BeforeClass
	public static void phone() {
		gs = Phone.start();
	}

	@Test
	public void scoresEnterTheSevenBestInOrderWithTheirNames() {
		// Eight scores go into seven places. The table runs from the lowest at place 0 to the best
		// at place 6, and 10 ZED drops out. A score equal to the lowest, 20, does not enter but 21
		// would, so adding 20 leaves TOM at place 0.
		Record.kill();
		Record r = new Record();
		int[] scores = { 50, 700, 20, 300, 900, 100, 400, 10 };
		String[] names = { "EVE", "BOB", "TOM", "ANN", "JOE", "LEA", "MAX", "ZED" };
		for (int i = 0; i < scores.length; i++)
			r.addHiscore(scores[i], names[i]);
		int[] best = { 20, 50, 100, 300, 400, 700, 900 };
		String[] bestNames = { "TOM", "EVE", "LEA", "ANN", "MAX", "BOB", "JOE" };
		for (int place = 0; place < 7; place++) {
			assertEquals(best[place], r.getHiscoreScore(place));
			assertEquals(bestNames[place], r.getHiscorePseudo(place));
		}
		assertFalse("equal to the lowest does not enter", r.entersHiscore(20));
		assertTrue(r.entersHiscore(21));
		r.addHiscore(20, "NOT");
		assertEquals("TOM", r.getHiscorePseudo(0));
	}

	@Test
	public void recordStoresIntsAndNamesAndReadsThemBack() {
		// Slot 1 is set in iRec directly, and saveInfo writes it out with the saveInt values. A
		// fresh Record reads them back. Place 0's score must match between the two, and 1234567
		// enters at place 6 with its name read through loadString(6).
		Record.kill();
		Record r = new Record();
		r.saveInt(0, 3);
		r.saveInt(3, 1);
		r.saveInt(4, 7734);
		r.saveInt(5, 999);
		r.iRec[1] = -5;
		r.addHiscore(1234567, "KIM");
		r.saveInfo();
		Record back = new Record();
		assertEquals(3, back.loadInt(0));
		assertEquals(-5, back.loadInt(1));
		assertEquals(1, back.loadInt(3));
		assertEquals(7734, back.loadInt(4));
		assertEquals("scores are not set through saveInt", r.getHiscoreScore(0), back.getHiscoreScore(0));
		assertEquals(1234567, back.getHiscoreScore(6));
		assertEquals("KIM", back.loadString(6));
	}

	@Test
	public void keyCodesSetAndClearKeys() {
		MultiOutPut mu = new MultiOutPut(176, 208, 2);
		// Each row holds two codes for one of the six flags, in the order of held. Pressing either
		// code sets only that flag, and releasing it clears them all. 55, the MIDP code of the 7
		// key, sets key_num[7].
		int[][] codes = { { -1, 1 }, { -2, 6 }, { -3, 2 }, { -4, 5 }, { -5, -6 }, { -7, -8 } };
		for (int k = 0; k < codes.length; k++) {
			for (int code : codes[k]) {
				mu.keyPressed(code);
				boolean[] held = { mu.up, mu.down, mu.left, mu.right, mu.menu_left, mu.menu_right };
				for (int j = 0; j < held.length; j++)
					assertEquals("code " + code + " key " + j, j == k, held[j]);
				mu.keyReleased(code);
				assertFalse(mu.up || mu.down || mu.left || mu.right || mu.menu_left || mu.menu_right);
			}
		}
		mu.keyPressed(55);
		assertTrue(mu.key_num[7]);
		mu.keyReleased(55);
		assertFalse(mu.key_num[7]);
	}

	@Test
	public void cheatCodesNeedTheWholeSequence() {
		MultiOutPut mu = new MultiOutPut(176, 208, 2);
		// Seven of the eight keys set nothing. The wrong key -1 starts the count over, so the 56
		// after it completes nothing. The full eight set bCheatCode, the 0 key (48) clears it, and
		// the nine-key sequence sets bCheatCode2, which 48 clears too.
		for (int key : new int[] { 52, 54, 50, 56, 52, 54, 50 })
			mu.keyPressed(key);
		assertFalse(mu.bCheatCode);
		mu.keyPressed(-1);
		mu.keyPressed(56);
		assertFalse("a wrong key starts again", mu.bCheatCode);
		for (int key : new int[] { 52, 54, 50, 56, 52, 54, 50, 56 })
			mu.keyPressed(key);
		assertTrue(mu.bCheatCode);
		mu.keyPressed(48);
		assertFalse(mu.bCheatCode);
		for (int key : new int[] { 50, 52, 56, 54, 54, 56, 52, 50, 53 })
			mu.keyPressed(key);
		assertTrue(mu.bCheatCode2);
		mu.keyPressed(48);
		assertFalse(mu.bCheatCode2);
	}

	@Test
	public void everyLanguageHasAllItsTexts() {
		MultiOutPut mu = new MultiOutPut(176, 208, 2);
		// For each language, texts 0 to 341 must be non-empty, 342 must stay null, and exactly two
		// must read ABCDEF.
		for (String lang : new String[] { "fr", "de", "en", "es", "it", "pt" }) {
			for (int i = 0; i < MultiOutPut.MAXNOFTRADS; i++)
				mu.sTrad[i] = null;
			mu.loadTradManually(lang);
			int pilotSlots = 0;
			for (int i = 0; i < 342; i++) {
				assertTrue(lang + " " + i, mu.sTrad[i].length() > 0);
				if (mu.sTrad[i].equals("ABCDEF"))
					pilotSlots++;
			}
			assertNull(lang, mu.sTrad[342]);
			assertEquals(lang, 2, pilotSlots);
		}
	}

	/**
	 * Holds the key for exactly one Keyboard.run frame, then releases it. The result is false once
	 * END is chosen.
	 */
	private static boolean press(Keyboard kb, MultiOutPut mu, int code) {
		mu.keyPressed(code);
		boolean more = kb.run();
		mu.keyReleased(code);
		return more;
	}

	@Test
	public void nameKeyboardWrapsLimitsDeletesAndEnds() {
		MultiOutPut mu = new MultiOutPut(176, 208, 2);
		Keyboard kb = new Keyboard(176, 208, 10, 55, 166, 160, 40, 170, mu, "", 3);
		// The cursor starts on A, and LEFT wraps to G, the seventh column. UP wraps to the last
		// row, where LEFT from G's column gives Z. Two RIGHTs wrap past END to V, and a fourth
		// letter is refused. SOFT_RIGHT deletes, and from V one LEFT reaches END.
		press(kb, mu, Phone.LEFT);
		press(kb, mu, Phone.SELECT);
		assertEquals("left wraps to the last column", "G", mu.sName);
		press(kb, mu, Phone.UP);
		press(kb, mu, Phone.LEFT);
		press(kb, mu, Phone.SELECT);
		assertEquals("up wraps to the last row, END is one key", "GZ", mu.sName);
		press(kb, mu, Phone.RIGHT);
		press(kb, mu, Phone.RIGHT);
		press(kb, mu, Phone.SELECT);
		assertEquals("right wraps past END", "GZV", mu.sName);
		assertTrue(press(kb, mu, Phone.SELECT));
		assertEquals("three letters at most", "GZV", mu.sName);
		press(kb, mu, Phone.SOFT_RIGHT);
		assertEquals("GZ", mu.sName);
		press(kb, mu, Phone.LEFT);
		assertFalse("END finishes", press(kb, mu, Phone.SELECT));
		assertEquals("GZ", mu.sName);
	}

	@Test
	public void shieldsStayBetweenOneAndSevenAndFollowInARing() {
		// Removing at one shield keeps 1, and ten adds stop at 7. The first next wraps the pointer
		// to the ring's last slot and writes the position there.
		Shield s = new Shield();
		s.removeShield();
		assertEquals(1, s.iShields);
		for (int i = 0; i < 10; i++)
			s.addShield();
		assertEquals(7, s.iShields);
		s.next(5, 6);
		assertEquals(Shield.ARRAYLENGTH - 1, s.iPosPointer);
		assertEquals(5, s.iXPixPos[Shield.ARRAYLENGTH - 1]);
		assertEquals(6, s.iYPixPos[Shield.ARRAYLENGTH - 1]);
	}

	@Test
	public void mapIsReadIntoTilesAndObjects() {
		Scroller sc = new Scroller(176, 208, 22, gs);
		// Level 0 is 8 by 60 tiles with ten objects, stored three ints each in sLayer1; index 3*9
		// is the tenth. For levels 1 to 4, the loop compares each object's row at 3i+1 with the
		// previous one's at 3i-2.
		sc.loadMap(0);
		assertEquals(8, sc.iMapTileWi);
		assertEquals(60, sc.iMapTileHe);
		assertEquals(3, sc.map[1][2]);
		assertEquals(10, sc.iNofLayer1);
		// top row first: column, row, shape - 1
		assertEquals(4, sc.sLayer1[0]);
		assertEquals(10, sc.sLayer1[1]);
		assertEquals(42, sc.sLayer1[2]);
		assertEquals(46, sc.sLayer1[3 * 9 + 1]);
		assertEquals(6, sc.sLayer1[3 * 9 + 2]);
		for (int level = 1; level <= 4; level++) {
			sc.loadMap(level);
			assertEquals(8, sc.iMapTileWi);
			for (int i = 1; i < sc.iNofLayer1; i++)
				assertTrue("objects sorted by row", sc.sLayer1[3 * i + 1] >= sc.sLayer1[3 * i - 2]);
		}
	}
}
