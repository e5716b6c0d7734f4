package com.telrilin.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The saved ratings are kept as Base64 text.
 */
public class BsixtyfourTest {

    @Test
    public void encodesToOneLineAndDecodesBack() throws Exception {
        assertEquals("Z2FyYmFnZTE1MDA=", bsixtyfour.ec("garbage1500".getBytes()));
        assertEquals("garbage1500", new String(bsixtyfour.dc("Z2FyYmFnZTE1MDA=")));
    }

    @Test(expected = bsixtyfourException.class)
    public void brokenTextIsRefused() throws Exception {
        bsixtyfour.dc("Z2Fy=ZmFn");
    }
}
