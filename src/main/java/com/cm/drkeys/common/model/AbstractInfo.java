/*
 * Common Serializable base for the race model classes.
 */
package com.cm.drkeys.common.model;

import java.io.Serializable;

public abstract class AbstractInfo implements Serializable {

    private static final long serialVersionUID = -1336292479294159597L;

}
