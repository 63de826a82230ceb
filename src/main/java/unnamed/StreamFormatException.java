/*
 * IOException subtype that can be raised with or without a detail message.
 */
package unnamed;

import java.io.IOException;

public final class StreamFormatException extends IOException {
    public StreamFormatException() {
    }

    public StreamFormatException(String message) {
        super(message);
    }
}
