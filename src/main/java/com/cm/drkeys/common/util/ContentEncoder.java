/*
 * Turns an object into bytes for a given content type and encoding.
 */
package com.cm.drkeys.common.util;

import java.io.IOException;

public interface ContentEncoder {

    <T> byte[] encode(T object, String contentType, String encoding) throws IOException;

}
