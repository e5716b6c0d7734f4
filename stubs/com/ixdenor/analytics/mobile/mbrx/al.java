// Stand-in for part of the ixdenor analytics SDK (outside SDK, not rebuilt): a request, as y names it.
package com.ixdenor.analytics.mobile.mbrx;

class al {
}
