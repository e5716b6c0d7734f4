/*
 * Generic interface with two overloads returning T: one without arguments, one taking two.
 */
package com.ixdenor.analytics.mobile.mbrx;

interface y<T> {
    T a();

    T a(a response, al request);
}
