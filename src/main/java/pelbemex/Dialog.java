/*
 * A Frame that can act as a blocking dialog. showDialog centres and shows it; when modal, it waits
 * on a private lock until endDialog sets done. endDialog is called by a subclass or by the close
 * box. A subclass sets ok before ending, and showDialog returns it.
 */
package pelbemex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The base of the client's dialogs: a top-level window. A modal dialog blocks the caller of
 * showDialog() until endDialog(); closing the window ends it with ok false.
 */
public class Dialog extends Frame {

	public Dialog(boolean modal_) {
		modal = modal_;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				endDialog();
			}
		});
	}

	/**
	 * Shows the window centred on the screen.
	 *
	 * @return ok as the dialog left it; false at once for a non-modal dialog.
	 */
	public boolean showDialog() {
		ok = false;
		Dimension screen = getToolkit().getScreenSize();
		// The window is centred by its size: a 400-pixel-wide window on a 1920-pixel screen lands
		// at x 760.
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
		synchronized (lock) {
			// done is cleared before the window shows, so an endDialog that arrives at once is not
			// lost.
			done = false;
		}
		setVisible(true);
		if (modal) {
			synchronized (lock) {
				// The loop rechecks done after every wakeup; interrupts are ignored.
				while (!done) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Hides the window and releases the caller of showDialog().
	 */
	public void endDialog() {
		setVisible(false);
		synchronized (lock) {
			done = true;
			lock.notifyAll();
		}
	}

	protected boolean ok;

	private boolean modal;
	private boolean done;
	private final Object lock = new Object();
}
