package cm.common.util.net.http;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpServerImplTest {
	private HttpServerImpl server;

	@Before
	public void start() throws IOException {
		server = new HttpServerImpl();
		try (ServerSocket free = new ServerSocket(0)) {
			server.port = free.getLocalPort();
		}
		server.addHandler(new HttpHandler() {
			@Override
			public void handle(HttpRequest req, HttpResponse resp) throws IOException {
				resp.writer().write("hello " + req.getParameter("name"));
			}
		}, "/hello");
		server.start();
	}

	@After
	public void stop() throws IOException {
		server.stop();
	}

	private String get(String path) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", server.port)) {
			OutputStream out = socket.getOutputStream();
			out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = in.readLine()) != null;) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		}
	}

	@Test
	public void handlerAnswersItsPathWithTheQuery() throws IOException {
		String response = get("/hello?name=racer");
		assertTrue(response, response.startsWith("HTTP/1.1 200\n"));
		assertTrue(response, response.contains("Content-Type: text/html; charset=utf-8"));
		assertTrue(response, response.endsWith("\nhello racer\n"));
	}

	@Test
	public void unknownPathGetsTheHandlerIndex() throws IOException {
		String response = get("/nothing");
		assertTrue(response, response.startsWith("HTTP/1.1 200\n"));
		assertTrue(response, response.contains("<li><a href='/hello'>/hello</a></li>"));
	}
}
