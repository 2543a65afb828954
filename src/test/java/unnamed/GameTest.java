/*
 * Drives state 2 by hand as the timed game, with the tutorial marked as seen and a high score of 1
 * saved first. The tests write blocks straight into the game's grid and step frames. They compare
 * score, time left, row count and the saved record with values worked out from the grid before and
 * after each frame. A game saved from the pause menu must come back through CONTINUE, and HELP
 * must still open the tutorial.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
	private TutorialScreen game;
	private int[][] grid;

	/** A timed game, the tutorial already seen, with this high score on record. */
	@Before
	public void timedGame() throws Exception {
		freshStore();
		Settings s = new Settings();
		s.tutorial = false;
		s.highScore = 1;
		// Saved before the state is created, so the new state starts from these settings; the
		// tutorial flag being off is what makes it the timed game.
		s.saveRecord();
		game = (TutorialScreen) state(2);
		// The reflected field is the game's own array, so filling rows here changes the board it
		// plays on.
		grid = (int[][]) get(game, "grid");
	}

	private int integer(String name) throws Exception {
		return (Integer) get(game, name);
	}

	@Test
	public void jumpsScoreTimeBlocksAddTimeAndABeatenHighScoreIsKept() throws Exception {
		// time blocks: 8 s on the top row, gold 10 s in the middle, 4 s at the bottom
		int[] kind = {2, 3, 2};
		int[] seconds = {8, 10, 4};
		for (int row = 0; row < 3; row++) {
			java.util.Arrays.fill(grid[row], kind[row]);
		}
		// At 1048 per frame, the first 300 frames are about 4.8 s and the hold is 40 frames, about
		// 0.64 s. The next loop starts with no key held, which releases the jump.
		for (int i = 0; i < 340; i++) {
			// the ball drops to the ground and settles, then a long hold compresses it fully
			frame(game, i < 300 ? 0 : FIRE, FRAME);
		}
		int score = 0, hits = 0;
		for (int i = 0; i < 600; i++) {
			// Each row is copied because the frame clears blocks in place. A cell that was set and
			// is now 0 was hit this frame.
			int[][] before = {grid[0].clone(), grid[1].clone(), grid[2].clone()};
			// Read before the frame: each hit scores with the chain and then raises it. With chain
			// 1 and two top-row hits, the score grows by 1*3 + 2*3 = 9 and the chain ends at 3.
			int chain = integer("multiplier"), time = integer("timeLeft");
			frame(game, 0, FRAME);
			int bonus = 0;
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 8; col++) {
					if (before[row][col] != 0 && grid[row][col] == 0) {
						score += chain++ * (3 - row);
						bonus += seconds[row];
						hits++;
					}
				}
			}
			assertEquals("3/2/1 times the chain", score, integer("score"));
			// One frame takes away 1048, and a gold hit adds 10 << 16, which is 655360.
			assertEquals("the seconds of the time blocks hit", time - FRAME + (bonus << 16), integer("timeLeft"));
		}
		assertTrue(hits > 0);

		// 26214 is 0.4 s in 16.16, so this waits at most 400 s of game time.
		for (int i = 0; i < 1000 && !(Boolean) get(game, "gameOver"); i++) {
			frame(game, 0, 26214);
		}
		assertTrue("the time ran out", (Boolean) get(game, "gameOver"));
		// press returns -1 only when neither of its two frames asked for another state.
		assertEquals("no way out before the result", -1, press(game, FIRE));
		for (int i = 0; i < 16; i++) {
			frame(game, 0, 26214);
		}
		assertSame("the result screen", game.hintIcons, game.fillImage);
		assertEquals("then a key goes back to the menu", 1, press(game, FIRE));
		// Disposed as the loop would, before the record is read back.
		game.dispose();

		Settings kept = new Settings();
		kept.loadRecord();
		assertEquals(score, kept.highScore);
	}

	@Test
	public void aSavedGameContinuesWhereItWasLeft() throws Exception {
		set(game, "score", 123);
		set(game, "rowsCleared", 7);
		set(game, "timeLeft", 42 << 16);
		press(game, SOFT);
		assertTrue((Boolean) get(game, "paused"));
		press(game, DOWN);
		press(game, DOWN);
		press(game, FIRE);
		assertEquals("SAVE GAME", game.menu.getSelectedItem().label);
		assertEquals("returns to the menu", 1, press(game, FIRE));

		MenuState m = (MenuState) next(game, 1);
		press(m, FIRE);
		assertEquals("CONTINUE", m.menu.getSelectedItem().label);
		press(m, FIRE);
		assertTrue(transitionRequested());
		game = (TutorialScreen) next(m, 2);
		assertEquals(123, integer("score"));
		assertEquals(7, integer("rowsCleared"));
		assertEquals(42 << 16, integer("timeLeft"));
		assertTrue("shown paused", (Boolean) get(game, "paused"));

		// saved again, then HELP: the tutorial runs with its own time, not the saved game
		press(game, DOWN);
		press(game, DOWN);
		press(game, FIRE);
		assertEquals(1, press(game, FIRE));
		m = (MenuState) next(game, 1);
		press(m, DOWN);
		press(m, FIRE);
		TutorialScreen help = (TutorialScreen) next(m, 2);
		assertTrue(help.settings.tutorial);
		assertFalse("runs", (Boolean) get(help, "paused"));
		// 299 << 16 is 299 s: the tutorial's own clock, not the 42 s that was saved.
		assertEquals(299 << 16, (int) (Integer) get(help, "timeLeft"));
	}

	@Test
	public void anEmptiedBottomRowShiftsTheRowsAndEveryFiftiethIsABonusRow() throws Exception {
		int[] top = {1, 1, 1, 0, 0, 0, 0, 2};
		grid[0] = top.clone();
		grid[1] = new int[8];
		grid[2] = new int[] {0, 0, 0, 0, 1, 0, 0, 0};
		set(game, "rowsCleared", 49);
		// the ball over column 4, low enough to reach the bottom row alone
		((BouncingBall) get(game, "ball")).location.set((4 * 22 + 11) << 16, 40 << 16);
		// Emptying the bottom row moves each row down and adds a top row. The middle row that
		// drops in is empty too, so this happens twice: the old top row reaches the bottom, row 50
		// sits above it, and the count goes from 49 to 51.
		frame(game, 0, FRAME);
		assertEquals("two rows emptied, two shifts", 51, integer("rowsCleared"));
		assertEquals(java.util.Arrays.toString(top), java.util.Arrays.toString(grid[2]));
		assertEquals("row 50 is all gold", "[3, 3, 3, 3, 3, 3, 3, 3]", java.util.Arrays.toString(grid[1]));
	}
}
