/*
 * Response state kept by the server: status code, protocol and headers. The body writer comes from
 * a callback that the server installs before it calls the handler.
 */
package cm.common.util.net.http;

import cm.common.util.Callable;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class HttpResponseImpl implements HttpResponse {
    int code = HTTP_OK;
    String protocol;
    Map<String, String> headers = new HashMap<String, String>();
    public Callable.CR<Writer> writerCallback;

    @Override
    public Writer writer() {
        return writerCallback.call();
    }

    @Override
    public Map<String, String> headers() {
        return headers;
    }
}
