package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Settings extends RecordStorage
{
	public static boolean modified = false;

	public int    highScore  = 5000;
	public boolean tutorial   = true;

	public int    difficulty = 3;
	public byte[] extraData  = null;

	public int volume  = 1;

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
				difficulty = input.readUnsignedByte();
				volume     = input.readUnsignedByte();

				// The length is one unsigned byte, so extraData holds at most 255 bytes, and 0
				// stands for null.
				int length = input.readUnsignedByte();

				if (length == 0) {
					extraData = null;
					break;
				}

				extraData = new byte[length];
				input.readFully(extraData);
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
			// writeByte keeps only the low 8 bits, so difficulty, volume and the extraData length
			// must stay within 0 to 255 to read back unchanged.
			output.writeByte(difficulty);
			output.writeByte(volume);

			if (extraData == null) {
				output.writeByte(0);
			} else {
				output.writeByte(extraData.length);
				output.write(extraData, 0, extraData.length);
			}
		} catch (IOException e) {}
	}
}
