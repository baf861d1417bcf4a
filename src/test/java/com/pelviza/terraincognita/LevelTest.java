/*
 * Checks level play through Driver: loading a level's map and objects, walking with the on-screen
 * joystick, cells that block, collecting items for score and ending levels. Tests move the man or
 * items by setting coordinates, then let frames run so the game's own checks react.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	@Test
	public void levelSevenLoadsItsOwnMapAndFillsIt() {
		Driver d = new Driver(7);
		d.tap(d.label("PLAY"));
		d.tap(d.label("7"));
		TerraIncognita g = d.game;
		assertEquals("data/map/grass2-2.tmx", g.str2);
		assertEquals(2, g.area);
		assertEquals(g.fw*g.fh, g.masMap.size);
		assertTrue(g.masMapItems.size > 0);
		assertTrue(g.masItems.size > 0);
		assertTrue(g.masItemsStatic.size > 0);
		assertTrue(g.masEnemy.size > 0);
		assertEquals(Arrays.asList(20, 19), Arrays.asList(g.objMan.xp, g.objMan.yp));
		// HUD labels in drawing order: level, score, items found over total, and three lives at
		// the start.
		assertEquals(Arrays.asList("Level: 7", "Score: " + g.score, "Items: " + g.countItems + "/" + g.numItems, "3"), d.texts());
	}

	@Test
	public void joystickWalksTheManUntilAStoneStopsHim() {
		Driver d = new Driver();
		d.play(1);
		TerraIncognita g = d.game;
		// items[15][19] is a stone on level 1's map, so walking left from the start must stop one
		// cell short of it, at 16.
		assertTrue("the map's stone", g.CheckStop(g.items[15][19]));
		d.walk(-153);
		// 200 frames of 16 ms give the walk time to reach the stone.
		d.frames(200);
		assertEquals("left", g.objMan.dir);
		assertEquals(Arrays.asList(16, 19), Arrays.asList(g.objMan.xp, g.objMan.yp));
		d.touch(MotionEvent.ACTION_UP, g.jcx, g.H - g.jcy);
		d.frames(2);
		assertFalse(g.objMan.move);

		float bx = g.btnBum.getX() + g.btnBum.getWidth()/2, by = g.H - g.btnBum.getY() - g.btnBum.getHeight()/2;
		// Finger 0 holds the boomerang button while finger 1 lands on the stick; after finger 0
		// lifts, moving finger 1 30 pixels up the screen must still steer.
		d.touch(MotionEvent.ACTION_DOWN, new int[] {0}, bx, by);
		d.touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, new int[] {0, 1}, bx, by, g.jcx, g.H - g.jcy);
		d.frames(1);
		d.touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, bx, by, g.jcx, g.H - g.jcy);
		d.touch(MotionEvent.ACTION_MOVE, new int[] {1}, g.jcx, g.H - g.jcy - 30);
		d.frames(2);
		assertEquals("the finger left on the stick steers", "right-up", g.objMan.dir);
	}

	@Test
	public void joystickGrabsOnlyNearItsCentreAndTheBorderAndBlockersStopMoves() {
		Driver d = new Driver();
		d.play(1);
		TerraIncognita g = d.game;
		// A touch 40*ss from the stick centre is too far out for the joystick to grab.
		d.touch(MotionEvent.ACTION_DOWN, g.jcx + 40*g.ss, g.H - g.jcy);
		d.frames(5);
		assertFalse(g.joystick);
		assertFalse(g.objMan.move);
		String[] dirs = {"right-down", "right", "right-up", "up", "left-up", "left", "left-down", "down"};
		for (int i = 0; i < 8; i++) {
			// ControlJoy takes stage coordinates; offsets at multiples of 45 degrees,
			// anticlockwise from the positive x axis, map in order to the eight direction names.
			g.ControlJoy(g.jcx + 20*(float)Math.cos(Math.toRadians(45*i)), g.jcy + 20*(float)Math.sin(Math.toRadians(45*i)));
			assertEquals(dirs[i], g.objMan.dir);
		}

		assertTrue(g.masStop.contains(2, false) && g.masStop.contains(6, false));
		assertFalse("trees do not block", g.masStop.contains(3, false));
		// CheckMove is asked about leaving this cell in the man's direction: left from column 1
		// crosses the border, left from 16 meets the stone at 15.
		GameObject cell = new GameObject();
		cell.xp = 1;
		cell.yp = 19;
		g.objMan.dir = "left";
		assertFalse("the border", g.CheckMove(g.objMan, cell));
		g.objMan.dir = "right";
		assertTrue(g.CheckMove(g.objMan, cell));
		cell.xp = 16;
		g.objMan.dir = "left";
		assertFalse("the stone", g.CheckMove(g.objMan, cell));
	}

	@Test
	public void collectingScoresTenTimesTheLevelAndTheLastItemEndsIt() throws InterruptedException {
		Driver d = new Driver(2);
		d.play(2);
		TerraIncognita g = d.game;
		int total = g.numItems, score = g.score, left = g.masItems.size;
		GameObject item = g.masItems.get(0);
		g.objMan.x = item.x;
		g.objMan.y = item.y;
		d.frames(1);
		// Level 2 pays 20 per item, ten times the level number.
		assertEquals(score + 20, g.score);
		assertEquals(left - 1, g.masItems.size);
		assertEquals("20", g.masTextScore.peek().lbl.getText().toString());
		assertTrue(g.masPar.size > 0);
		ParticleEffect sparkle = g.masPar.peek();
		// Sleeping 20 ms between frames lets wall-clock time pass as well as looper time; the loop
		// gives up after 100 rounds.
		for (int i = 0; i < 100 && g.masPar.contains(sparkle, true); i++) {
			Thread.sleep(20);
			d.frames(1);
		}
		assertFalse(g.masPar.contains(sparkle, true));
		// A texture handle of 0 means its image has been freed.
		assertEquals("a finished sparkle frees its image", 0, sparkle.getEmitters().first().getSprites().first().getTexture().getTextureObjectHandle());
		assertEquals("Items: " + (total - left + 1) + "/" + total, d.texts().get(2));

		while (g.masItems.size > 0) {
			item = g.masItems.get(0);
			g.objMan.x = item.x;
			g.objMan.y = item.y;
			d.frames(1);
		}
		assertEquals(total*20, g.score);
		assertTrue(d.texts().containsAll(Arrays.asList("LEVEL DONE!", "Score: " + total*20, "CLOSE")));
		sparkle = g.masPar.peek();
		assertEquals("the banner shows at the level's end", View.VISIBLE, d.activity.adMob.getVisibility());
		d.tap(d.game.btn);
		assertEquals(View.GONE, d.activity.adMob.getVisibility());
		assertEquals("the next level frees the sparkles still running", 0, sparkle.getEmitters().first().getSprites().first().getTexture().getTextureObjectHandle());
		assertEquals("Level: 3", d.texts().get(0));
		// Finishing level 2 saves 3 as the reached level and the score as the top row, which opens
		// square 3 in the level list.
		assertEquals(3, g.prefs.getInteger("level"));
		assertEquals(total*20, g.prefs.getInteger("scores1"));
		d.tap(d.menuButton());
		d.tap(d.label("PLAY"));
		assertEquals(Arrays.asList("1", "2", "3", "X"), d.texts().subList(0, 4));
	}

	@Test
	public void closingTheLastLevelShowsTheScoreTable() {
		// 45 is the top level, so closing its end box opens the score table and keeps level at 45.
		Driver d = new Driver(45);
		d.play(45);
		d.key(KeyEvent.KEYCODE_X);
		assertTrue(d.texts().contains("LEVEL DONE!"));
		d.tap(d.game.btn);
		assertEquals("scores", d.game.status);
		assertEquals(45, d.game.level);
	}
}
