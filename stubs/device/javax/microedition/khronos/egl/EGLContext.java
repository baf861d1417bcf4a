// Stand-in for the phone's EGL driver, for the Robolectric host only. Robolectric loads no javax
// class in its sandbox, so the platform's native EGLImpl can't be shadowed: this class, compiled
// into test-classes ahead of android-all, hands out an EGL10 that reports one config from
// eglChooseConfig and answers false, 0 or null to every other call.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("eglChooseConfig")) {
					EGLConfig[] configs = (EGLConfig[]) args[2];
					if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {};
					((int[]) args[4])[0] = 1;
					return true;
				}
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
