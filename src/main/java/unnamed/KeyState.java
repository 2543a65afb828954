package unnamed;

/**
 * Turns successive key bitmasks into held, newly pressed and newly released sets. These are
 * refreshed by one setKeys call per frame.
 */
public class KeyState
{
	private int currentKeys;
	private int previousKeys;
	private int pressedKeys;
	private int releasedKeys;

	public KeyState(int keys)
	{
		previousKeys = keys;
		currentKeys = keys;
		pressedKeys = 0;
		releasedKeys = 0;
	}

	public void setKeys(int keys)
	{
		previousKeys = currentKeys;
		currentKeys = keys;
		// Example: with previous 0b0110 and current 0b0011, pressed is 0b0001 and released is
		// 0b0100.
		pressedKeys = currentKeys & ~previousKeys;
		releasedKeys = previousKeys & ~currentKeys;
	}

	public boolean isPressed(int keys)
	{
		return (pressedKeys & keys) != 0;
	}

	public boolean isReleased(int keys)
	{
		return (releasedKeys & keys) != 0;
	}

	public boolean isHeld(int keys)
	{
		return (currentKeys & keys) != 0;
	}
}
