/*
 * Turns a Content body into an object of the requested class.
 */
package com.cm.drkeys.common.util;

import java.io.IOException;

public interface ContentDecoder {

    <T> T decode(Class<T> responseType, Content content) throws IOException;

}
