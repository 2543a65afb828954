/*
 * Groups up to eight MenuItems into a vertical list whose selected index moves with the up and
 * down keys. Menus nest: entering a focusable item makes it the active menu until it reports a
 * cancel. Fonts, icons, animators and row spacing are static, so every SubMenu shares them, and
 * setFonts must run before render. handleInput returns a code: -100 for cancel at this level, -96
 * for navigation, -97 for enter on a plain item, a centered item's selection, or the selected
 * item's own result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SubMenu extends MenuItem
{
	/**
	 * Fixed at eight slots; addItem ignores any further items.
	 */
	private MenuItem[] items;
	public int         count;
	private boolean    transitioning;

	private static int spacing = 0;

	private static SpriteSheet leftIcon         = null;
	private static Oscillator  leftIconAnimator = null;
	private static int         leftIconOffset   = 0;

	private static SpriteSheet rightIcon         = null;
	private static Oscillator  rightIconAnimator = null;
	private static int         rightIconOffset   = 0;

	private static BitmapFont normalFont           = null;
	private static BitmapFont selectedFont         = null;
	private static BitmapFont disabledFont         = null;
	private static BitmapFont disabledSelectedFont = null;

	public static int upKeys      = 66;
	public static int downKeys    = 4097;
	public static int enterKeys   = 393744;
	public static int cancelKeys  = 114688;

	/**
	 * The range stays 0 to 0 until items are added. The item is focusable, and flags contributes
	 * only the wrap bit 2 and bit 8.
	 */
	public SubMenu(String label, int flags)
	{
		super(label, 0);
		this.items     = new MenuItem[8];
		this.count     = 0;
		this.maxIndex  = 0;
		this.minIndex  = 0;
		this.flags     = 1 | (flags & 0xa);
		this.transitioning = false;
	}

	public static void reset()
	{
		// Clears the shared fonts, icons and animators, while spacing and icon offsets keep their
		// values.
		rightIcon         = null;
		leftIcon          = null;

		rightIconAnimator = null;
		leftIconAnimator  = null;

		disabledSelectedFont = null;
		disabledFont         = null;
		selectedFont         = null;
		normalFont           = null;
	}

	public static void setFonts(BitmapFont normal,
	                            BitmapFont selected,
	                            BitmapFont disabled,
	                            BitmapFont disabledSelected)
	{
		normalFont           = normal;
		selectedFont         = selected;
		disabledFont         = disabled;
		disabledSelectedFont = disabledSelected;
	}

	public static void setIcons(SpriteSheet icons,
	                            Oscillator animator,
	                            int offset, int sides)
	{
		// Bit 1 sets the left icon and bit 4 the right, so one call with sides 5 gives both the
		// same sheet and animator.
		if ((sides & 1) != 0) {
			leftIcon         = icons;
			leftIconAnimator = animator;
			leftIconOffset   = offset;
		}

		if ((sides & 4) != 0) {
			rightIcon         = icons;
			rightIconAnimator = animator;
			rightIconOffset   = offset;
		}
	}

	public static void setSpacing(int pixels)
	{
		spacing = pixels;
	}

	public void addItem(MenuItem menuItem)
	{
		if (count < 8) {
			items[count++] = menuItem;
			maxIndex = count-1;
		}
	}

	public SubMenu getActiveMenu()
	{
		SubMenu active = this;

		// Focusable items are assumed to be SubMenus, since they are cast here and in handleInput.
		if (transitioning) {
			active = ((SubMenu)items[selected]).
			         getActiveMenu();
		}

		return active;
	}

	public MenuItem getSelectedItem()
	{
		SubMenu activeMenu = getActiveMenu();

		return activeMenu.getItem(activeMenu.selected);
	}

	public MenuItem getItem(int index)
	{
		return items[index];
	}

	public int handleInput(KeyState keys, int delta)
	{
		if (transitioning) {
			int control = ((SubMenu)items[selected]).
					      handleInput(keys, delta);

			// A cancel inside the child closes only that level and is reported upward as
			// navigation.
			if (control == -100) {
				transitioning = false;
				return -96;
			}

			return control;
		}

		if (keys.isPressed(cancelKeys)) {
			return -100;
		} else if (keys.isPressed(enterKeys)) {
			// Needs at least one item, because items[selected] is read here and below.
			if (items[selected].isFocusable()) {
				transitioning = true;
				return -96;
			}

			if (items[selected].isCentered()) {
				return items[selected].selected;
			}

			return -97;
		}

		boolean repeat = false;

		// Uses the same repeat timing as MenuItem.handleInput, applied to the up and down keys.
		if (keys.isHeld(upKeys | downKeys)) {
			if ((cooldown -= delta) <= -cooldownStep) {
				cooldown += cooldownStep;
				repeat = true;
			}
		} else {
			cooldown = cooldownMax - cooldownStep;
		}

		if (keys.isHeld(upKeys)) {
			if (repeat || keys.isPressed(upKeys)) {
				decrement(1);
				return -96;
			}
		}

		if (keys.isHeld(downKeys)) {
			if (repeat || keys.isPressed(downKeys)) {
				increment(1);
				return -96;
			}
		}

		// Other keys go to the selected item, so left and right change its option.
		return items[selected].handleInput(keys, delta);
	}

	public void render(Graphics g, int x, int y, int flags)
	{
		SubMenu menu      = getActiveMenu();
		int     length    = menu.count;
		int     itemPos   = y;
		int     nextPos   = 0;
		int     activeIdx = menu.selected;

		if ((flags & 0x20) != 0) {
			// Total height is length rows plus length - 1 gaps: 3 rows of 12 with spacing 4 give
			// 44, so a centered list starts 22 above y.
			itemPos -= ((length * normalFont.cellHeight) +
			           ((length - 1) * spacing)) >> 1;
		} else if ((flags & 0x40) != 0) {
			itemPos -= ((length * normalFont.cellHeight) +
			           ((length - 1) * spacing)) - 1;
		}

		// Each row is drawn at its vertical center, half a cell below its top.
		nextPos = itemPos + (normalFont.cellHeight >> 1);

		// the selected entry is drawn last so it sits on top
		for (int i = 0; i < length; i++) {
			if (i == activeIdx) {
				itemPos = nextPos;
			} else {
				drawEntry(g, menu.getItem(i), x, nextPos,
				          flags, false);
			}

			nextPos += normalFont.cellHeight + spacing;
		}

		drawEntry(g, menu.getItem(activeIdx), x, itemPos,
		          flags, true);
	}

	private void drawEntry(Graphics g, MenuItem item,
	                       int x, int y, int flags,
	                       boolean selected)
	{
		String    text     = item.label;
		BitmapFont font     = null;
		int       iconSlot = 0;
		int       frame    = 0;

		if (item.enabled) {
			font = selected ? selectedFont : normalFont;
		} else {
			font = selected ? disabledSelectedFont :
			       disabledFont;
		}

		// 0x20 asks drawItem for vertical centering, and the low three bits pick the horizontal
		// layout.
		int width = item.drawItem(g, font, x, y,
				    0x20 | (flags & 7));

		if (!selected) {
			return;
		}

		if (leftIcon != null) {
			frame    = 0;
			iconSlot = x;

			if (leftIconAnimator != null) {
				frame = leftIconAnimator.getValue();
			}

			// The left icon ends offset pixels left of x, and sits further left by half or all of
			// the text width for anchor bits 2 and 4.
			if ((flags & 1) != 0) {
				iconSlot -= leftIcon.frameWidth +
				            leftIconOffset;
			} else if ((flags & 2) != 0) {
				iconSlot -= leftIcon.frameWidth +
					       (width >> 1) +
					       leftIconOffset;
			} else if ((flags & 4) != 0) {
				iconSlot -= leftIcon.frameWidth + width +
						    leftIconOffset;
			}

			// Icons are centered vertically on the row.
			leftIcon.drawFrame(g, frame, iconSlot, y -
			(leftIcon.getFrameHeight() >> 1));
		}

		if (rightIcon != null) {
			frame    = 0;
			iconSlot = x;

			if (rightIconAnimator != null) {
				frame = rightIconAnimator.getValue();
			}

			// Mirrors the left icon: offset pixels right of x, x + width/2 or x + width for anchor
			// bits 4, 2 and 1.
			if ((flags & 4) != 0) {
				iconSlot += rightIconOffset;
			} else if ((flags & 2) != 0) {
				iconSlot += (width >> 1) +
						    rightIconOffset;
			} else if ((flags & 1) != 0) {
				iconSlot += width + rightIconOffset;
			}

			rightIcon.drawFrame(g, frame, iconSlot, y -
			(rightIcon.getFrameHeight() >> 1));
		}
	}
}
