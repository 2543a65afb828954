/*
 * Starts the real MIDlet and checks that its canvas opens on the intro state, then reaches the
 * main menu while a key is held.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void theIntroHandsOverToTheMainMenu() throws Exception {
		final AssetGame canvas = Phone.start();
		assertTrue("state 0 is the intro", Phone.await(() -> Phone.get(canvas, "state") instanceof GameScene, 5000));
		canvas.keys = 0x40; // key 2 held
		assertTrue("then the main menu", Phone.await(() -> Phone.get(canvas, "state") instanceof MenuState, 5000));
		canvas.keys = 0;
	}
}
