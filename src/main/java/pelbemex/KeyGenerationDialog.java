/*
 * Shows one wait message while RSA keys are generated, with no buttons.
 */
package pelbemex;

import java.awt.GridLayout;
import java.awt.Label;

public class KeyGenerationDialog extends Dialog {

	public KeyGenerationDialog(boolean modal_) {
		super(modal_);
		setTitle("Generating RSA Keys");
		setLayout(new GridLayout(1,1));
		
		add(new Label("Please wait while RSA keys are generated."));
		pack();
	}
}
