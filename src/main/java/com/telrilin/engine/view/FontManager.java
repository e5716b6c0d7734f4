/*
 * Supplies text sizes for labels and tabs, returning a smaller size from each method when the
 * activity's locale code equals "FR" and the larger default otherwise; the locale is looked up
 * again on every call.
 */
package com.telrilin.engine.view;

import cm.common.gdx.android.GdxApp2Activity;

public class FontManager {

    public static int getMediumFont() {
        // Because equals is called on the literal, locale FR gives 18, and any other code,
        // including null, gives 20.
        return "FR".equals(GdxApp2Activity.getLocaleCode(GdxApp2Activity.instance)) ? 18 : 20;
    }

    public static int getLargeFont() {
        return "FR".equals(GdxApp2Activity.getLocaleCode(GdxApp2Activity.instance)) ? 20 : 24;
    }

    public static int getLargestFont() {
        return "FR".equals(GdxApp2Activity.getLocaleCode(GdxApp2Activity.instance)) ? 22 : 32;
    }

    public static float getTabActiveFont() {
        return "FR".equals(GdxApp2Activity.getLocaleCode(GdxApp2Activity.instance)) ? 25 : 27;
    }

    public static float getTabInactiveFont() {
        return "FR".equals(GdxApp2Activity.getLocaleCode(GdxApp2Activity.instance)) ? 23 : 25;
    }

}
