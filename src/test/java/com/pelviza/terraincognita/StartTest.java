/*
 * Checks the first screen after launch: a full-screen window showing the menu's three entries.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startGoesFullScreenAndShowsTheMenu() {
		Driver d = new Driver();
		// The full-screen bit is tested on its own among the window's flags.
		assertTrue((d.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("menu", d.game.status);
		assertEquals(Arrays.asList("PLAY", "SCORES", "INFO"), d.texts());
	}
}
