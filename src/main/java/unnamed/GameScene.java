/*
 * Runs a short animated scene on a black 176 by 208 screen. Each update steps a four-stage cycle:
 * frames swap one way, the sprite flies along an arc, frames swap back, then a wait stage. render
 * draws two images and the current frame. update returns 1 to leave the scene when key mask 64 is
 * held or display.elapsed passes 393216, and -1 otherwise. start must run first, since it creates
 * the key tracker and loads the images; an exception there leaves the remaining fields unset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene implements GameState
{
	private GameCanvas   display;

	private SpriteSheet  sprite;
	private Image        topImage;
	private Image        bottomImage;
	private Point        spritePos;
	private int          phase;
	private int          stage;
	private int          frame;
	private KeyState     keys;

	public GameScene(GameCanvas display)
	{
		this.display = display;
	}

	public void start()
	{
		keys = new KeyState(display.keys);

		try {
			ResourceCache cache = ((AssetGame)display).assets;

			topImage    = cache.getImage(10);
			bottomImage = cache.getImage(11);
			sprite      = new SpriteSheet(
			              cache.getImage(5), 18);

			// x is 16.16 fixed point, y is in whole pixels
			spritePos = new Point(-1179648, 150);
			frame = 9;
			phase = 0;
			stage = 1;
		} catch (Exception e) {}
	}

	public void dispose()
	{
	}

	public int update(int delta)
	{
		keys.setKeys(display.keys);

		if (keys.isHeld(64) ||
		    display.elapsed > 393216)
		{
			return 1;
		}

		switch (stage) {
		case 0:
			// Phase grows by 2752 per 256 delta units and this stage ends at 61440. The frame is
			// 10 minus a sine-derived term shifted down 30 bits, capped at 9.
			phase += 2752 * (delta >> 8);

			if (phase >= 61440) {
				phase = 0;
				frame = 9;
				stage++;
			} else {
				frame = 10-(int)((10L * MathUtil.sin(phase>>2))>>30);

				if (frame >= 10) {
					frame = 9;
				}
			}

			break;
		case 1:
			// Phase grows by 128 per 256 delta units and this stage ends at 65536. Because x is
			// 16.16, delta * 40 moves 40/65536 of a pixel per delta unit.
			phase += 128 * (delta >> 8);

			if (phase >= 65536) {
				phase = 0;
				spritePos.y = 150;
				stage++;
			} else {
				spritePos.x += delta * 40;
				spritePos.y = 150 -
				           (int)((120L *
				           MathUtil.sin(phase>>1))>>30);
			}

			break;
		case 2:
			phase += 2752 * (delta >> 8);

			if (phase >= 65536) {
				phase = 0;
				frame = 0;
				stage++;
			} else {
				frame = (10-(int)(
				        (10L * MathUtil.sin(
				        65536 - phase>>2))>>30));

				if (frame >= 10) {
					frame = 9;
				}
			}

			break;
		case 3:
			phase += delta;

			// Phase was reset to 0 on entering this stage, so any non-negative delta ends it on
			// the first update and the cycle restarts at stage 0.
			if (phase >= 0) {
				phase = 0;
				stage = 0;
			}

			break;
		}

		return -1;
	}

	public void render(Graphics g)
	{
		renderPaused(g);

		g.drawImage(topImage, 88, 104, Graphics.HCENTER |
		            Graphics.VCENTER);
		g.drawImage(bottomImage, 88, 207, Graphics.HCENTER |
		            Graphics.BOTTOM);

		sprite.drawFrame(g, frame, spritePos.x>>16, spritePos.y);
	}

	public void renderPaused(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, 176, 208);
		g.fillRect(0, 0, 176, 208);
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}
}
