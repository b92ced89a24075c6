/*
 * Reads two newline-ended strings, one longer than 32 bytes, then checks that input ending in a
 * NUL with no newline gives null.
 */
package rfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class StringDataInputStreamTest {

	@Test
	public void readsNewlineTerminatedStrings() throws java.lang.Exception {
		String longer = "a string of more than thirty-two bytes";
		StringDataInputStream in = new StringDataInputStream(
				new ByteArrayInputStream(("first\n" + longer + "\n\0").getBytes()));
		assertEquals("first", in.readString());
		assertEquals(longer, in.readString());
		assertNull(in.readString());
	}
}
