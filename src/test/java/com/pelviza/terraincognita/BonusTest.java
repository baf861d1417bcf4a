/*
 * Checks bonuses through Driver: one picked up by walking onto it, and the effects ActivateBonus
 * switches on one at a time. Each test sets game fields directly to force its case, then lets
 * frames run so the game reacts.
 */
package com.pelviza.terraincognita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	@Test
	public void walkingOntoABonusStartsItsTwentySecondsOnTheBar() {
		Driver d = new Driver(45);
		d.play(45);
		TerraIncognita g = d.game;
		GameObject bonus = g.masBonus.get(0);
		// With a single bonus left, the pickup must leave masBonus empty.
		g.masBonus.clear();
		g.masBonus.add(bonus);
		bonus.x = g.objMan.x;
		bonus.y = g.objMan.y;
		// -153 degrees pulls the stick left and down; the bonus already lies under the man, so one
		// frame after the pull decides the pickup.
		d.walk(-153);
		d.frames(1);
		assertEquals(0, g.masBonus.size);
		assertEquals(bonus.type, g.idBonus);
		assertEquals(20, g.timeBonusLeft);
		assertTrue(g.actTimeBase.isVisible());
		assertEquals(1f, g.actTimeScale.getScaleY(), 0);
	}

	@Test
	public void eachBonusDoesItsEffectOneAtATimeUntilItsTimeRunsOut() {
		Driver d = new Driver();
		d.play(1);
		TerraIncognita g = d.game;
		g.ActivateBonus(0);
		assertTrue(g.objMan.power);
		assertTrue(g.objMan.objPower.img.isVisible());

		g.ActivateBonus(1);
		assertFalse("one at a time", g.objMan.power);
		d.frames(1);
		assertTrue(g.actorArrow.isVisible());
		// The arrow must point at the item nearest by cell coordinates: that item's FindAngle
		// minus 90 degrees.
		float nearest = Float.MAX_VALUE, angle = 0;
		for (GameObject item : g.masItems) {
			float dist = (float) Math.hypot(item.xp - g.objMan.xp, item.yp - g.objMan.yp);
			if (dist < nearest) {
				nearest = dist;
				angle = g.FindAngle(g.objMan.x, g.objMan.y, item.x, item.y);
			}
		}
		assertEquals(angle - 90, g.actorArrow.getRotation(), 0.01);

		g.ActivateBonus(2);
		assertFalse(g.actorArrow.isVisible());
		d.tap(g.btnBum);
		assertTrue(g.objBum.img.isVisible());
		assertTrue(g.objBum2.img.isVisible());

		// Both counters at 1 make the next frame the last of the bonus time.
		g.timeBonusLeft = 1;
		g.frameBonus = 1;
		d.frames(1);
		assertFalse(g.timerBonus);
		assertFalse(g.bumerang);
		assertFalse(g.actTimeBase.isVisible());
	}
}
