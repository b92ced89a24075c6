/*
 * Round-trips data through AESOutStream into memory and back through AESInStream with the same
 * key. It checks that flush boundaries are invisible to the reader, that a packet whose header
 * starts at the end of the underlying buffer still reads back, and that a changed byte fails
 * authentication.
 */
package rdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AESStreamTest {

	static final byte[] KEY = "0123456789abcdef0123".getBytes();

	static AESInStream reader(MemOutStream wire) {
		return new AESInStream(new JavaInStream(new ByteArrayInputStream(wire.getbuf(), 0, wire.length())), KEY);
	}

	@Test
	public void writtenPacketsReadBack() {
		MemOutStream wire = new MemOutStream();
		AESOutStream out = new AESOutStream(wire, KEY);
		byte[] big = new byte[10000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 7);
		out.writeU32(0x12345678);
		out.flush();
		out.writeU16(0xBEEF);
		out.writeBytes(big, 0, big.length);
		out.flush();
		out.writeU8(0x99);
		out.flush();

		AESInStream in = reader(wire);
		assertEquals(0x12345678, in.readU32());
		assertEquals(0xBEEF, in.readU16());
		byte[] read = new byte[big.length];
		in.readBytes(read, 0, read.length);
		assertArrayEquals(big, read);
		assertEquals(0x99, in.readU8());
	}

	@Test
	public void itemSplitAcrossPackets() {
		MemOutStream wire = new MemOutStream();
		AESOutStream out = new AESOutStream(wire, KEY);
		out.writeU8(1);
		out.writeU16(0x1234);
		out.flush();
		out.writeU16(0x5678);
		out.flush();

		AESInStream in = reader(wire);
		assertEquals(1, in.readU8());
		// This U32 spans two packets: its first two bytes ended the first flush and its last two
		// made up the second.
		assertEquals(0x12345678, in.readU32());
	}

	@Test
	public void headerAtTheEndOfTheUnderlyingBuffer() {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		JavaOutStream wire = new JavaOutStream(sent);
		// Plain bytes leave one free byte in the underlying stream's 16384-byte buffer.
		byte[] plain = new byte[16383];
		wire.writeBytes(plain, 0, plain.length);
		// The AES packet written next therefore begins in that last free byte, and the underlying
		// buffer must be emptied while its header is still being written.
		AESOutStream out = new AESOutStream(wire, KEY);
		out.writeU32(42);
		out.flush();

		JavaInStream in = new JavaInStream(new ByteArrayInputStream(sent.toByteArray()));
		in.readBytes(plain, 0, plain.length);
		assertEquals(42, new AESInStream(in, KEY).readU32());
	}

	@Test
	public void changedByteRefused() {
		MemOutStream wire = new MemOutStream();
		AESOutStream out = new AESOutStream(wire, KEY);
		out.writeU32(42);
		out.flush();
		// Flipping the low bit of byte 3 changes the packet after it was sealed; the read must
		// fail with the authentication message rather than end the stream or return a value.
		wire.getbuf()[3] ^= 1;
		try {
			reader(wire).readU32();
			fail("read a changed packet");
		} catch (EndOfStream e) {
			fail("packet not checked");
		} catch (Exception e) {
			assertEquals("Message could not be authenticated.", e.getMessage());
		}
	}
}
