/*
 * Checks the pause, music and sound buttons, the keys that hide items, show the arrow, step or
 * reload the level and end it, and which music each area plays. Each test taps or presses keys
 * through Driver, which also runs the frames that pick the input up.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Test
	public void pauseMusicAndSoundToggleButNotWhilePausedOrInTheLevelEndBox() {
		Driver d = new Driver();
		d.play(1);
		TerraIncognita g = d.game;
		d.tap(g.btnMusic);
		assertFalse(g.musicPlay);
		assertFalse(g.music.isPlaying());
		d.tap(g.btnMusic);
		assertTrue(g.musicPlay);
		d.tap(g.btnSound);
		assertFalse(g.soundPlay);
		int[] plays = {0};
		// A proxy Sound counts play calls and answers 0 to methods that return long, so item
		// sounds can be counted without audio.
		Sound counted = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class}, (p, m, a) -> {
			if (m.getName().equals("play")) plays[0]++;
			return m.getReturnType() == long.class ? 0L : null;
		});
		for (GameObject o : g.masItemsStatic) o.snd = counted;
		d.tap(g.btnPause);
		d.tap(g.btnPause);
		assertEquals("no item sound after a pause with sound off", 0, plays[0]);
		d.tap(g.btnSound);
		assertTrue(g.soundPlay);

		d.tap(g.btnPause);
		assertTrue(g.paused);
		assertFalse(g.music.isPlaying());
		d.tap(g.btnMusic);
		d.tap(g.btnSound);
		assertTrue(g.musicPlay && g.soundPlay);
		d.tap(g.btnPause);
		assertFalse(g.paused);
		assertTrue(g.music.isPlaying());

		// X ends the level, so the taps below land while the level-end box is up; pause must stay
		// set and music and sound keep their values.
		d.key(KeyEvent.KEYCODE_X);
		assertTrue(g.splash);
		d.tap(g.btnPause);
		d.tap(g.btnMusic);
		d.tap(g.btnSound);
		assertTrue(g.paused);
		assertTrue(g.musicPlay && g.soundPlay);
	}

	@Test
	public void keysReloadClearToggleAndStepTheLevelWithinItsBounds() {
		Driver d = new Driver();
		d.play(1);
		TerraIncognita g = d.game;
		d.key(KeyEvent.KEYCODE_C);
		assertFalse(g.grpItems.isVisible());
		d.key(KeyEvent.KEYCODE_C);
		assertTrue(g.grpItems.isVisible());
		d.key(KeyEvent.KEYCODE_V);
		assertTrue(g.arrow && g.actorArrow.isVisible());

		// At level 1, minus stays at 1 and plus moves to 2; at 45, plus stays and minus goes to
		// 44, so the keys hold the level between 1 and 45.
		d.key(KeyEvent.KEYCODE_MINUS);
		assertEquals(1, g.level);
		d.key(KeyEvent.KEYCODE_PLUS);
		assertEquals("Level: 2", d.texts().get(0));
		// Setting the field and pressing Z makes the label show 45, so Z starts the level held in
		// level.
		g.level = 45;
		d.key(KeyEvent.KEYCODE_Z);
		assertEquals("Level: 45", d.texts().get(0));
		d.key(KeyEvent.KEYCODE_PLUS);
		assertEquals(45, g.level);
		d.key(KeyEvent.KEYCODE_MINUS);
		assertEquals("Level: 44", d.texts().get(0));

		d.key(KeyEvent.KEYCODE_X);
		assertEquals(0, g.masItems.size);
		assertTrue(d.texts().contains("LEVEL DONE!"));
	}

	@Test
	public void eachAreaPlaysItsKindAndAFinishedTrackMakesWayForANew() {
		Driver d = new Driver(45);
		d.play(1);
		TerraIncognita g = d.game;
		assertTrue(Arrays.asList(g.jungle1, g.jungle2, g.jungle3, g.jungle4).contains(g.music));
		g.level = 16;
		d.key(KeyEvent.KEYCODE_Z);
		assertTrue(Arrays.asList(g.wind1, g.wind2, g.wind3).contains(g.music));
		g.level = 31;
		d.key(KeyEvent.KEYCODE_Z);
		d.calm();
		Music first = g.music;
		assertTrue(Arrays.asList(g.swamp1, g.swamp2).contains(first));
		// Each track lasts three seconds here: 150 frames of 16 ms are 2.4 s, so the first still
		// plays; 50 more reach 3.2 s, past its end.
		d.frames(150);
		assertTrue(first.isPlaying());
		d.frames(50);
		assertTrue("a new track after the first ended", g.music.isPlaying());
		assertTrue(g.music.getPosition() < 1);
	}
}
