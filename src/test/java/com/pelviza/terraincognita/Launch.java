package com.pelviza.terraincognita;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=Launch): starts AndroidLauncher on the Robolectric
 * host, lets the first frames run and prints what the first screen shows. Not a test: its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void firstScreen() {
		Driver d = new Driver();
		System.out.println("Screen " + d.game.status + ": " + String.join(" | ", d.texts())
				+ (d.activity.adMob.isShown() ? " (banner ad below)" : ""));
	}
}
