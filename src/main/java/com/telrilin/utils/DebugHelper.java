/*
 * Compile-time flag; as a constant false, any branch guarded by it is left out of compiled code.
 */
package com.telrilin.utils;

public class DebugHelper {
	public static final boolean IS_DEBUG_MODE = false;
}
