package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Settings extends RecordStorage
{
	public static boolean continueGame = false;

	public int    highScore  = 5000;
	public boolean tutorial   = true;

	public int    volume     = 3;
	public byte[] savedGame  = null;

	public int hints   = 1;

	/**
	 * An unknown version byte leaves every field unchanged. A short read keeps whatever fields
	 * were read before it.
	 */
	public void readState(InputStream in)
	{
		try {
			DataInputStream input = new DataInputStream(in);

			// only record version 4 is understood
			switch (input.readUnsignedByte()) {
			case 4:
				highScore  = input.readInt();
				tutorial   = input.readBoolean();
				volume     = input.readUnsignedByte();
				hints      = input.readUnsignedByte();

				// The length is one unsigned byte, so savedGame holds at most 255 bytes, and 0
				// stands for null.
				int length = input.readUnsignedByte();

				if (length == 0) {
					savedGame = null;
					break;
				}

				savedGame = new byte[length];
				input.readFully(savedGame);
				break;
			}
		} catch (IOException e) {}
	}

	public void writeState(OutputStream out)
	{
		try {
			DataOutputStream output = new DataOutputStream(out);

			output.writeByte(4);
			output.writeInt(highScore);
			output.writeBoolean(tutorial);
			// writeByte keeps only the low 8 bits, so volume, hints and the savedGame length
			// must stay within 0 to 255 to read back unchanged.
			output.writeByte(volume);
			output.writeByte(hints);

			if (savedGame == null) {
				output.writeByte(0);
			} else {
				output.writeByte(savedGame.length);
				output.write(savedGame, 0, savedGame.length);
			}
		} catch (IOException e) {}
	}
}
