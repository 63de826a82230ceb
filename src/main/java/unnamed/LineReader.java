/*
 * Reads a resource into an array of lines, decoding one- to three-byte UTF-8 by hand. Each line
 * ends at '\n' or when no bytes remain available. The array is kept in lines and returned. Any
 * failure, including a malformed byte sequence, is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class LineReader {
    private String[] lines;

    public final String[] readLines(String filename) {
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(filename));
            Vector lineList = new Vector(16, 16);
            // available() serves as the end test; each inner pass builds one line.
            while (inputStream.available() > 0) {
                String line = "";

                while (true) {
					int byteValue;
					char character;
					int secondByte;
					int thirdByte;
					if ((byteValue = inputStream.read()) == -1) {
						character = Character.MAX_VALUE;
					} else if ((byteValue & 128) == 0) {
						character = (char) byteValue;
					} else if ((byteValue & 224) == 192) {
						if (((secondByte = inputStream.read()) & 192) != 128) {
							throw new Exception();
						}

						character = (char) ((byteValue & 31) << 6 | secondByte & 63);
					} else {
						// Any other lead byte, including four-byte forms and stray continuation
						// bytes, throws.
						if ((byteValue & 240) != 224) {
							throw new Exception();
						}

						secondByte = inputStream.read();
						thirdByte = inputStream.read();
						if ((secondByte & 192) != 128 || (thirdByte & 192) != 128) {
							throw new Exception();
						}

						character = (char) ((byteValue & 15) << 12 | (secondByte & 63) << 6 | thirdByte & 63);
					}

					// A last line without a newline is still kept because the loop also ends when
					// nothing is available; '\r' stays in the text.
					if (character != '\n') {
						line += character;
						if (inputStream.available() > 0) {
							continue;
						}
					}

					lineList.addElement(line);
					break;
                }
            }

            this.lines = new String[lineList.size()];
            lineList.copyInto(this.lines);
            inputStream.close();
        } catch (Throwable exception) {
            throw sneakyThrow(exception);
        }

        return this.lines;
    }

    // Rethrows the given exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
