/*
 * Holds one menu entry: a label plus either an id or a list of options, with a selected index kept
 * between minIndex and maxIndex. handleInput turns left and right keys from a KeyState into index
 * changes, with auto-repeat while they are held. drawItem draws the label and current option with
 * a BitmapFont. Bits of flags drive behaviour: 1 focusable, 2 wrap at the ends, 4 show options and
 * take input, 8 continuous change, and 0x10 makes SubMenu return the selection when the item is
 * chosen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem
{
	/**
	 * Key bitmasks tested against KeyState, where any set bit counts.
	 */
	public static int leftKeys  = 264;
	public static int rightKeys = 1028;

	public String   label;
	public String[] options;
	public int      selected;
	public int      minIndex;
	public int      maxIndex;
	public int      flags;

	public boolean  enabled     = true;
	public boolean  multiLine   = false;

	/**
	 * Times are in delta units: a held key first repeats after 40960 + 8192 = 49152 units, then
	 * every 8192.
	 */
	public int      cooldownMax = 49152;
	public int      cooldownStep= 8192;
	public int      cooldown    = cooldownMax - cooldownStep;

	/**
	 * The id is kept as the selection, which SubMenu returns when the item is chosen. flags is
	 * always 16, the range is unbounded and there are no options.
	 */
	public MenuItem(String label, int id)
	{
		this.label = label;
		this.flags = 16;
		this.minIndex = Integer.MIN_VALUE;
		this.maxIndex = Integer.MAX_VALUE;
		this.options = null;
		setSelected(id);
	}

	/**
	 * The range is 0 to options.length - 1 and the item is always visible. Only bits 2, 8 and 0x10
	 * of flags are kept, and the choice is clamped into range.
	 */
	public MenuItem(String label, int choice, String[] options,
	                int flags)
	{
		this.label = label;
		this.minIndex = 0;
		this.maxIndex = options.length - 1;
		this.flags = (4 | (flags & 0x1a));
		setSelected(choice);
		this.options = options;
	}

	public boolean isFocusable()
	{
		return (flags & 1) != 0;
	}

	public boolean isCentered()
	{
		return (flags & 0x10) != 0;
	}

	public boolean isVisible()
	{
		return (flags & 4) != 0;
	}

	public void setSelected(int choice)
	{
		if (choice > maxIndex) {
			selected = maxIndex;
		} else if (choice < minIndex) {
			selected = minIndex;
		} else {
			selected = choice;
		}
	}

	public String getSelectedText()
	{
		if (options == null) {
			return null;
		}

		return options[selected];
	}

	public String getOptionText(int option)
	{
		if (options == null || option < minIndex ||
		    option > maxIndex)
		{
			return null;
		}

		return options[option];
	}

	public void decrement(int steps)
	{
		selected -= steps;

		if (selected < minIndex) {
			// With wrap bit 2, an overshoot jumps to the opposite end however far it went;
			// otherwise the index clamps.
			if ((flags & 2) != 0) {
				selected = maxIndex;
			} else {
				selected = minIndex;
			}
		}
	}

	public void increment(int steps)
	{
		selected += steps;

		if (selected > maxIndex) {
			if ((flags & 2) != 0) {
				selected = minIndex;
			} else {
				selected = maxIndex;
			}
		}
	}

	public int handleInput(KeyState keys, int delta)
	{
		if (!isVisible()) {
			// -99 reports that nothing changed; -98 that the selection moved.
			return -99;
		}

		boolean repeat = false;

		// auto-repeat while a key stays held
		if (keys.isHeld(leftKeys | rightKeys)) {
			if ((cooldown -= delta) <= -cooldownStep) {
				cooldown += cooldownStep;
				repeat = true;
			}
		} else {
			cooldown = cooldownMax - cooldownStep;
		}

		if (keys.isHeld(leftKeys)) {
			if ((flags & 8) != 0) {
				// Continuous mode steps by cooldownStep * delta >> 16 each frame, so delta 16384
				// gives 2048 steps, then clamps or wraps.
				decrement(cooldownStep * delta >> 16);
				return -98;
			} else if (repeat || keys.isPressed(leftKeys)) {
				decrement(1);
				return -98;
			}
		}

		if (keys.isHeld(rightKeys)) {
			if ((flags & 8) != 0) {
				increment(cooldownStep * delta >> 16);
				return -98;
			} else if (repeat || keys.isPressed(rightKeys)) {
				increment(1);
				return -98;
			}
		}

		return -99;
	}

	public int drawItem(Graphics g, BitmapFont font, int x,
	                    int y, int flags)
	{
		int width = 0;
		int align = flags & 0x70;

		if (!isVisible()) {
			width = font.drawString(g, label, x, y, flags);
		} else {
			String selected = getSelectedText();

			if (selected != null) {
				int widest = 0;

				// multiLine reserves room for the widest option
				if (multiLine) {
					// Stops at the first null, which getOptionText returns past maxIndex, so this
					// relies on options starting at index 0.
					for (int i = 0; getOptionText(i) !=
						   null; i++) {
						width = font.stringWidth(
						    getOptionText(i));
						if (width > widest) {
							widest = width;
						}
					}
				} else {
					widest = font.stringWidth(selected);
				}

				// The gap is the value column width plus one space. The returned width covers
				// label and gap but not the value text, and stays 0 when there is no selected
				// text.
				int gap = widest + font.charWidth(' ');

				if ((flags & 1) != 0) {
					width = font.drawString(g, label,
					         x, y, align | 1) + gap;
					font.drawString(g, selected, x +
					width, y, align | 4);
				} else if ((flags & 2) != 0) {
					width = font.stringWidth(label) + gap;

					font.drawString(g, label, x - (width >> 1),
					y, align | 1);
					font.drawString(g, selected, x + (width >> 1),
					y, align | 4);
				} else if ((flags & 4) != 0) {
					width = font.drawString(g, label, x -
					gap, y, align | 4) + gap;
					font.drawString(g, selected, x,
					y, align | 4);
				}
			}
		}

		return width;
	}
}
