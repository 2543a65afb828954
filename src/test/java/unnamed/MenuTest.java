/*
 * Drives the main menu by hand on a freshly emptied record store. It checks moving and wrapping
 * the selection, and changing options and reading them back from the record. It also checks the
 * order of tutorial, then timed game, with HELP bringing the tutorial back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	@Before
	public void newPhone() throws Exception {
		// Deleting the record store gives each test a first run, with no settings left over from
		// another test.
		freshStore();
	}

	@Test
	public void mainMenuMovesWrapsAndPlays() throws Exception {
		MenuState m = (MenuState) state(1);
		// PLAY, HELP, the options entry and EXIT, in that order.
		assertEquals(4, m.menu.count);
		press(m, DOWN);
		assertEquals("HELP", m.menu.getSelectedItem().label);
		press(m, UP);
		press(m, UP);
		assertEquals("up from PLAY wraps to EXIT", "EXIT", m.menu.getSelectedItem().label);
		press(m, DOWN);
		assertEquals("PLAY", m.menu.getSelectedItem().label);
		press(m, FIRE);
		assertTrue("PLAY asks for state 2", transitionRequested());
	}

	@Test
	public void optionsChangeAndAreKept() throws Exception {
		MenuState m = (MenuState) state(1);
		press(m, DOWN);
		press(m, DOWN);
		press(m, FIRE);
		assertSame(m.menuOptions, m.menu.getActiveMenu());
		// Three steps left reach OFF; then RIGHT gives 1 and FIRE gives 2.
		for (int i = 0; i < 3; i++) {
			press(m, LEFT);
		}
		assertEquals("VOL OFF", 0, m.settings.volume);
		press(m, RIGHT);
		press(m, FIRE);
		assertEquals("right, then enter, raise VOL", 2, m.settings.volume);
		assertEquals("up from OFF starts the tune", 1, get(m.player, "playState"));
		press(m, DOWN);
		press(m, FIRE);
		assertEquals("HINTS OFF", 0, m.settings.hints);
		press(m, DOWN);
		press(m, FIRE);
		assertSame("BACK", m.menu, m.menu.getActiveMenu());
		// Disposed as the loop would, before a new Settings reads the record back.
		m.dispose();

		Settings kept = new Settings();
		kept.loadRecord();
		assertEquals(2, kept.volume);
		assertEquals(0, kept.hints);
	}

	@Test
	public void tutorialFirstThenTimedGameAndHelpBringsItBack() throws Exception {
		MenuState m = (MenuState) state(1);
		press(m, FIRE);
		assertTrue(transitionRequested());
		TutorialScreen t = (TutorialScreen) next(m, 2);
		assertTrue("a fresh phone gets the tutorial", t.settings.tutorial);
		// Waits up to 1000 frames, about 16 s, for each of three texts to finish; KEY0 then moves
		// on.
		for (int text = 0; text < 3; text++) {
			for (int i = 0; i < 1000 && !(Boolean) get(t, "waitingForInput"); i++) {
				frame(t, 0, FRAME);
			}
			assertEquals(text, get(t, "currentPiece"));
			press(t, KEY0);
		}
		press(t, SOFT);
		assertTrue((Boolean) get(t, "paused"));
		press(t, DOWN);
		assertEquals("SKIP", t.menu.getSelectedItem().label);
		press(t, FIRE);
		assertTrue(transitionRequested());

		TutorialScreen game = (TutorialScreen) next(t, 2);
		assertFalse("then the timed game", game.settings.tutorial);
		// Shifting the 16.16 time right by 16 gives whole seconds.
		assertEquals(60, (Integer) get(game, "timeLeft") >> 16);

		m = (MenuState) next(game, 1);
		// HELP opens the tutorial even though the tutorial flag was cleared.
		press(m, DOWN);
		press(m, FIRE);
		assertTrue("HELP", transitionRequested());
		assertTrue("runs the tutorial again", ((TutorialScreen) next(m, 2)).settings.tutorial);
	}
}
