// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the remote log writer; the log collector is not part of this build, so lines go to Logcat.
package com.pelmevex.android.trackers;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StackifyLoggerThread extends Thread {
	private static StackifyLoggerThread logger;

	private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	private StackifyLoggerThread() {
		super("pelmevex-logger");
		setDaemon(true);
	}

	public static synchronized StackifyLoggerThread getLogger() {
		if (logger == null) {
			logger = new StackifyLoggerThread();
		}
		return logger;
	}

	public void log(String message) {
		queue.offer(String.valueOf(message));
	}

	@Override
	public void run() {
		try {
			while (true) {
				Log.d("SMBlog", queue.take());
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
