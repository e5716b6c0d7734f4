/*
 * Raw response body with its content type and character encoding.
 */
package com.cm.drkeys.common.util;

public interface Content {

    String getType();
    
    String getEncoding();
    
    byte[] getData();
    
}
