/*
 * Checked exception type with no members beyond those of Exception.
 */
package com.ixdenor.analytics.mobile.mbrx.base.exception;

public class b extends Exception {
}
