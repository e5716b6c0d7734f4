/*
 * Callback that answers one HTTP request by writing to its response.
 */
package cm.common.util.net.http;

import java.io.IOException;

public interface HttpHandler {
    void handle(HttpRequest req, HttpResponse resp) throws IOException;
}
