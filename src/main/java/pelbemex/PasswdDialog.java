/*
 * A modal dialog with one label and text field per wanted item, two to a row. Enter in the last
 * field sets ok and ends the dialog.
 */
package pelbemex;

import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;

/**
 * Asks for the user name, the password, or both.
 */
public class PasswdDialog extends Dialog {

	TextField userField;
	TextField passwdField;
	private TextField lastField;

	public PasswdDialog(boolean askUser, boolean askPasswd) {
		super(true);
		setTitle("Authentication");
		setLayout(new GridLayout(0, 2));
		if (askUser) {
			add(new Label("User name:"));
			lastField = userField = new TextField(20);
			add(userField);
		}
		if (askPasswd) {
			add(new Label("Password:"));
			// When both items are asked for, lastField ends as the password field, so Enter in the
			// user field does nothing then.
			lastField = passwdField = new TextField(20);
			passwdField.setEchoChar('*');
			add(passwdField);
		}
		pack();
	}

	/**
	 * Enter in the last field ends the dialog with ok.
	 */
	public boolean action(Event evt, Object obj) {
		if (evt.target == lastField) {
			ok = true;
			endDialog();
		}
		return true;
	}
}
