/*
 * Minimal blocking HTTP server: start opens a ServerSocket on port and runs run on a new thread,
 * which accepts connections and passes each one to serve in turn. serve parses the request line,
 * the headers and a GET query string into an HttpRequestImpl. It then picks the handler with the
 * longest registered path that matches the request path, falling back to defaultHandler. handle
 * gives the response a writer that sends the status line and headers on first use, so handlers
 * must set headers before asking for it. Each socket is closed after one request.
 */
package cm.common.util.net.http;

import cm.common.util.Callable;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class HttpServerImpl implements HttpServer, Runnable {

    static final String HEADER_NAME_VALUE_SEPARATOR = ": ";
    static final String DEFAULT_CONTENT_TYPE = "text/html; charset=utf-8";
    /**
     * Keys are HandlerMeta instances with identity equality, so registering the same path twice
     * keeps both entries.
     */
    Map<HandlerMeta, HttpHandler> handlers = new HashMap<HandlerMeta, HttpHandler>();

    /**
     * Must be set before start; 0 lets the system pick a free port.
     */
    public int port;
    ServerSocket serverSocket;

    /**
     * Renders every registered path as a link in an HTML ordered list, in HashMap iteration order
     * rather than registration order.
     */
    HttpHandler listHandler = new HttpHandler() {
        @Override
        public void handle(HttpRequest req, HttpResponse resp) throws IOException {
            Writer w = resp.writer();
            w.append("<ol>\r\n");
            Iterator<Map.Entry<HandlerMeta, HttpHandler>> itt = handlers.entrySet().iterator();
            while (itt.hasNext()) {
                Map.Entry<HandlerMeta, HttpHandler> e = itt.next();
                HandlerMeta m = e.getKey();
                w.append(String.format("<li><a href='%s'>%s</a></li>\r\n", m.path, m.path));
            }
            w.append("</ol>\r\n");
        }
    };

    HttpHandler defaultHandler = listHandler;

    @Override
    public void run() {
        // Loops until stop closes the socket; that close makes accept throw, and the closed check
        // below keeps that expected exception quiet.
        while (!serverSocket.isClosed()) {
            Socket s = null;
            try {
                s = serverSocket.accept();
                // Served on this thread, so the next connection waits until this one is finished.
                serve(s);
            } catch (Exception e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("failed to serve");
                }
            }
        }
    }

    /**
     * Opens the socket on the calling thread, so a bind failure is thrown here rather than inside
     * the new thread; returns the serving thread.
     */
    public Thread start() throws IOException {
        serverSocket = new ServerSocket(port);
        Thread thread = new Thread(this);
        thread.start();
        return thread;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public boolean isStarted() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    void serve(Socket socket) throws Exception {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String l = r.readLine();
            // A connection closed before sending anything gets no response.
            if (l == null) {
                return;
            }
            // A request line such as "GET /status?x=1 HTTP/1.1" splits into method, URI and
            // protocol.
            StringTokenizer st = new StringTokenizer(l, " ");
            HttpRequestImpl req = new HttpRequestImpl();
            req.method = st.nextToken();
            req.uri = new URI(st.nextToken());
            req.protocol = st.nextToken();

            // Headers run until the blank line; each is split at its first colon and the value
            // trimmed, so "Host: a:80" stores Host -> "a:80".
            while (true) {
                l = r.readLine();
                if (StringHelper.isEmpty(l)) {
                    break;
                }
                int hi = l.indexOf(':');
                String hn = l.substring(0, hi);
                String hv = l.substring(hi + 1).trim();
                req.headers.put(hn, hv);
            }
            // Only GET query strings become parameters: "a=1&b&a=2" gives a -> [1, 2] and b -> "".
            // Other methods take the throwNotImplemented branch.
            if (HttpRequest.METHOD_GET.equals(req.method)) {
                String q = req.uri.getQuery();
                if (q != null) {
                    st = new StringTokenizer(q, "&");
                    while (st.hasMoreTokens()) {
                        String p = st.nextToken();
                        int idx = p.indexOf('=');
                        String n = idx < 0 ? p : p.substring(0, idx);
                        String v = idx < 0 ? "" : p.substring(idx + 1);
                        req.addParameter(n, v);
                    }
                }
            } else {
                LangHelper.throwNotImplemented();
            }
            HttpResponseImpl resp = new HttpResponseImpl();
            resp.code = HttpResponse.HTTP_OK;
            resp.protocol = req.protocol;
            resp.headers.put(HttpResponse.HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);

            // The longest matching path wins: with handlers at "/" and "/status", the path
            // "/status/x" matches both and "/status" is chosen, while a path matching none goes to
            // defaultHandler. Among equal-length matches, the one the HashMap yields first is
            // kept.
            HttpHandler h = defaultHandler;
            String uri = req.uri.getPath();
            HandlerMeta best = null;
            for (Map.Entry<HandlerMeta, HttpHandler> e : handlers.entrySet()) {
                if (e.getKey().pattern.matcher(uri).matches()
                        && (best == null || e.getKey().path.length() > best.path.length())) {
                    best = e.getKey();
                    h = e.getValue();
                }
            }
            // With a null handler nothing is written and the socket is just closed.
            if (h != null) {
                handle(socket, h, req, resp);
            }
        } catch (Throwable e) {
            System.err.println(e);
            LangHelper.wrap(e, this);
        } finally {
            // Runs whatever happened above, so every connection ends after one request.
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wraps the socket output in a UTF-8 writer, installs the lazy header-writing callback, runs
     * the handler and flushes.
     */
    private void handle(Socket socket, final HttpHandler h, HttpRequestImpl req, final HttpResponseImpl resp) throws Exception {
        final BufferedWriter w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        resp.writerCallback = new Callable.CR<Writer>() {
            // Ensures the status line and headers are written once, ahead of the first body text.
            boolean headersWritten = false;

            @Override
            public Writer call() {
                if (!headersWritten) {
                    try {
                        // The status line carries only protocol and code, for example "HTTP/1.1
                        // 200", with no reason phrase.
                        w.write(resp.protocol);
                        w.write(" ");
                        w.write(String.valueOf(resp.code));
                        w.write("\r\n");
                        for (Map.Entry<String, String> e : resp.headers.entrySet()) {
                            w.write(e.getKey());
                            w.write(HEADER_NAME_VALUE_SEPARATOR);
                            w.write(e.getValue());
                            w.write("\r\n");
                        }
                        w.write("\r\n");
                    } catch (Exception e) {
                        LangHelper.handleRuntime(e);
                    } finally {
                        // Set even when writing failed, so a later call does not send a second
                        // header block.
                        headersWritten = true;
                    }
                }
                return w;
            }
        };
        try {
            h.handle(req, resp);
        } catch (Throwable e) {
            System.err.println("Handler failure: " + h + " " + e);
            // Sends the headers if the handler never asked for the writer, so the stack trace
            // follows a header block; if the handler already wrote output, the trace is appended
            // to it.
            resp.writer();
            w.write("<pre>");
            w.write(StringHelper.stackTrace(e));
            w.write("</pre>");
        }
        // Buffered output would be lost without this flush, because serve closes the socket next.
        w.flush();
    }

    @Override
    public void addHandler(HttpHandler handler, String path) {
        HandlerMeta m = new HandlerMeta();
        m.path = path;
        // The path is used as a regular-expression prefix: "/a" matches "/a", "/abc" and "/a/b",
        // and characters such as '.' keep their regex meaning.
        m.pattern = Pattern.compile(path + ".*");
        handlers.put(m, handler);
    }

    @Override
    public HttpHandler defaultHandler() {
        return defaultHandler;
    }

    @Override
    public void removeHandler(HttpHandler handler) {
        Iterator<Map.Entry<HandlerMeta, HttpHandler>> it = handlers.entrySet().iterator();
        while (it.hasNext()) {
            // Compares by reference and removes every path registered for this handler.
            if (it.next().getValue() == handler) {
                it.remove();
            }
        }
    }

    /**
     * Pairs the registered path, whose length decides the longest match, with its compiled
     * pattern.
     */
    class HandlerMeta {
        String path;
        java.util.regex.Pattern pattern;
    }
}
