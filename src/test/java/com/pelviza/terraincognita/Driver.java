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
import org.robolectric.RuntimeEnvironment;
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
		this(0);
	}

	/** A device whose saved progress has reached this level (0: a fresh install). */
	Driver(int savedLevel) {
		if (savedLevel > 0) RuntimeEnvironment.getApplication().getSharedPreferences("terraincognita", 0).edit().putInt("level", savedLevel).commit();
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		frames(10);
		game = (TerraIncognita) activity.getApplicationListener();
	}

	/** Lets about n frames of 16 ms run. */
	void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	/** The creatures that play took away from the level. */
	final List<GameObject> creatures = new ArrayList<GameObject>();

	/** PLAY, then the square of this level; its creatures are taken away, so that only those a test brings back come near. */
	void play(int level) {
		tap(label("PLAY"));
		tap(label(Integer.toString(level)));
		calm();
	}

	/** Takes the level's creatures away. */
	void calm() {
		creatures.clear();
		for (GameObject e : game.masEnemy) {
			game.grpItems.removeActor(e.img);
			creatures.add(e);
		}
		game.masEnemy.clear();
	}

	/** Brings back a dangerous or a harmless creature of the level. */
	GameObject bring(boolean danger) {
		for (GameObject e : creatures) if (e.danger == danger) {
			creatures.remove(e);
			game.masEnemy.add(e);
			game.grpItems.addActor(e.img);
			return e;
		}
		throw new AssertionError("the level has no such creature");
	}

	/** Puts an object on a cell where the game draws that cell. */
	void place(GameObject o, int xp, int yp) {
		o.x = game.sx + (xp*game.cs/2f + yp*game.cs/2f);
		o.y = game.sy + (xp*game.cs/4f - yp*game.cs/4f);
	}

	/** Puts an object's centre on another's. */
	void centre(GameObject o, GameObject on) {
		o.x = on.x + on.width/2 - o.width/2;
		o.y = on.y + on.height/2 - o.height/2;
	}

	/** Puts a finger on the joystick and pulls it along this screen angle, in degrees. */
	void walk(double angle) {
		touch(MotionEvent.ACTION_DOWN, game.jcx, game.H - game.jcy);
		frames(1);
		touch(MotionEvent.ACTION_MOVE, game.jcx + 30*(float)Math.cos(Math.toRadians(angle)), game.H - game.jcy - 30*(float)Math.sin(Math.toRadians(angle)));
	}

	/** The menu button, top right, added last to every screen that has it. */
	Actor menuButton() {
		return game.grpGame.getChildren().peek();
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

	/** The first HUD label with this text; a tap on it lands on the button under it. */
	Actor label(String text) {
		for (Actor a : game.grpGame.getChildren())
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return a;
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

	/** One event of several fingers: their pointer ids, then an x, y pair for each. */
	void touch(int action, int[] ids, float... xy) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2*i];
			at[i].y = xy[2*i + 1];
		}
		long now = SystemClock.uptimeMillis();
		activity.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Holds a key down for one frame: the game polls held keys on every frame. */
	void key(int code) {
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		activity.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(1);
	}
}
