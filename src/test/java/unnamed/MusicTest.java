/*
 * Checks which tune the MIDI player plays, how often and how loud: on the menu, in the timed game
 * and at game over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
	/** Asserts that the MIDI player plays melody as many times as given, at the VOL level. */
	private static void plays(MenuScreen s, int melody, int repeats) throws Exception {
		Player midi = (Player) get(s.player, "midiPlayer");
		assertEquals(melody, get(s.player, "melodyIndex"));
		assertEquals(Player.STARTED, midi.getState());
		assertNotNull("the sample is a MIDI sequence", get(midi, "sequence"));
		assertEquals(repeats, get(midi, "iLoopCount"));
		// VOL becomes fifths of 16.16: volume 2 gives 2 * 65536 / 5 = 26214.
		assertEquals(s.settings.volume * 0x10000 / 5, get(s.player, "volume"));
	}

	@Test
	public void menuGameAndGameOverTunes() throws Exception {
		freshStore();
		MenuState m = (MenuState) state(1);
		frame(m, 0, FRAME);
		assertEquals("nothing before 0.25 s", 0, get(m.player, "playState"));
		// After 17 frames of 1048, 17816 in all, the 0.25 s mark of 16384 has passed.
		for (int i = 0; i < 16; i++) {
			frame(m, 0, FRAME);
		}
		plays(m, 0, 1);
		// The tune ends in real time, so this polls for up to 6 s until the player stops.
		assertTrue("it plays once", await(() -> frame(m, 0, FRAME) == -1 && get(m.player, "playState").equals(0), 6000));
		press(m, DOWN);
		press(m, DOWN);
		press(m, FIRE);
		// Going down to OFF and then up again restarts the stopped menu tune.
		for (int i = 0; i < 3; i++) {
			press(m, LEFT);
		}
		press(m, RIGHT);
		press(m, FIRE);
		plays(m, 0, 1);

		m.settings.tutorial = false;
		TutorialScreen game = (TutorialScreen) next(m, 2);
		int melody = (Integer) get(game.player, "melodyIndex");
		assertTrue(melody == 2 || melody == 3);
		plays(game, melody, -1);

		set(game, "timeLeft", 0);
		// With no time left the game ends within a few frames; one more frame starts the game-over
		// tune.
		for (int i = 0; i < 200 && !(Boolean) get(game, "gameOver"); i++) {
			frame(game, 0, FRAME);
		}
		frame(game, 0, FRAME);
		plays(game, 1, 1);
	}
}
