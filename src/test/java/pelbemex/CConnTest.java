/*
 * Runs CConn through Sessions against the in-process test server and checks both what the client
 * prints and what the server logs: the None path on each version, RA2 (5) and RA2ne (6) with a
 * simulated user, each failure message, and the effect of ClientSecTypeOrder. Configuration is
 * global to the JVM, so each parameter a test sets is put back in finally, or later tests would
 * see it.
 */
package pelbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import rfb.Configuration;
import rfb.SecurityRA2;
import stubserver.RFBServer;

public class CConnTest {

	@BeforeClass
	public static void shortClientKey() {
		// A 1024-bit client key keeps the tests quick; a key made at another length goes.
		Configuration.setParam("RSAKeyLength=1024");
		SecurityRA2.resetKeys();
	}

	@Test
	public void noneOnEachVersion() throws Exception {
		// Only under 3.8 does the server send a security result for type 1, so the None path runs
		// with and without that message, and all three versions must print the same lines.
		for (String version : new String[] { "3.8", "3.7", "3.3" }) {
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			RFBServer server = Sessions.server(log, "-version=" + version, "-name=Desk", "-width=800", "-height=600",
					"-bell", "-cuttext=hello");
			assertEquals("Security: No Encryption\nDesktop: Desk, 800x600\nBell\nServer cut text: hello\n",
					Sessions.connect(server.port()));
			assertTrue(log.toString().contains("Client version " + version + "\n"));
			assertTrue(log.toString().contains("Shared flag 0"));
		}

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		RFBServer server = Sessions.server(log, "-version=3.8");
		// Protocol3.3 makes the client answer 3.3 even to a 3.8 server, and -Shared turns the
		// shared flag the server logs from 0 to 1.
		Configuration.setParam("Protocol3.3=on");
		Configuration.setParam("-Shared");
		try {
			Sessions.connect(server.port());
		} finally {
			Configuration.setParam("Protocol3.3=off");
			Configuration.setParam("Shared=0");
		}
		assertTrue(log.toString().contains("Client version 3.3\n"));
		assertTrue(log.toString().contains("Shared flag 1"));
	}

	@Test
	public void ra2StaysEncryptedAndRa2neReturnsToPlain() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The user thread answers the dialogs that RA2 opens during the handshake, serves both
		// connections below, and is interrupted in finally so it stops posting events into later
		// tests.
		Thread user = Sessions.user(true, "alice", "secret");
		try {
			RFBServer server = Sessions.server(log, "-types=5", "-user=alice", "-password=secret", "-name=Desk",
					"-cuttext=over AES");
			assertEquals("Security: 128-bit AES Encryption\nDesktop: Desk, 1024x768\nServer cut text: over AES\n",
					Sessions.connect(server.port()));
			assertTrue(log.toString().contains("User name alice\n"));

			// Type 6 encrypts only until the credentials are checked, so the client reports No
			// Encryption and still reads the cut text sent plainly afterwards.
			server = Sessions.server(log, "-types=6", "-password=secret", "-name=Desk", "-cuttext=plain");
			assertEquals("Security: No Encryption\nDesktop: Desk, 1024x768\nServer cut text: plain\n",
					Sessions.connect(server.port()));
		} finally {
			user.interrupt();
		}
	}

	@Test
	public void failuresEndWithTheReason() throws Exception {
		// Each case gives the security types to offer and, where wanted, the server's reason; the
		// expected text is the message of the rdr.Exception that connect throws.
		assertFailure("Wrong password", Sessions.user(true, "alice", "wrong"), "-types=5", "-user=alice",
				"-password=secret", "-reason=Wrong password");
		// Under 3.7 the server sends no reason string after a failed result, so the client falls
		// back to Authentication failure.
		assertFailure("Authentication failure", Sessions.user(true, "alice", "wrong"), "-version=3.7", "-types=6",
				"-user=alice", "-password=secret");
		// Disconnect at the confirmation, then the credentials dialog closed.
		assertFailure("Authentication failure", Sessions.user(false, null, null), "-types=5");
		assertFailure("Authentication failure", Sessions.user(true, null, null), "-types=6", "-password=secret");
		assertFailure("Too many clients", null, "-types=", "-reason=Too many clients");
		assertFailure("No matching security types", null, "-types=2");
		assertFailure("Unknown 3.3 security type", null, "-version=3.3", "-types=5");

		// The socket sends an SSH greeting instead of an RFB version; the thread then blocks
		// reading one byte, which keeps the socket open until the client gives up and closes it.
		try (ServerSocket notRfb = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = notRfb.accept()) {
					s.getOutputStream().write("SSH-2.0-OpenSSH\r\n".getBytes());
					s.getInputStream().read();
				} catch (IOException e) {
				}
			}).start();
			assertEquals("reading version failed: not an RFB server?",
					assertThrows(rdr.Exception.class, () -> Sessions.connect(notRfb.getLocalPort())).getMessage());
		}
	}

	private static void assertFailure(String reason, Thread user, String... options) throws Exception {
		RFBServer server = Sessions.server(new ByteArrayOutputStream(), options);
		try {
			assertEquals(reason, assertThrows(rdr.Exception.class, () -> Sessions.connect(server.port())).getMessage());
		} finally {
			if (user != null)
				user.interrupt();
		}
	}

	@Test
	public void clientSecTypeOrderChoosesRa2() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// By default the client picks type 1 from the offer 1,5; with ClientSecTypeOrder=1 it
		// picks 5 instead, which needs the user thread for RA2's dialogs.
		RFBServer server = Sessions.server(log, "-types=1,5");
		Sessions.connect(server.port());
		assertTrue(log.toString().contains("Security type 1\n"));

		Configuration.setParam("ClientSecTypeOrder=1");
		Thread user = Sessions.user(true, null, null);
		try {
			log.reset();
			assertTrue(Sessions.connect(server.port()).startsWith("Security: 128-bit AES Encryption\n"));
			assertTrue(log.toString().contains("Security type 5\n"));
		} finally {
			Configuration.setParam("ClientSecTypeOrder=0");
			user.interrupt();
		}
	}
}
