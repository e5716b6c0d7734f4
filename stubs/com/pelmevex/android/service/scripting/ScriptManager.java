// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the bridge between the ad's script and native classes.
package com.pelmevex.android.service.scripting;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.service.impl.Loggy;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The script calls a native function by loading "mbrix://command?cmd=NAMESPACE.FUNCTION", with
 * string arguments appended as "|ARG" (each URL-encoded); the native side calls the script
 * through execJS.
 */
public class ScriptManager {
	private static final ScriptManager instance = new ScriptManager();

	private final Map<String, List<Class<?>>> namespaces = new LinkedHashMap<String, List<Class<?>>>();
	private volatile WebView view;

	public static ScriptManager getInstance() {
		return instance;
	}

	/**
	 * Registering a class twice under one namespace keeps one entry.
	 */
	public synchronized void register(String namespace, Class<?> functions) {
		List<Class<?>> classes = namespaces.get(namespace);
		if (classes == null) {
			classes = new ArrayList<Class<?>>();
			namespaces.put(namespace, classes);
		}
		if (!classes.contains(functions)) {
			classes.add(functions);
		}
	}

	public void setView(WebView webView) {
		view = webView;
	}

	/**
	 * The script injected into an ad: one object per namespace whose functions send commands.
	 * Unless bare, it comes inside a script tag.
	 */
	public synchronized String emit(boolean bare) {
		StringBuilder js = new StringBuilder();
		js.append("function mbrixCall(cmd, args){var s='mbrix://command?cmd='+cmd;")
				.append("for(var i=0;i<args.length;i++){s+='|'+encodeURIComponent(String(args[i]));}")
				.append("window.location=s;}\n");
		for (Map.Entry<String, List<Class<?>>> ns : namespaces.entrySet()) {
			js.append("var ").append(ns.getKey()).append(" = ").append(ns.getKey()).append(" || {};\n");
			for (Class<?> c : ns.getValue()) {
				for (Method m : c.getDeclaredMethods()) {
					if (isCallable(m)) {
						js.append(ns.getKey()).append('.').append(m.getName())
								.append(" = function(){mbrixCall('").append(ns.getKey()).append('.').append(m.getName())
								.append("', arguments);};\n");
					}
				}
			}
		}
		return bare ? js.toString() : "<script type=\"text/javascript\">\n" + js + "</script>";
	}

	/**
	 * Runs a command from the script; an unknown one is logged and dropped.
	 */
	public synchronized void execCommand(String command) {
		String[] parts = command.split("\\|", -1);
		int dot = parts[0].lastIndexOf('.');
		if (dot < 0) {
			Loggy.log("ScriptManager", "malformed command " + command);
			return;
		}
		List<Class<?>> classes = namespaces.get(parts[0].substring(0, dot));
		String name = parts[0].substring(dot + 1);
		Object[] args = new Object[parts.length - 1];
		try {
			for (int i = 1; i < parts.length; i++) {
				args[i - 1] = URLDecoder.decode(parts[i], "UTF-8");
			}
			if (classes != null) {
				for (Class<?> c : classes) {
					for (Method m : c.getDeclaredMethods()) {
						if (isCallable(m) && m.getName().equals(name) && m.getParameterTypes().length == args.length) {
							m.invoke(null, args);
							return;
						}
					}
				}
			}
			Loggy.log("ScriptManager", "unknown command " + command);
		} catch (Exception e) {
			Loggy.log("ScriptManager", "command failed: " + command, e);
		}
	}

	/**
	 * Runs a script call in the ad's web view on the main thread; without a view it is dropped.
	 */
	public void execJS(final String js) {
		final WebView target = view;
		if (target == null) {
			Loggy.log("ScriptManager", "no view for " + js);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.loadUrl("javascript:" + js);
			}
		});
	}

	private static boolean isCallable(Method m) {
		if (!Modifier.isStatic(m.getModifiers()) || !Modifier.isPublic(m.getModifiers())) {
			return false;
		}
		for (Class<?> p : m.getParameterTypes()) {
			if (p != String.class) {
				return false;
			}
		}
		return true;
	}
}
