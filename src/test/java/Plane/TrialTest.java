/*
 * This checks that a PlaneMIDlet built while the MASAPPEXP record store exists does not start,
 * builds no expired screen, does not take over the static instance and leaves the current screen
 * as it is.
 */
package Plane;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.game.SplashScreen;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TrialTest {

	@Test
	public void withTheBillingClassAndMASAPPEXPTheConstructorSetsNoScreen() throws Exception {
		Host.start();
		Host.waitFor("the splash", () -> Host.current() instanceof SplashScreen);
		Displayable splash = Host.current();
		// Opening with true creates the store if it is missing.
		RecordStore.openRecordStore("MASAPPEXP", true).closeRecordStore();

		PlaneMIDlet again = new PlaneMIDlet();
		assertFalse(again.started);
		assertNull(again.expiredCanvas);
		assertFalse(again == PlaneMIDlet.instance);
		assertSame(splash, Host.current());
	}
}
