// Stand-in for part of the ixdenor analytics SDK (outside SDK, not rebuilt): a GET that may yield a body.
package com.ixdenor.analytics.mobile.mbrx;

interface w {
    com.ixdenor.analytics.mobile.mbrx.base.functional.a<String> a(String url);
}
