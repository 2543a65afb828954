package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws single frames from a horizontal strip image. Each frame is frameWidth wide and the full
 * image height, and is shown by clipping to the frame and shifting the strip.
 */
public class SpriteSheet
{
	private Image image;
	public  int   frameWidth;

	public SpriteSheet()
	{
		super();
	}

	public SpriteSheet(Image sheet, int frameSize)
	{
		super();
		image      = sheet;
		frameWidth = frameSize;
	}

	public void drawAligned(Graphics target, int index, int x,
	                        int y, int alignment)
	{
		// Bits 2 and 4 center or right-align the frame on x; 0x20 and 0x40 do the same vertically
		// on y.
		if ((alignment & 2) != 0) {
			x -= frameWidth >> 1;
		} else if ((alignment & 4) != 0) {
			x -= frameWidth;
		}

		if ((alignment & 0x20) != 0) {
			y -= image.getHeight() >> 1;
		} else if ((alignment & 0x40) != 0) {
			y -= image.getHeight();
		}

		drawFrame(target, index, x, y);
	}

	public void drawFrame(Graphics target, int index,
	                      int x, int y)
	{
		int cx = frameWidth;
		int cy = image.getHeight();
		int clipX = x;
		int clipY = y;

		// clip to the frame, trimmed at the screen's top-left edge
		if (x < 0) {
			if (x <= -cx) {
				return;
			}

			cx += x;
			clipX = 0;
		}

		if (y < 0) {
			if (y <= -cy) {
				return;
			}

			cy += y;
			clipY = 0;
		}

		// This clip replaces any earlier clip on target and stays set after the call. For index 3
		// and width 18 at x 10, the strip is drawn at x -44 so that frame 3 lands in the clip.
		target.setClip(clipX, clipY, cx, cy);
		target.drawImage(image,x-(index*frameWidth),y,
		                       Graphics.LEFT |
		                       Graphics.TOP);
	}

	public int getFrameHeight()
	{
		return image.getHeight();
	}
}
