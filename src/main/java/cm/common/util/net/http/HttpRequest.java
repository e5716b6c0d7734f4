/*
 * Read-only view of a parsed HTTP request: its method and its named parameters, whether given once
 * or repeated.
 */
package cm.common.util.net.http;

import java.util.List;

public interface HttpRequest {
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";

    String get(String name);

    String getMethod();

    String getParameter(String name);

    List<String> getParameterValues(String name);

}
