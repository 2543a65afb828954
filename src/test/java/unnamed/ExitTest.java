/*
 * Selects EXIT from the main menu of the hand-driven state, then checks that the emulator's
 * running MIDlet counts as destroyed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		MenuState m = (MenuState) state(1);
		MIDlet spring = MIDletBridge.getCurrentMIDlet();
		// UP from PLAY, the first item, wraps round to EXIT.
		press(m, UP);
		assertEquals("EXIT", m.menu.getSelectedItem().label);
		press(m, FIRE);
		assertTrue("notifyDestroyed", (Boolean) get(spring, "destroyed"));
	}
}
