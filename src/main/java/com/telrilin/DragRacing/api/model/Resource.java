package com.telrilin.DragRacing.api.model;

/**
 * The player's currencies: cash, respect points and the four kinds of VIP chips.
 */
public enum Resource {
    Credits, Respect, ChipsCommon, ChipsRare, ChipsEpic, ChipsLegend
}
