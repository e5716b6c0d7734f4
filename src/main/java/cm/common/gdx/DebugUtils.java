/*
 * Provides debugging aids: a delayed forced exit on desktop, Android method tracing and heap
 * dumps, elapsed-time printing and a reflective field dump. Android calls go through reflection on
 * android.os.Debug, so nothing here links against Android classes; the start and stop trace
 * methods return quietly when that class is absent. Static state is shared: a dump counter and a
 * reused Date for file names, a timing baseline, and a volatile flag that ends the periodic trace
 * thread.
 */
package cm.common.gdx;

import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringBuildHelper;
import cm.common.util.lang.StringHelper;
import cm.common.util.reflect.ReflectHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

public class DebugUtils {
	
	private static int dumpId = 0;
	private static Date date = new Date();
	
	private static boolean enableTrace = true;

	@SuppressWarnings("all")
	public static void debugExit(final int time) {
			// Returns at once; on desktop a background thread sleeps for time, then ends the JVM
			// with status 0.
			if (GdxHelper.isDesktop()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						System.out.println("DebugUtils.debugExit(...).new Runnable() {...}.run() SLEEP ");
						LangHelper.sleep(time);
						System.out.println("App exits due to DEBUG");
						System.exit(0);
					}
				}).start();
			}
	}

	private static String getTime() {
		return getTime(System.currentTimeMillis());
	}

	private static String getTime(long millis) {
		// Mutates the shared Date, then joins day of month, hour, minute and second with
		// underscores for file names.
		date.setTime(millis);
		return String.valueOf(date.getDate()) + "__"//
			+ date.getHours() + "_" //
			+ date.getMinutes() + "_" //
			+ date.getSeconds();
	}

	public static void debugStartTraceMethods(String name) {
		if (!enableTrace) {
			return;
		}
		try { //
			Class<?> test = Class.forName("android.os.Debug");
			Method me = ReflectHelper.findMethod(test, "startMethodTracing", new Class<?>[] { String.class });
			System.out.println("CalcUtils.debugStartTraceMethods " + name);
			ReflectHelper.invokeQuiet(me, null, name);
		} catch (ClassNotFoundException e) {
		}
	}

	public static void debugStopTraceMethods() {
		if (!enableTrace) {
			return;
		}
		try {
			Class<?> test = Class.forName("android.os.Debug");
			Method me = ReflectHelper.findMethod(test, "stopMethodTracing", new Class<?>[] {});
			System.out.println("CalcUtils.debugStopTraceMethods");
			ReflectHelper.invokeQuiet(me, null);
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Volatile so the trace thread sees debugTraceMethodsStopThread's write; it is checked only
	 * between cycles, so a running trace still finishes.
	 */
	private static volatile boolean debugTraceMethodsStarted = true;

	public static void debugTraceMethodsStopThread() {
		DebugUtils.debugTraceMethodsStarted = false;
	}

	public static void debugTraceMethodsThread(final String name) {
		try {
			DebugUtils.debugTraceMethodsStarted = true;
			Class<?> test = Class.forName("android.os.Debug");
			final Method me = ReflectHelper.findMethod(test, "startMethodTracing", new Class<?>[] { String.class });
			final Method me_stop = ReflectHelper.findMethod(test, "stopMethodTracing", new Class<?>[] {});
			new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					try {
						// Each cycle records a trace named name_0, name_1 and so on for 3000 ms,
						// then stops it.
						while (debugTraceMethodsStarted) {
							final String string = name + "_" + i;
							System.out.println("CalcUtils.debugTraceMethods " + string);
							ReflectHelper.invokeQuiet(me, null, string);
							LangHelper.sleep(3000);
							ReflectHelper.invokeQuiet(me_stop, null);
							i++;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public static void debugAndroidDumpTrace(String name) {
		try {
			// dumpId++ numbers dumps from 0; any failure, including a missing class, is printed
			// rather than thrown.
			final String string = "/sdcard/" + name + "_" + (dumpId++) + "_" + getTime() + "_.hprof";
			System.out.println("DebugUtils.memoryDump() " + string);
			Class<?> test = Class.forName("android.os.Debug");
			Method me = ReflectHelper.findMethod(test, "dumpHprofData", new Class<?>[] { String.class });
			ReflectHelper.invokeQuiet(me, null, string);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void debugTrace() {
		new Exception().printStackTrace();
	}
	
	private static long invokeTime = 0;
	
	/** 
	 * for dirty debug only
	 */
	public static void debugInvokeTime(String disc) {
		long t = System.currentTimeMillis();
		// The first call measures from 0, the epoch; gaps over 60000 ms print via StringHelper,
		// shorter ones as milliseconds.
		long nms = (t - invokeTime);
		System.out.println("debugInvokeTime " + disc + " " +  (nms > 60000 ? StringHelper.getTimeFormatted(nms, true) : String.valueOf(nms)));
		invokeTime = t;
	}

	public static String debugPrimitiveFields(Object... fieldObjects) {
		StringBuildHelper str = StringBuildHelper.get();
		for (Object object : fieldObjects) {
			// A null argument throws NullPointerException here.
			build(str, object, object.getClass());
		}
		return str.toString();
	}

	private static void build(StringBuildHelper str, Object v, Class<? extends Object> classOfObject) {
		str.append("\n","object name: ", classOfObject.getName());
		// Only declared non-static, non-transient fields are listed; the type label prints the
		// declaring class, not the field's type.
		for (Field myField : classOfObject.getDeclaredFields()) {
			int modifier = myField.getModifiers();
			if (Modifier.isTransient(modifier) == false && Modifier.isStatic(modifier) == false) {
				str.append("\n   ", "type: ", classOfObject, " name: ", myField.getName(), " value: ", ReflectHelper.getFieldValue(myField, v));
			}

		}

		// Recurses through superclasses, stopping before Object, so inherited fields follow the
		// subclass's own.
		Class<?> super_class = classOfObject.getSuperclass();
		if (super_class != null && !super_class.equals(Object.class)) {
			build(str, v, super_class);
		}
	}

}
