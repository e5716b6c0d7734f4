/*
 * Holds one static method that takes an exception and does nothing.
 */
package com.ixdenor.analytics.mobile.mbrx.base.exception;

public final class a {
    public static void a(Exception e) {}
}
