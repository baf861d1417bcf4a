// Stand-in for the phone's display loop, for the Robolectric host only: a shadow of
// android.opengl.GLSurfaceView that starts no GL thread. Once the view is attached to a window it
// posts onSurfaceCreated, onSurfaceChanged with the view's size, then onDrawFrame every 16 ms on
// the main looper, so the game renders whenever the looper's clock moves. Queued events run at
// once; render mode, requestRender, onPause and onResume only accept the call.
package com.pelviza.terraincognita.device;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowDisplayLoop extends ShadowGLSurfaceView {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final Handler main = new Handler(Looper.getMainLooper());

	private final Runnable frame = new Runnable() {
		public void run() {
			renderer.onDrawFrame(GL);
			main.postDelayed(this, 16);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		// A view posts nothing before it is attached; the surface comes up once it is.
		view.post(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(GL, null);
				renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
				main.postDelayed(frame, 16);
			}
		});
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		event.run();
	}

	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}
}
