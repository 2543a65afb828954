/*
 * Checks rules that need no running state: menu selection with key repeat, the settings record
 * round trip, text wrapping against a bitmap font, and walking the resource archive.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RulesTest {
	@Test
	public void menuSelectionWrapsAndRepeatsWhileHeld() {
		SubMenu menu = new SubMenu("", 2);
		for (int i = 0; i < 4; i++) {
			menu.addItem(new MenuItem("ITEM", i));
		}
		KeyState keys = new KeyState(0);
		int[] held = new int[9];
		for (int frame = 0; frame < held.length; frame++) {
			keys.setKeys(DOWN);
			// 8192 is 0.125 s in 16.16. The press moves at once, the sixth frame reaches 0.75 s,
			// and from then on each frame moves one, wrapping 3 to 0.
			menu.handleInput(keys, 8192);
			held[frame] = menu.selected;
		}
		// one step on the press, the repeat after 0.75 s held, then every 0.125 s, wrapping
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 2, 3, 0, 1}, held);
		keys.setKeys(0);
		menu.handleInput(keys, 8192);
		// From 1, the new press steps to 0; the second frame, 0.25 s in, is still inside the
		// delay.
		for (int frame = 0; frame < 2; frame++) {
			keys.setKeys(UP);
			menu.handleInput(keys, 8192);
		}
		assertEquals("no repeat before the delay", 0, menu.selected);
	}

	@Test
	public void settingsRecordRoundTrip() throws Exception {
		freshStore();
		Settings s = new Settings();
		s.highScore = 12345;
		s.tutorial = false;
		s.volume = 5;
		s.hints = 0;
		s.savedGame = new byte[] {1, 2, 3};
		// Three saves in a row, the last with 200 bytes ending in 7, must leave a single record
		// holding only the last.
		s.saveRecord();
		s.savedGame = null;
		s.saveRecord();
		s.savedGame = new byte[200];
		s.savedGame[199] = 7;
		s.saveRecord();

		RecordStore store = RecordStore.openRecordStore("GameData", false);
		assertEquals("a save replaces the record", 1, store.getNumRecords());
		store.closeRecordStore();
		Settings read = new Settings();
		read.loadRecord();
		assertEquals(12345, read.highScore);
		assertEquals(false, read.tutorial);
		assertEquals(5, read.volume);
		assertEquals(0, read.hints);
		assertArrayEquals(s.savedGame, read.savedGame);

		s.savedGame = null;
		s.saveRecord();
		read.loadRecord();
		// A null saved game is written as length 0 and read back as null, not as an empty array.
		assertNull("no saved game is stored as length 0", read.savedGame);
	}

	@Test
	public void wrappedTextBreaksAtTheWidthAndAtBr() throws Exception {
		ResourceCache assets = game().assets;
		BitmapFont font = new BitmapFont(assets.getImage(18), assets.getBytes(19));
		// "AAAA BBBB" is 52 px wide, "AAAA BBBB CCCC" 81 px
		assertLines(new String[] {"AAAA BBBB", "CCCC"}, new WrappedText("AAAA BBBB CCCC", font, 60, 2));
		assertLines(new String[] {"AAAA", "", "BBBB", "CCCC"},
				new WrappedText("AAAA<br/><br/>BBBB<br/>CCCC", font, 60, 2));
		// A word wider than the 30 px line is dropped and leaves an empty line between its
		// neighbours.
		assertLines(new String[] {"A", "", "B"}, new WrappedText("A TOOWIDEFORTHELINE B", font, 30, 2));
	}

	private static void assertLines(String[] expected, WrappedText text) throws Exception {
		assertArrayEquals(expected, (String[]) get(text, "lines"));
	}

	@Test
	public void archiveWalksEntryByEntry() throws Exception {
		ResourceArchive archive = new ResourceArchive("b", 64 * 1024);
		assertEquals(95, archive.readEntry(17).length);
		byte[] png = archive.readEntry(0);
		// Bytes 1 to 3 of a PNG signature are the letters PNG.
		assertTrue(png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
		// DataInputStream reads the first four bytes of entry 20 as one big-endian int.
		assertEquals(0x48534D50, new java.io.DataInputStream(new java.io.ByteArrayInputStream(archive.readEntry(20))).readInt());
		// Entries 0 to 20 exist; asking for 21 returns null.
		assertNull("past the last entry", archive.readEntry(21));
	}
}
