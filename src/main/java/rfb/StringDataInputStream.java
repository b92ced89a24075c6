/*
 * Reads text lines from a byte stream, returning each line without its newline and using a zero
 * first byte as an end marker.
 */
package rfb;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends DataInputStream to add a readString method.
 */

public class StringDataInputStream extends DataInputStream {
    public StringDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads in a newline-terminated string and returns it, or null if
     * the first byte read is zero
     */

    public String readString() throws IOException {
        byte chr = readByte();
        // A zero byte later in the line is stored like any other byte.
        if (chr == 0) return null;         // only signal end if this is the
                                        	// first character read

        int len = 32;
        // The buffer doubles whenever it fills, e.g. from 32 to 64 bytes on the 33rd byte.
        byte[] bytes = new byte[len];
        int i = 0;

        while (chr != '\n') {
            if (i >= len) {
                byte[] b2 = new byte[len*2];
                System.arraycopy(bytes, 0, b2, 0, len);
                len *= 2;
                bytes = b2;
            }
            bytes[i] = chr;
            // At end of stream readByte throws EOFException, so a last line with no newline is
            // lost.
            chr = readByte();
            i++;
        }
        // Bytes are decoded with the platform default charset.
        return new String(bytes, 0, i);
    }
}
