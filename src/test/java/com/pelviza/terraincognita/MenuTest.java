/*
 * Checks the menu screens and saved data. Each entry opens its screen and the menu button or BACK
 * returns; the score table reads ten rows from preferences; SaveScores inserts a new score in
 * order; the level list opens squares up to the saved level.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachEntryOpensItsScreenAndMenuOrBackReturns() {
		Driver d = new Driver();
		d.tap(d.label("INFO"));
		assertEquals("info", d.game.status);
		assertTrue(d.texts().containsAll(Arrays.asList("Help the treasure hunter to survive.", "Ivan Petrov (c) 2017", "www.gamestudio.example")));
		d.tap(d.menuButton());
		assertEquals(Arrays.asList("PLAY", "SCORES", "INFO"), d.texts());

		d.tap(d.label("SCORES"));
		assertEquals("scores", d.game.status);
		// BACK returns to the menu from the scores, the level list and a running level, where it
		// also stops the music.
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", d.game.status);

		d.tap(d.label("PLAY"));
		assertEquals("levels", d.game.status);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Arrays.asList("PLAY", "SCORES", "INFO"), d.texts());

		d.play(1);
		d.key(KeyEvent.KEYCODE_BACK);
		assertEquals("menu", d.game.status);
		assertFalse(d.game.music.isPlaying());

		// After X opens the level-end box, BACK leaves it for the menu.
		d.play(1);
		d.key(KeyEvent.KEYCODE_X);
		d.key(KeyEvent.KEYCODE_BACK);
		d.play(1);
		assertFalse("BACK from the level-end box leaves the next level running", d.game.paused || d.game.splash);
	}

	@Test
	public void scoreTableShowsTheTenSavedRowsWithTheirTime() {
		// Saved before Driver starts the activity, so the game finds them when it loads.
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("terraincognita", 0).edit();
		prefs.putInt("scores1", 500).putString("time1", "00:02:10").putInt("scores2", 300).putString("time2", "00:01:05").commit();
		Driver d = new Driver();
		d.tap(d.label("SCORES"));
		List<String> texts = d.texts();
		// Each row gives four labels: rank, name, score and time; rows with nothing saved show 0
		// and 00:00:00, and ten rows make 40 labels.
		assertEquals(Arrays.asList("1.", "Player", "500", "00:02:10", "2.", "Player", "300", "00:01:05", "3.", "Player", "0", "00:00:00"), texts.subList(0, 12));
		assertEquals("10.", texts.get(36));
		assertEquals(40, texts.size());
	}

	@Test
	public void newScoreGoesBeforeTheFirstItEqualsOrBeatsAndIsSaved() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("terraincognita", 0);
		prefs.edit().putInt("scores1", 500).putInt("scores2", 300).commit();
		Driver d = new Driver();
		d.game.score = 300;
		d.game.GameTime = "00:00:42";
		// 300 ties the second row, so the new score goes there: the old 300 moves down to row 3,
		// the new time lands in time2, and the tenth row stays 0.
		d.game.SaveScores();
		assertEquals(Arrays.asList(500, 300, 300, 0), Arrays.asList(prefs.getInt("scores1", -1), prefs.getInt("scores2", -1), prefs.getInt("scores3", -1), prefs.getInt("scores4", -1)));
		assertEquals("00:00:42", prefs.getString("time2", null));
		assertEquals(0, prefs.getInt("scores10", -1));
		assertEquals(10, d.game.masScores.size);

		d.game.score = 0;
		d.game.SaveScores();
		assertEquals("no score, no row", 0, prefs.getInt("scores4", -1));
	}

	@Test
	public void freshInstallOpensOnlyLevelOne() {
		Driver d = new Driver();
		d.tap(d.label("PLAY"));
		List<String> texts = d.texts();
		// A fresh install lists 1 and then 44 X squares, 45 in all, and tapping an X stays on the
		// list.
		assertEquals(45, texts.size());
		assertEquals("1", texts.get(0));
		assertEquals(44, texts.lastIndexOf("X") - texts.indexOf("X") + 1);
		d.tap(d.label("X"));
		assertEquals("levels", d.game.status);
	}

	@Test
	public void savedLevelOpensTheSquaresUpToItAndOneStartsThatLevel() {
		Driver d = new Driver(3);
		d.tap(d.label("PLAY"));
		// With level 3 saved, squares 1 to 3 show numbers and the rest show X.
		assertEquals(Arrays.asList("1", "2", "3", "X"), d.texts().subList(0, 4));
		d.tap(d.label("3"));
		assertEquals("game", d.game.status);
		assertEquals(3, d.game.level);
		assertEquals("Level: 3", d.texts().get(0));
	}
}
