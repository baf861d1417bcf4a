// Stand-in for the platform's EGLContextImpl, for the Robolectric host only: it keeps its handle
// and creates no native GLImpl (EGL10.EGL_NO_CONTEXT builds one when EGL10 is first touched).
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
