/*
 * Runs the real MIDlet from the intro into a game, then calls the canvas's hide and show
 * notifications directly. It checks that the pause menu opens, the tune stops, and the tune
 * restarts while the game stays paused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class PhonePauseTest {
	@Test
	public void hidingTheGamePausesItAndShowingItRestartsTheTune() throws Exception {
		final AssetGame canvas = start();
		// Held until the intro gives way to the menu; then FIRE is held for 0.1 s to pick PLAY.
		canvas.keys = 0x40;
		assertTrue(await(() -> get(canvas, "state") instanceof MenuState, 8000));
		canvas.keys = 0;
		Thread.sleep(100);
		canvas.keys = FIRE;
		Thread.sleep(100);
		canvas.keys = 0;
		assertTrue("PLAY opens the game", await(() -> get(canvas, "state") instanceof TutorialScreen
				&& ((TutorialScreen) get(canvas, "state")).progress > 0x10000, 8000));
		final TutorialScreen game = (TutorialScreen) get(canvas, "state");
		assertEquals("the tune plays", 1, get(game.player, "playState"));

		canvas.hideNotify();
		assertTrue("the pause menu", (Boolean) get(game, "paused"));
		assertEquals("the tune stops", 0, get(game.player, "playState"));
		canvas.showNotify();
		// The tune does not restart at once, hence the polling.
		assertTrue("and starts again", await(() -> get(game.player, "playState").equals(1), 3000));
		assertTrue((Boolean) get(game, "paused"));
	}
}
