// Stand-in for B4A's core class anywheresoftware.b4a.BA, which B4A supplies to every app and no
// registry serves. Only the members that the library calls; the constructor is the host's part.
package anywheresoftware.b4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BA {

	public @interface ShortName {
		String value();
	}

	public @interface Version {
		float value();
	}

	public @interface Author {
		String value();
	}

	public @interface Hide {
	}

	public static Context applicationContext;
	public Context context;
	private final Object module;

	/**
	 * The module receives the events: raiseEvent calls its public method named "_" + event.
	 */
	public BA(Context context, Object module) {
		this.context = context;
		this.module = module;
		applicationContext = context.getApplicationContext();
	}

	/**
	 * Prints to standard output in this stub, whereas B4A's own BA.Log writes to the Android log.
	 */
	public static void Log(String message) {
		System.out.println(message);
	}

	/**
	 * Returns the event Sub's result, or null when the module has no Sub of that name.
	 */
	public Object raiseEvent(Object sender, String event, Object... params) {
		for (Method method : module.getClass().getMethods()) {
			if (method.getName().equals("_" + event)) {
				try {
					return method.invoke(module, params);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Raises the event later on the main thread; container, TaskId and throwErrorIfMissingSub
	 * are unused here.
	 */
	public void raiseEventFromDifferentThread(final Object sender, Object container, int TaskId,
			final String event, boolean throwErrorIfMissingSub, final Object[] params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				raiseEvent(sender, event, params);
			}
		});
	}
}
