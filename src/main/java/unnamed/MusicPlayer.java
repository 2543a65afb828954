/*
 * Loads a table of clips and melodies from a binary stream and plays a melody clip by clip. Clips
 * of type 0x100 go through a Nokia Sound, and all others through an MMAPI MIDI Player. A melody is
 * a list of indices into the clip list; playNote plays each run of equal indices as one looped
 * play. pollPlayback must be called regularly, and it starts the next run once the current one has
 * finished. play takes -1 to loop forever, or a count of passes through the melody; 0 stops at
 * once.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer implements PlayerListener
{
	private final int  formatMagic    = 0x48534D50;
	private final byte formatVersion  = 1;
	private final byte formatFlags    = 0;
	private final int  typeMidi       = 0;
	private final int  tagMelody      = 0x100;
	private final int  tagSound       = 0x200;
	private final int  levelMin       = 0;
	private final int  gainMax        = 255;
	private final int  stateIdle      = 0;
	private final int  levelMax       = 100;
	private final int  stateMidi      = 300;
	private final int  stateSampled   = 301;

	private int        melodyIndex;
	private int        noteIndex;
	private int        repeatsLeft;

	// -1 nothing loaded, 0 stopped, 1 playing
	private int        playState     = -1;

	private class Sample
	{
		public byte[]  data;
		public short   type;

		public void read(DataInputStream in)
		{
			try {
				type = in.readShort();

				switch (type & 0xFF00) {
				case tagSound:
					if ((type & 1) != 0) {
						data = null;
						break;
					}

					data = in.readUTF().getBytes();
					break;
				case tagMelody:
				case 0x300:
					data = new byte[in.readShort()];
					in.read(data);
					break;
				}
			} catch (IOException e) {}
		}
	}

	private Vector     melodies      = new Vector();
	private Vector     sounds        = new Vector();

	private int        volume        = 65536;
	private Sound      sampledPlayer = null;
	private Player     midiPlayer    = null;

	/**
	 * Marked volatile because playerUpdate may run on a player thread while pollPlayback reads the
	 * field on the game thread. The stored value is compared against the PlayerListener constants
	 * by identity.
	 */
	private volatile String lastPlayerEvent = "deviceUnavailable";
	private int        activeKind    = stateIdle;

	public MusicPlayer()
	{
		super();
	}

	public void loadFromBytes(byte[] soundData)
	{
		load(new ByteArrayInputStream(soundData));
	}

	public void load(InputStream in)
	{
		stop();
		melodies.removeAllElements();
		sounds.removeAllElements();
		melodyIndex = 0;
		noteIndex   = 0;

		try {
			DataInputStream input = new DataInputStream(in);

			// A wrong magic number returns before playState is set, so a player that never loaded
			// stays at -1 and ignores play.
			if (input.readInt() != formatMagic) {
				return;
			}

			int formatVer = input.read() & 0x000000FF;
			input.read();
			short entries    = input.readShort();
			int  i, j;
			int  type;

			switch (formatVer) {
			case 1:
				for (i = 0; i < entries; i++) {
					type = input.readInt();

					// Entry types other than 0x100 and 0x200 add nothing to either list.
					switch (type) {
					case tagMelody:
						short l = input.readShort();
						int[] data = new int[l];

						for (j = 0; j < l; j++) {
							// Each byte is a signed index into the sounds vector, counted in the
							// order the sound entries appeared.
							data[j] = input.readByte();
						}

						melodies.addElement(data);
						break;
					case tagSound:
						Sample s = new Sample();
						s.read(input);
						sounds.addElement(s);
						break;
					}
				}

				break;
			}
		} catch (IOException e) {}

		playState = stateIdle;
	}

	private void playNote()
	{
		if (repeatsLeft == 0) {
			stop();
			return;
		}

		int[]  melody       = (int[])melodies.elementAt(melodyIndex);
		int    soundTag     = melody[noteIndex];
		int    repeatTarget = 0;
		Sample track        = (Sample)sounds.elementAt(soundTag);

		// consecutive entries naming the same sound become one looped play
		while (melody[noteIndex] == soundTag) {
			noteIndex++;
			repeatTarget++;

			// A single run spanning the whole melody under endless repeat becomes one clip looping
			// forever, with loop count -1 for the MIDI Player, which MMAPI plays endlessly. This
			// check also stops the loop from cycling without end over identical entries.
			if (repeatTarget == melody.length && repeatsLeft == -1) {
				if (track.type == tagMelody) {
					repeatTarget = 0;
					activeKind = stateSampled;
				} else {
					repeatTarget = -1;
					activeKind = stateMidi;
				}

				break;
			}

			// Example, melody {2, 2, 3} with repeats 1: the first call plays sound 2 with repeat
			// value 2. The next call reaches the end, drops repeatsLeft to 0 and plays sound 3
			// once. The call after that stops.
			if (noteIndex == melody.length) {
				if (repeatsLeft == -1) {
					noteIndex = 0;
				} else if (repeatsLeft > 0) {
					repeatsLeft--;

					if (repeatsLeft == 0) {
						break;
					}

					noteIndex = 0;
				}
			}
		}

		try {
			if (track.type == tagMelody) {
				activeKind = stateSampled;

				// The Sound object is kept and re-initialised, while a MIDI Player is made per
				// group and closed in stop() or when the next group starts.
				if (sampledPlayer == null) {
					sampledPlayer = new Sound(track.data, 1);
				} else {
					sampledPlayer.init(track.data, 1);
				}

				sampledPlayer.play(repeatTarget);
			} else {
				activeKind = stateMidi;

				if (midiPlayer != null) {
					midiPlayer.close();
				}
				midiPlayer = Manager.createPlayer(
					 new ByteArrayInputStream(track.data), "audio/midi");
				midiPlayer.addPlayerListener(this);
				// the last event came from the previous player
				lastPlayerEvent = PlayerListener.STARTED;
				midiPlayer.setLoopCount(repeatTarget);
				midiPlayer.start();
			}

			playState = 1;

			// Reapplies the stored volume to the freshly started sound or player.
			setVolume(volume);
		} catch (Exception e) {}
	}

	public void play(int repeats)
	{
		if (playState == -1) {
			return;
		}

		stop();

		noteIndex   = 0;
		repeatsLeft = repeats;

		playNote();
	}

	public void selectMelody(int index)
	{
		stop();
		melodyIndex = index;
	}

	public void stop()
	{
		if (playState == 1) {
			playState = stateIdle;

			if (activeKind == stateSampled) {
				sampledPlayer.stop();
			} else {
				try {
					midiPlayer.stop();
					midiPlayer.close();
					midiPlayer = null;
				} catch (Exception e){}
			}
		}
	}

	public void setVolume(int newVolume)
	{
		volume = newVolume;

		if (playState == 1) {
			if (activeKind == stateSampled) {
				// volume is a 16.16 fraction: 65536 gives gain 255 and level 100, while 32768
				// gives 127 and 50.
				sampledPlayer.setGain(levelMin +
				(((newVolume * gainMax))>>16));
			} else {
				VolumeControl v = (VolumeControl)
				                  midiPlayer.getControl(
				                  "VolumeControl");

				v.setLevel(levelMin +
				((newVolume * levelMax)>>16));
			}
		}
	}

	public void playerUpdate(Player player, String event,
	                         Object value)
	{
		lastPlayerEvent = event;
	}

	public void release()
	{
		stop();
	}

	public void pollPlayback(int delta)
	{
		// Nothing to advance when nothing is loaded or playback is stopped.
		if (playState == -1 || playState == stateIdle) {
			return;
		}

		boolean isDone = false;

		if (activeKind == stateSampled) {
			// A Sound state of 1 counts as finished here.
			if (sampledPlayer.getState() == 1) {
				isDone = true;
			}
		} else {
			if (lastPlayerEvent == PlayerListener.STOPPED ||
			    lastPlayerEvent == PlayerListener.END_OF_MEDIA)
			{
				isDone = true;
			}
		}

		if (playState == 1 && isDone) {
			playNote();
		}
	}
}
