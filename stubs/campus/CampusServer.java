// Stand-in for the campus web server, which can't be had: answers the version check and serves files from a folder.
// A plain socket server, because the JDK's HttpServer cannot route a request for "//x.apk" (it reads "x.apk" as a host).
package campus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CampusServer {
    private static final String API_PATH = "/_layouts/15/ZWUWSBS/Api/PublicApi.aspx";

    private final String version;
    private final File folder;
    private int port;
    private ServerSocket serverSocket;
    private ExecutorService executor;

    public volatile String lastCookie;
    public volatile int requestCount;

    public CampusServer(int port, String version, File folder) {
        this.port = port;
        this.version = version;
        this.folder = folder;
    }

    public void start() throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newFixedThreadPool(2);
        serverSocket = socket;
        executor = pool;
        port = socket.getLocalPort();
        new Thread(() -> accept(socket, pool), "CampusServer").start();
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private void accept(ServerSocket socket, ExecutorService pool) {
        while (true) {
            Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return;
            }
            try {
                pool.execute(() -> handle(client));
            } catch (RejectedExecutionException e) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void handle(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.putIfAbsent(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                            line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? parts[1] : "/";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            path = new URI(path.replaceAll("/+", "/")).getPath();
            if (method.equals("POST") && path.equals(API_PATH)) {
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                handleApi(out, new String(in.readNBytes(length), StandardCharsets.UTF_8));
            } else if (method.equals("GET")) {
                handleFile(out, path, headers.get("cookie"));
            } else {
                writeHead(out, "404 Not Found", null, 0);
            }
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private void handleApi(OutputStream out, String body) throws IOException {
        String decoded;
        try {
            decoded = URLDecoder.decode(body, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = body;
        }
        String compact = decoded.replaceAll("\\s", "");
        boolean wanted = compact.contains("\"Type\":\"AndroidVersion\"");
        String json = wanted ? "{\"RetCode\":0,\"Data\":\"" + version + "\"}" : "{\"RetCode\":1,\"Data\":\"\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        writeHead(out, "200 OK", "application/json", bytes.length);
        out.write(bytes);
    }

    private void handleFile(OutputStream out, String path, String cookie) throws IOException {
        lastCookie = cookie;
        synchronized (this) {
            requestCount++;
        }
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            writeHead(out, "404 Not Found", null, 0);
            return;
        }
        writeHead(out, "200 OK", "application/octet-stream", file.length());
        Files.copy(file.toPath(), out);
    }

    private static void writeHead(OutputStream out, String status, String contentType, long length)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = new CampusServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        server.start();
        System.out.println(server.getUrl());
    }
}
