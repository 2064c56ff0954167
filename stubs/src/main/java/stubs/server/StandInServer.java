// Stand-in for the central server and, behind it, the Clickbox and NCC servers (none can be had here): a small
// HTTP server on localhost that takes /clickbox/central-request, -put, -file and -file-put, reads the target URL
// from X-CGM-REQUEST and serves the Clickbox and NCC endpoints that this project calls, in memory.
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class StandInServer {

    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final ClickboxStandIn clickbox = new ClickboxStandIn();
    private final NccStandIn ncc = new NccStandIn();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/clickbox/", this::handle);
        server.start();
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in central server on " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = clickbox.handles(request.path) ? clickbox.serve(request) : ncc.serve(request);
        } catch (HttpError e) {
            response = Response.text(e.status, e.getMessage());
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        response.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** A request as the target server sees it: its own method, path and query, the relayed headers and the body. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange exchange;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String endpoint = exchange.getRequestURI().getPath();
            String target = header("X-CGM-REQUEST");
            if (!endpoint.matches("/clickbox/central-request(-put|-file|-file-put)?") || target == null) {
                throw new HttpError(404, "Not a central-server endpoint: " + endpoint);
            }
            this.method = endpoint.endsWith("-put") ? "PUT" : exchange.getRequestMethod();
            URI uri = URI.create(target);
            // the Clickbox targets sit under .../rest and .../rest/service, the NCC ones at the root
            this.path = uri.getPath().replaceFirst("^.*?/rest(/service)?(?=/)", "");
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] parts = pair.split("=", 2);
                    query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            String value = query.get(name);
            if (value == null) {
                throw new HttpError(400, "Missing parameter " + name);
            }
            return value;
        }

        <T> T json(Class<T> type) throws IOException {
            return JSON.readValue(body, type);
        }

        /** The parts of a multipart body by name. */
        Map<String, FileItem> parts() throws FileUploadException {
            Map<String, FileItem> parts = new LinkedHashMap<>();
            Map<String, List<FileItem>> items = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new UploadContext() {
                public long contentLength() { return body.length; }
                public String getCharacterEncoding() { return "UTF-8"; }
                public String getContentType() { return header("Content-Type"); }
                @Deprecated public int getContentLength() { return body.length; }
                public InputStream getInputStream() { return new java.io.ByteArrayInputStream(body); }
            });
            items.forEach((name, values) -> parts.put(name, values.get(0)));
            return parts;
        }

        private static String decode(String value) {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object value) throws IOException {
            return new Response(200, "application/json", JSON.writeValueAsBytes(value));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
