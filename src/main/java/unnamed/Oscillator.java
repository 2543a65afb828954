package unnamed;

/**
 * Steps a 16.16 position across count units, at rate per 65536 delta units, and exposes base plus
 * its whole part, for example as an animation frame index.
 */
public class Oscillator
{
	private int base;
	private int range;
	private int position;
	private int speed;
	private int mode;

	private boolean reversed;
	private boolean finished;

	public void configure(int start, int count, int rate,
	                      int oscMode)
	{
		this.base     = start;
		this.range    = count << 16;
		this.speed    = rate;
		this.mode     = oscMode;
		this.position = 0;
		this.finished = false;
		this.reversed = false;
	}

	public int getValue()
	{
		return (base + (position >> 16));
	}

	// modes: 0 bounces back and forth, 1 stops at the end, 2 wraps around
	public void advance(int dt)
	{
		// Mode 0 reflects past the end, so with range 4 units a position of 4.5 becomes 3.5, and
		// it is marked finished only on the bounce back below 0. Mode 1 holds at range - 1, so
		// getValue stays below base + count.
		if (reversed) {
			position -= (dt * (long)speed)>>16;

			if (position < 0) {
				switch (mode) {
				case 0:
					position = -position;
					reversed = false;
					finished = true;
					break;
				case 1:
					position = 0;
					finished = true;
					break;
				case 2:
					position = range + position;
					finished = true;
					break;
				}
			}
		} else {
			position += (dt * (long)speed)>>16;

			if (position >= range) {
				switch (mode) {
				case 0:
					position = (2 * range) - position;
					reversed = true;
					break;
				case 1:
					position = range - 1;
					finished = true;
					break;
				case 2:
					position = position - range;
					finished = true;
					break;
				}
			}
		}
	}
}
