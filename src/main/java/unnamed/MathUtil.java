package unnamed;

/**
 * Fixed-point helpers. Angles are 16.16 turns, 65536 being a full turn; sines and cosines are
 * 2.30, 1 << 30 being 1.0.
 */
public class MathUtil
{
	public static int sin(int angle)
	{
		return (int) (Math.sin(angle * Math.PI / 32768) * (1 << 30));
	}

	public static int cos(int angle)
	{
		return sin(angle + 16384);
	}

	/**
	 * a + (b - a) * t with t in 16.16, in long: the product overflows an int.
	 */
	public static int lerp(int a, int b, int t)
	{
		return a + (int) (((long) b - a) * t >> 16);
	}
}
