/*
 * Empty, deprecated subclass of GeneralView that adds no behavior.
 */
package com.telrilin.engine.view;

@Deprecated
public class BasicView extends GeneralView {
}
