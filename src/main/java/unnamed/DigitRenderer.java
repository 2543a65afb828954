/*
 * Draws numbers and minute:second times from a sprite strip of digit frames. Glyphs are placed
 * left to right, one frame width plus one pixel apart, and the drawn width is returned so callers
 * can place what follows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitRenderer
{
	private SpriteSheet sprites;
	private int         spacing;

	public DigitRenderer(Image digits, int width)
	{
		sprites = new SpriteSheet(digits, width);
		spacing = 1;
	}

	// frames 0-9 are digits, 10 is the separator, 11 the minus sign
	public int drawNumber(Graphics g, int x, int y, int nb,
	                      int digits)
	{
		int start = x;
		int curr  = nb;
		int div   = 1;
		int offset= sprites.frameWidth + spacing;
		int n     = 0;

		// div becomes 10 to the power digits, so only the lowest digits are shown, zero-padded:
		// digits 3 and nb 1234 draw 234, and nb -42 draws minus, 0, 4, 2.
		for (int i = 0; i < digits; i++) {
			div *= 10;
		}

		if (nb < 0) {
			curr = -nb;
			sprites.drawFrame(g, 11, x, y);
			x += offset;
		}

		n = curr % div;

		while (div > 1) {
			div /= 10;
			int digit = n / div;
			n -= digit * div;
			sprites.drawFrame(g, digit, x, y);
			x += offset;
		}

		// Subtracts the spacing after the last glyph, so with a minus and three digits the width
		// is 4 * (frameWidth + 1) - 1.
		return x - start - spacing;
	}

	public void drawTime(Graphics g, int x, int y, int secs,
	                     int digits)
	{
		// The separator and the seconds follow the minutes with no extra spacing, and seconds
		// always take two digits: secs 125 with digits 1 draws 2, separator, 05.
		int separatorX = x + drawNumber(g, x, y, secs / 60, digits);

		sprites.drawFrame(g, 10, separatorX, y);
		drawNumber(g, separatorX + sprites.frameWidth, y,
		           secs % 60, 2);
	}
}
