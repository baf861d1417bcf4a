package com.pelviza.terraincognita;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts AndroidLauncher as Android does, lets frames run on the main looper and touches or keys the
 * game view as a player would.
 */
class Driver {

	final ActivityController<AndroidLauncher> controller;
	final AndroidLauncher activity;
	final TerraIncognita game;

	Driver() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		frames(10);
		game = (TerraIncognita) activity.getApplicationListener();
	}

	/** Lets about n frames of 16 ms run. */
	void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	/** Every label text on the HUD and menu stage, in drawing order. */
	List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(game.stage.getRoot(), out);
		return out;
	}

	private void collect(Group group, List<String> out) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && a.isVisible()) out.add(((Label) a).getText().toString());
			if (a instanceof Group) collect((Group) a, out);
		}
	}

	/** The HUD actor under the label with this text. */
	Actor under(String text) {
		for (Actor a : game.grpGame.getChildren())
			if (a instanceof Label && ((Label) a).getText().toString().equals(text))
				return game.stage.hit(a.getX() + a.getWidth()/2, a.getY() + a.getHeight()/2, true);
		throw new AssertionError("no label " + text + " in " + texts());
	}

	/** Taps the middle of a HUD actor and lets the frames run that pick the tap up. */
	void tap(Actor a) {
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth()/2, a.getHeight()/2));
		touch(MotionEvent.ACTION_DOWN, p.x, game.H - p.y);
		frames(2);
		touch(MotionEvent.ACTION_UP, p.x, game.H - p.y);
		frames(2);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void key(int code) {
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(2);
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(2);
	}
}
