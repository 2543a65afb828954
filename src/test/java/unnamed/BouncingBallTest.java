package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BouncingBallTest {
	/** Holds a key for some frames of the aim's sweep, releases it and returns the ball's x speed. */
	private static int releaseAfter(int frames) throws Exception {
		KeyState keys = new KeyState(0);
		BouncingBall ball = new BouncingBall(keys, null, null);
		for (int i = 0; i < frames; i++) {
			keys.setKeys(Phone.FIRE);
			ball.update(8192);
		}
		keys.setKeys(0);
		ball.update(8192);
		return ((Point) Phone.get(ball, "velocity")).x;
	}

	@Test
	public void theAimSweepsBothWaysOfStraightUp() throws Exception {
		assertTrue("early in the sweep the jump goes left", releaseAfter(2) < 0);
		assertTrue("later in the sweep it goes right", releaseAfter(10) > 0);
	}
}
