/*
 * Configuration finds the two parameters declared here by name, and the tests check the forms
 * setParam accepts and refuses, the lines listParams writes, and readAppletParams.
 */
package rfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;

import org.junit.Test;

public class ConfigurationTest {

	static IntParameter number = new IntParameter("TestNumber", "A number for the test", 7);
	static BoolParameter flag = new BoolParameter("TestFlag", "A flag for the test", false);

	@Test
	public void setParamInItsForms() {
		// One or two leading dashes and any letter case are accepted; a name with no value sets a
		// boolean only when it is dashed.
		assertTrue(Configuration.setParam("-TestNumber=1"));
		assertEquals(1, number.getValue());
		assertTrue(Configuration.setParam("--testnumber=2"));
		assertEquals(2, number.getValue());
		assertTrue(Configuration.setParam("TESTNUMBER=3"));
		assertEquals(3, number.getValue());
		assertTrue(Configuration.setParam("-TestFlag"));
		assertTrue(flag.getValue());
		assertTrue(Configuration.setParam("TestFlag=off"));
		assertFalse(flag.getValue());

		// Each refused form returns false and leaves the value as it was, which is why TestNumber
		// is still 3.
		assertFalse(Configuration.setParam("TestFlag"));
		assertFalse(Configuration.setParam("-TestNumber"));
		assertFalse(Configuration.setParam("TestNumber=three"));
		assertFalse(Configuration.setParam("TestFlag=maybe"));
		assertFalse(Configuration.setParam("-NoSuchParameter=1"));
		assertEquals(3, number.getValue());
		assertSame(number, Configuration.getParam("tEsTnUmBeR"));
	}

	@Test
	public void listParamsGivesNameDescriptionAndDefault() {
		String list = Configuration.listParams();
		assertTrue(list.contains("  TestNumber - A number for the test (default=7)\n"));
		// A boolean default is listed as 0, not as false.
		assertTrue(list.contains("  TestFlag - A flag for the test (default=0)\n"));
	}

	@Test
	public void readAppletParamsTakesWhatTheAppletGives() {
		// TestFlag is set first, so the check shows that the applet's null for it leaves the flag
		// alone.
		Configuration.setParam("TestFlag=1");
		Configuration.readAppletParams(new Applet() {
			public String getParameter(String name) {
				return name.equals("TestNumber") ? "42" : null;
			}
		});
		assertEquals(42, number.getValue());
		assertTrue(flag.getValue());
	}
}
