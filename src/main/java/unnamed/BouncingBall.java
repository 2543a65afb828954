package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class BouncingBall extends Entity
{
	/** The sprite frames of the ball, chosen by the spring position. */
	private SpriteSheet ballSprite = null;
	
	/** The frames of the launch arrow, one for each angle. */
	private SpriteSheet arrowSprite = null;
	
	/** The phase that sweeps the thrust angle while the button is held. */
	private int angle = 0;
	
	/**
	 * The position of the spring in the ball.
	 * Scales between 0 and 65535, resting at 45875.
	 */
	private int spring = 45875;
	
	/** The pace at which the spring moves. */
	private int springVelocity = 0;
	
	/** The animation offset of the sprite, derived from the spring position. */
	public int offset = 0;
	
	/** The velocity of the ball. */
	private ZeroPoint velocity = null;
	
	public BouncingBall(KeyState keys, SpriteSheet ballSprite, SpriteSheet arrowSprite)
	{
		this.ballSprite = ballSprite;
		this.arrowSprite = arrowSprite;
		
		this.keys = keys;
		active = true;
		velocity = new ZeroPoint();
		location.set(88 << 16, 104 << 16);
		updateOffset();
	}
	
	public void update(int dt)
	{
		// set when the button was held or released during this step
		boolean pushed = false;
		
		if (keys.isHeld(131071) && active)
		{
			angle += ((3 * dt) >> 2);
			pushed = true;
			// Shifting dt before multiplying keeps 16.16 products inside an int.
			if ((spring -= (52 * 8) * (dt >> 8)) < 0)
			{
				spring = 0;
			}
			updateOffset();
			springVelocity = 0;
		}
		else if (keys.isReleased(131071) && active)
		{
			// set the velocity
			int a = nextAngle();
			velocity.x = (int)((36L << 18) * MathUtil.cos(a) >> 30);
			pushed = true;
			springVelocity = 0;
			if (isOnGround() && spring < 45875)
			{
				// Jump speed grows with compression; at spring 0 it is (45875 >> 8) * 141312 = 179
				// * 141312.
				velocity.y = (45875 - spring >> 8) * 141312;
			}
		}
		else
		{
			spring += (springVelocity >> 8) * (dt >> 8);
			if (spring >= 65536)
			{
				spring = 65536 - 1;
				springVelocity = 0;
			}
			else if (spring < 0)
			{
				spring = 0;
				springVelocity = 0;
			}
			springVelocity += (40 * (45875 - spring) >> 8) * (dt >> 8);
			springVelocity -= (3 * springVelocity >> 10) * (dt >> 8);
			// Snaps to rest when within 48 * 256 velocity and 16 * 256 position of it, so the
			// spring never jitters forever.
			if (springVelocity < 256 * 48 && springVelocity > -256 * 48 &&
				45875 - spring < 256 * 16 && 45875 - spring > -256 * 16)
			{
				springVelocity = 0;
				spring = 45875;
			}
			updateOffset();
		}
		// add a gravity value to the velocity
		velocity.y += 32768 * (dt >> 8);
		// update the position of the ball
		location.x += (velocity.x >> 8) * (dt >> 8);
		location.y += (velocity.y >> 8) * (dt >> 8);
		// constrain the horizontal position to the screen
		if ((location.x >> 16) > 167)
		{
			location.x = 167 << 16;
			velocity.x = -velocity.x;
		}
		else if ((location.x >> 16) < 9)
		{
			location.x = 9 << 16;
			velocity.x = -velocity.x;
		}
		if ((location.y >> 16) < -4 - (offset >> 1))
		{
			location.y = (-4 - (offset >> 1) << 16);
			System.out.println("Roof hit velocity: " + (velocity.y >> 16));
			velocity.y = 0;
		}
		else
		// constrain the vertical position to the ground
		if (isOnGround())
		{
			if (!active)
			{
				spring = 45875;
				springVelocity = 0;
				updateOffset();
			}
			location.y = (183 - (offset >> 1)) << 16;
			velocity.x -= (velocity.x >> 7) * (dt >> 8);
			// pushed keeps a bounce from overwriting the launch velocity set in this same step.
			if (velocity.y > 0 && !pushed)
			{
				springVelocity = 48 * 2048;
				// Rebound keeps 144/256 of the landing speed, reversed.
				velocity.y = -(velocity.y >> 8) * (48 * 3);
			}
		}
	}
	
	public boolean isOnGround()
	{
		return (location.y >> 16) >= 183 - (offset >> 1);
	}
	
	private void updateOffset()
	{
		offset = MathUtil.lerp(18 << 16, 32 << 16, spring) >> 16;
	}
	
	private int nextAngle()
	{
		/* The angle bias which the user 
		 * may deflect the angle to. */
		int bias = 21846;
		
		return 16384 + (int) ((MathUtil.sin(angle) * (long) bias) >> 31);
	}
	
	public void activate()
	{
		active = true;
	}
	
	public void deactivate()
	{
		active = false;
	}
	
	public void paint(Graphics g)
	{
		// draw moving sprite
		int x = location.x >> 16;
		int y = location.y >> 16;
		
		// 10 * spring >> 16 gives frames 0 to 9 only while spring stays below 65536; at rest it is
		// 6.
		ballSprite.drawFrame(g, (10 * spring >> 16), x - 9, y - 32 + (offset >> 1));
		// draw the launcher while the button is held
		if (keys.isHeld(131071) &&
		    active)
		{
			int left = 7;
			int top = 7;
			
			int a = nextAngle();
			int dx = x + (int) ((30L * MathUtil.cos(a)) >> 30);
			if (dx < left)
			{
				dx = left;
			}
			else if (dx > 352 / 2 - left)
			{
				dx = 352 / 2 - left;
			}
			
			// 11993088 is 183 << 16, the ground line, so d2 reaches 65536 when the ball is 41
			// pixels above ground minus 9; below that the flame is pulled in.
			int d2 = (11993088 - location.y - (9 << 16)) / 41;
			
			int dy = y;
			if (d2 < 65536)
			{
				dy = y - ((65536 - d2) * (int) (30L * MathUtil.sin(a) >> 30) >> 16);
			}
			else if (y < top)
			{
				dy = top;
			}
			
			// a of 27307 gives frame 0, lower angles higher frames, clamped to the 9 frames.
			int frame = 9 * (27307 - a) / 21846;
			if (frame < 0)
			{
				frame = 0;
			}
			else if (frame >= 9)
			{
				frame = 8;
			}
			
			arrowSprite.drawFrame(g, frame, dx - left, dy - top);
		}
	}
	
	private KeyState keys = null;
	
	/**
	 * The read order must match writeState; an exception leaves the remaining fields unchanged.
	 */
	public void readState(DataInputStream s)
	{
		try {
			location.x = s.readInt();
			location.y = s.readInt();
			velocity.x = s.readInt();
			velocity.y = s.readInt();
			angle = s.readInt();
			spring = s.readInt();
			springVelocity = s.readInt();
			offset = s.readInt();
		} catch (Exception ex) {}
	}
	
	public void writeState(DataOutputStream s)
	{
		try {
			s.writeInt(location.x);
			s.writeInt(location.y);
			s.writeInt(velocity.x);
			s.writeInt(velocity.y);
			s.writeInt(angle);
			s.writeInt(spring);
			s.writeInt(springVelocity);
			s.writeInt(offset);
		} catch (Exception ex) {}
	}
}
