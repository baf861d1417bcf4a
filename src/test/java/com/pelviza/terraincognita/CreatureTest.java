/*
 * Checks creatures through Driver, which takes every creature away when play starts and brings
 * back one at a time. A dangerous touch costs a life or ends the game, only a dangerous creature
 * chases, and the boomerang takes one out.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatureTest {

	@Test
	public void dangerousCreatureCostsALifeAndTheLastOneEndsTheGame() {
		Driver d = new Driver(40);
		d.play(40);
		TerraIncognita g = d.game;
		// Centring a dangerous creature on the man makes the next frame count the touch.
		d.centre(d.bring(true), g.objMan);
		d.frames(1);
		assertEquals(2, g.life);
		assertTrue(d.texts().contains("LIFE WAS LOST!"));
		assertTrue(g.paused);
		d.tap(g.btn);
		assertFalse(g.paused);
		assertFalse(d.texts().contains("LIFE WAS LOST!"));
		assertEquals("2", g.lblLife.getText().toString());

		g.score = 70;
		g.life = 1;
		d.centre(d.bring(true), g.objMan);
		d.frames(1);
		assertTrue(d.texts().containsAll(Arrays.asList("GAME OVER!", "Score: 70")));
		// Closing the game-over box saves 70 as the top score row and restarts level 40 with three
		// lives.
		d.tap(g.btn);
		assertEquals(70, g.prefs.getInteger("scores1"));
		assertEquals(Arrays.asList(40, 3), Arrays.asList(g.level, g.life));
		assertEquals("a new start, bar items found on the spot", 400*g.countItems, g.score);
		assertEquals("Level: 40", d.texts().get(0));
	}

	@Test
	public void onlyADangerousCreatureChasesAndNotAShieldedMan() {
		Driver d = new Driver(40);
		d.play(40);
		TerraIncognita g = d.game;
		GameObject harmless = d.bring(false), danger = d.bring(true);
		// After ten frames only the dangerous one should have switched to idMoveCheck and come
		// closer along x.
		d.place(harmless, 17, 19);
		d.place(danger, 23, 19);
		float before = Math.abs(danger.x - g.objMan.x);
		d.frames(10);
		assertEquals(g.idMoveRandom, harmless.moveType);
		assertEquals(g.idMoveCheck, danger.moveType);
		assertTrue(Math.abs(danger.x - g.objMan.x) < before);

		g.ActivateBonus(0);
		// With the shield on, the creature is reset to random moves and must stay so after a
		// frame.
		danger.moveType = g.idMoveRandom;
		d.frames(1);
		assertEquals(g.idMoveRandom, danger.moveType);
		d.centre(danger, g.objMan);
		d.frames(1);
		assertEquals("the shield takes the touch", 3, g.life);
	}

	@Test
	public void boomerangTakesOutADangerousCreatureAndTheNextThrowWaitsForItsReturn() {
		Driver d = new Driver(40);
		d.play(40);
		TerraIncognita g = d.game;
		d.tap(g.btnBum);
		assertTrue(g.bumFly);
		assertTrue(g.objBum.img.isVisible());
		float start = g.objBum.angleStart;
		d.frames(20);
		d.tap(g.btnBum);
		assertEquals("no second throw in flight", start, g.objBum.angleStart, 0);

		// Taking out one dangerous creature must add 400 points and one spark effect.
		int score = g.score, sparks = g.masPar.size;
		d.centre(d.bring(true), g.objBum);
		d.frames(1);
		assertEquals(0, g.masEnemy.size);
		assertEquals("an item on the man's spot may have scored already", score + 400, g.score);
		assertEquals(sparks + 1, g.masPar.size);

		// Seventy more frames let the boomerang come back, after which a new throw is accepted.
		d.frames(70);
		assertFalse(g.bumFly);
		assertFalse(g.objBum.img.isVisible());
		d.tap(g.btnBum);
		assertTrue(g.bumFly);
		assertFalse("no second boomerang without its bonus", g.objBum2.img.isVisible());
	}
}
