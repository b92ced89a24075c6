/*
 * Asks the user whether to keep connecting after showing the server's hostname and fingerprint;
 * confirm() shows the dialog and action() closes it, setting ok only for Continue.
 */
package pelbemex;

import java.awt.Button;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class ConfirmDialog extends Dialog {
	
	Button okayButton;
	Button cancelButton;

	public ConfirmDialog(boolean modal, String hostname, String fingerprint) {
		super(modal);

		setTitle("Confirm connection to server");

		Panel p = new Panel();
		// Zero rows with one column stacks the four labels vertically.
		p.setLayout(new GridLayout(0, 1));

		p.add(new Label("The VNC server has supplied the following information."));
		p.add(new Label(new StringBuffer("    Hostname: ")
				.append(hostname).append(".").toString()));
		p.add(new Label(new StringBuffer("    Fingerprint: ")
				.append(fingerprint).append(".").toString()));
		p.add(new Label("Do you wish to continue connecting?"));

		add("Center", p);

		Panel buttonpanel = new Panel();

		okayButton = new Button("Continue");
		buttonpanel.add(okayButton);

		cancelButton = new Button("Disconnect");
		buttonpanel.add(cancelButton);

		add("South", buttonpanel);
		pack();
	}

	public boolean confirm() {
		return showDialog();
	}

	/**
	 * Any action not from okayButton, including Disconnect, ends the dialog without setting ok;
	 * returning true marks the event handled.
	 */
	public boolean action(Event evt, Object obj) {
		if (evt.target == okayButton) {
			ok = true;
			endDialog();
		} else {
			endDialog();
		}
		return true;
	}
}
