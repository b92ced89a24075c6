/*
 * Prompts for typed characters as a random seed; getEntropy() shows the modal dialog and returns
 * the field's text once the user presses Enter.
 */
package pelbemex;

import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

public class EntropyGetter extends Dialog {

	private TextField entropy;

	public EntropyGetter() {
		super(true);
        setTitle("Enter random seed");
        setLayout(new GridLayout(4, 1));
		add(new Label("This platform does not provide a secure random number generator."));
		add(new Label("A source of entropy is required to make a secure connection."));
		add(new Label("Please type random characters into the space below."));

		entropy = new TextField();

		add(entropy);
		pack();
	}

	public String getEntropy() {
		showDialog();
		return entropy.getText();
	}

	/**
	 * Only the text field's action, fired on Enter, ends the dialog, and the returned text may be
	 * empty.
	 */
	public synchronized boolean action(Event evt, Object obj) {
		if (evt.target == entropy) {
			endDialog();
		}
		return true;
	}
}
