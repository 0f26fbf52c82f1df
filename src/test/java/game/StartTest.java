/*
 * Starts the game in the emulator and checks the language screen: 176 wide, at least 208 tall,
 * with flags loaded. It also checks that a pause and restart keep the same screen. The timeout
 * guards the read of en-US, which has no section of its own. Choosing language 1 takes UP, which
 * wraps from 0 to 5, then two DOWNs, which wrap to 0 and then 1, and the menu texts come out in
 * German.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 1 and 2: the game starts on its language screen, and the language chosen there speaks in the menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void job01_startShowsTheLanguageScreenFullScreen() throws Exception {
		final GameScreen gs = Phone.start();
		assertTrue(gs.isShown());
		assertEquals(176, gs.getWidth());
		assertTrue("full screen", gs.getHeight() >= 208);
		assertTrue(gs.bChooseLang);
		Phone.waitFor("flags drawn", 3000, new Phone.Condition() {
			public boolean holds() {
				return gs.I2Flags != null && gs.I2Flags.loaded;
			}
		});
		assertEquals(6, gs.I2Flags.py);

		// pauseApp then startApp must resume the shown GameScreen rather than build a new one.
		MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		phone.pauseApp();
		phone.startApp();
		Phone.sleep(500);
		assertSame("resumed, not started anew", gs, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
	}

	@Test(timeout = 10000)
	public void job02_aLanguageWithNoSectionIsNotRead() {
		MultiOutPut mu = new MultiOutPut(176, 208, 2);
		mu.loadTradManually("en-US");
		assertNull(mu.sTrad[3]);
	}

	@Test
	public void job02_chosenLanguageGivesTheMenuInIt() {
		final GameScreen gs = Phone.start();
		Phone.press(Phone.UP);
		assertEquals(5, gs.iChoosedLang);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(1, gs.iChoosedLang);
		Phone.press(Phone.SELECT);
		assertFalse(gs.bChooseLang);
		Phone.waitFor("the main menu", 15000, new Phone.Condition() {
			public boolean holds() {
				return gs.draw && gs.runMenu && gs.iShowIntroscreen == 0;
			}
		});
		assertEquals("SPIELEN", gs.mu.sTrad[3]);
		assertEquals("musik aus", gs.mu.sTrad[14]);
		assertEquals(0, gs.iMenu);
	}
}
