/*
 * Lets a handler set response headers and obtain the writer for the body.
 */
package cm.common.util.net.http;

import java.io.Writer;
import java.util.Map;

public interface HttpResponse {
    String HEADER_CONTENT_TYPE = "Content-Type";
    int HTTP_OK = 200;

    Writer writer();

    Map<String, String> headers();

}
