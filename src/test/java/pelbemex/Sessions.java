/*
 * The server runs on a daemon thread at a free loopback port, connect runs CConn on the caller's
 * thread with System.out captured, and user runs a daemon thread that answers CConn's AWT dialogs
 * by posting events to the system event queue. Start a user before connecting to a server whose
 * security type opens dialogs.
 */
package pelbemex;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import rdr.EndOfStream;
import stubserver.RFBServer;

/**
 * Starts the stand-in server in-process, runs the program's CConn against it, and plays the user
 * at its dialogs.
 */
public class Sessions {

	/**
	 * A stand-in server on a free port; what it prints goes to log.
	 */
	static RFBServer server(ByteArrayOutputStream log, String... options) throws Exception {
		// -port=0 goes last, so it overrides any port the caller passes: later options overwrite
		// earlier ones in the server's option map.
		String[] args = Arrays.copyOf(options, options.length + 1);
		args[options.length] = "-port=0";
		RFBServer server = new RFBServer(args, new PrintStream(log, true));
		Thread thread = new Thread(server);
		// A daemon thread, so the server's endless accept loop never keeps the JVM alive after the
		// tests.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/**
	 * Runs a CConn until the server closes the connection.
	 *
	 * @return What the CConn printed.
	 */
	static String connect(int port) throws Exception {
		// System.out is swapped for the whole process, so two connects must not run at once; it is
		// restored in finally even when CConn throws.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try (Socket sock = new Socket(InetAddress.getLoopbackAddress(), port)) {
			CConn cc = new CConn(sock, "localhost");
			// The only normal way out is EndOfStream when the server closes the socket; any other
			// exception reaches the test.
			while (true)
				cc.processMsg();
		} catch (EndOfStream e) {
			return printed.toString();
		} finally {
			System.setOut(stdout);
		}
	}

	/**
	 * A user who answers each dialog as it shows: Continue (or Disconnect) at the confirmation,
	 * and types the credentials, each ended by Enter; null credentials close the dialog instead.
	 * Interrupt the thread to stop.
	 */
	static Thread user(boolean trustServer, String userName, String password) {
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (!w.isShowing())
							continue;
						if (w instanceof ConfirmDialog) {
							ConfirmDialog d = (ConfirmDialog) w;
							// Clicks are posted as ActionEvents rather than called directly, so
							// the dialog's listener runs on the AWT event thread.
							Button b = trustServer ? d.okayButton : d.cancelButton;
							post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
						} else if (w instanceof PasswdDialog) {
							PasswdDialog d = (PasswdDialog) w;
							if (userName == null && password == null) {
								post(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
							} else {
								if (d.userField != null)
									type(d.userField, userName);
								if (d.passwdField != null)
									type(d.passwdField, password);
							}
						} else {
							continue;
						}
						// Waiting until the dialog hides keeps the next scan from answering the
						// same dialog twice.
						while (w.isShowing())
							Thread.sleep(20);
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void post(AWTEvent e) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	// Focus to the field, key presses into it, then Enter.
	public static void type(TextField field, String text) throws InterruptedException {
		field.requestFocus();
		// Typing waits for focus, and Enter waits until the field holds the whole text, so Enter
		// is not handled before the last key.
		while (!field.isFocusOwner())
			Thread.sleep(20);
		for (char c : text.toCharArray())
			press(field, KeyEvent.getExtendedKeyCodeForChar(c), c);
		while (!field.getText().equals(text))
			Thread.sleep(20);
		press(field, KeyEvent.VK_ENTER, '\n');
	}

	private static void press(TextField field, int code, char c) {
		long when = System.currentTimeMillis();
		post(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, 0, code, c));
		post(new KeyEvent(field, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
		post(new KeyEvent(field, KeyEvent.KEY_RELEASED, when, 0, code, c));
	}
}
