/*
 * Holds one parsed request, filled in by the server in this package, and stores each parameter
 * compactly: a single value as a String and a repeated one as a List of Strings. The read methods
 * hide that difference, so callers ask for the first value or for all values without knowing how
 * they are stored.
 */
package cm.common.util.net.http;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequestImpl implements HttpRequest {
    /**
     * Returned for absent parameters and shared by every instance.
     */
    static ArrayList<String> emptyList = new ArrayList<String>();

    String method;
    URI uri;
    String protocol;

    Map<String, String> headers = new HashMap<String, String>();
    Map<String, Object> parameters = new HashMap<String, Object>();

    @Override
    public String get(String name) {
        // A repeated parameter yields its first value here.
        Object v = parameters.get(name);
        if (v == null) {
            return null;
        } else if (v instanceof List) {
            return (String) ((List) v).get(0);
        } else {
            return (String) v;
        }
    }

    @Override
    public String getMethod() {
        return method;
    }

    /**
     * Switches storage on the second value: key a given "1" then "2" goes from the String "1" to
     * the list [1, 2], and a third value is appended to that list.
     */
    void addParameter(String key, String value) {
        Object p = parameters.get(key);
        if (p == null) {
            parameters.put(key, value);
        } else if (p instanceof List) {
            List lst = (List) p;
            lst.add(value);
        } else {
            List<String> lst = new ArrayList<String>();
            parameters.put(key, lst);
            lst.add((String) p);
            lst.add(value);
        }
    }

    @Override
    public List<String> getParameterValues(String name) {
        Object p = parameters.get(name);
        if (p == null) {
            return emptyList;
        } else if (p instanceof List) {
            // Returns the stored list itself, so changes made by the caller show up in this
            // request.
            return (List<String>) p;
        } else {
            // Wraps a single stored value in a fresh one-element list.
            List<String> lst = new ArrayList<String>(1);
            lst.add((String) p);
            return lst;
        }
    }

    /**
     * Returns the first value, or null when the name is absent or its stored list is empty.
     */
    @Override
    public String getParameter(String name) {
        Object p = parameters.get(name);
        String v = null;
        if (p instanceof String) {
            v = (String) p;
        } else if (p instanceof List) {
            List lst = (List) p;
            if (lst.size()>0){
                v = (String) lst.get(0);
            }
        }
        return v;
    }
}
