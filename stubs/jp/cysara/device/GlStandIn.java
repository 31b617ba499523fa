/*
 * Stand-in for the device's OpenGL ES 1 driver, which Robolectric doesn't have: a GL10 that
 * accepts every call, draws nothing, and gives out texture names.
 */
package jp.cysara.device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws nothing; glGenTextures counts names up from 1, other int-returning calls give 0.
 */
public class GlStandIn {
	public static GL10 create() {
		final int[] nextName = { 1 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							names[(Integer) args[2] + i] = nextName[0]++;
						}
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					return null;
				});
	}
}
