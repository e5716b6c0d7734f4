/*
 * Registers handlers by path prefix and exposes the fallback handler.
 */
package cm.common.util.net.http;

public interface HttpServer {
    void addHandler(HttpHandler handler, String pattern);
    void removeHandler(HttpHandler handler);
    HttpHandler defaultHandler();
}
