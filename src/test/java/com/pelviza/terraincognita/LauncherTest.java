/*
 * Checks the Android launcher around the game: where the banner ad sits and when it shows, that
 * showInter uses up an interstitial and loads the next, that openURL starts a view intent, and
 * that activity lifecycle calls reach the game's music.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void loadedBannerSitsAtTheBottomCentreAndTheGameShowsAndHidesIt() {
		Driver d = new Driver();
		assertSame(d.activity.layout, d.activity.adMob.getParent());
		int[] rules = ((RelativeLayout.LayoutParams) d.activity.adMob.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		// Centred horizontally, the view's left and right edges add up to the screen width W.
		assertEquals(d.game.W, d.activity.adMob.getLeft() + d.activity.adMob.getRight());

		d.tap(d.label("SCORES"));
		assertEquals(View.GONE, d.activity.adMob.getVisibility());
		d.tap(d.menuButton());
		assertEquals("menu", d.game.status);
		assertEquals(View.VISIBLE, d.activity.adMob.getVisibility());
	}

	@Test
	public void showInterShowsTheLoadedAdAndRequestsTheNext() throws Exception {
		Driver d = new Driver();
		// inter is private, so reflection reads it.
		Field field = AndroidLauncher.class.getDeclaredField("inter");
		field.setAccessible(true);
		InterstitialAd inter = (InterstitialAd) field.get(d.activity);
		assertTrue(inter.isLoaded());

		d.activity.showInter();
		// The test expects one main-looper task to show the ad, and a full idle to deliver the
		// next load, which InterstitialAd posts to the main looper.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse("shown, so used up", inter.isLoaded());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the next one is loaded", inter.isLoaded());
	}

	@Test
	public void openUrlStartsAViewIntentForTheAddress() {
		Driver d = new Driver();
		d.activity.openURL("https://www.gamestudio.example/");
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.gamestudio.example/", intent.getDataString());
	}

	@Test
	public void lifecycleReachesTheGameThroughLibGdx() {
		Driver d = new Driver();
		d.play(1);
		assertTrue(d.game.music.isPlaying());

		// Pausing through the activity controller stops the music; after resume, two frames pass
		// before it must play again.
		d.controller.pause();
		assertFalse("libGDX pauses the playing music", d.game.music.isPlaying());
		d.controller.resume();
		d.frames(2);
		assertTrue(d.game.music.isPlaying());

		// The rest of the lifecycle runs in its required order: pause, stop, destroy.
		d.controller.pause().stop().destroy();
		assertTrue(d.activity.isDestroyed());
	}
}
