/*
 * Runs pelbemex.Viewer in a separate JVM, with this JVM's java binary and class path, and checks
 * its exit code and its merged stdout and stderr against the test server or against a port with
 * nothing listening.
 */
package pelbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubserver.RFBServer;

/**
 * The program, run as its users run it.
 */
public class ViewerTest {

	private String output;

	private int viewer(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java")
				.toString(), "-cp", System.getProperty("java.class.path"), "pelbemex.Viewer"));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so a child that fills the pipe cannot
		// block; redirectErrorStream merges stderr into it.
		output = new String(p.getInputStream().readAllBytes());
		return p.waitFor();
	}

	@Test
	public void optionsReachTheConnection() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		RFBServer server = Sessions.server(log, "-bell");
		// Exit code 0 follows Connection closed, because the server closes the socket after
		// sending its bell.
		assertEquals(0, viewer("-Shared", "--RSAKeyLength=1024", "localhost:" + server.port()));
		assertTrue(output, output.contains("Bell\nConnection closed\n"));
		assertTrue(log.toString().contains("Shared flag 1"));
	}

	@Test
	public void unknownOptionPrintsTheUsage() throws Exception {
		assertEquals(1, viewer("-NoSuchOption=1", "localhost"));
		assertTrue(output, output.contains("RSAKeyLength - The number of bits used for RSA encryption (default=2048)"));
	}

	@Test
	public void failuresExitWithTheReason() throws Exception {
		RFBServer server = Sessions.server(new ByteArrayOutputStream(), "-types=", "-reason=Go away");
		assertEquals(1, viewer("localhost:" + server.port()));
		assertTrue(output, output.endsWith("Go away\n"));

		int closedPort;
		// Binding and then closing a socket gives a loopback port with nothing listening, so the
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		assertEquals(1, viewer("localhost:" + closedPort));
		assertTrue(output, output.contains("Connection refused"));
	}
}
