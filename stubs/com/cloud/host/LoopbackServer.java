/*
 * Stand-in for the cloud providers' download servers (hosts, not rebuilt here): a small HTTP
 * server on 127.0.0.1 that answers GET /<PROVIDER>/<name> with that file of CloudFolder, and
 * Google's token info for the tokens of the GoogleAuthUtil stand-in: they are issued to the
 * OAuth client of the "google.client_id" property, by default the one the app is built with.
 */
package com.cloud.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class LoopbackServer {
    private static ServerSocket socket;

    private LoopbackServer() {}

    public static synchronized String url(String path) {
        if (socket == null) {
            try {
                socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try (Socket client = socket.accept()) {
                            serve(client);
                        } catch (IOException | RuntimeException ignore) {
                        }
                    }
                }
            }, "LoopbackServer");
            thread.setDaemon(true);
            thread.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + "/" + path;
    }

    private static void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        // Only the request line's target is used; the method and headers are read past and
        // ignored.
        String[] request = in.readLine().split(" ");
        while (!in.readLine().isEmpty()) ;
        OutputStream out = client.getOutputStream();
        // Any token beginning with token- is accepted and reported as issued to one client for
        // 3600 seconds, unlike Google's token info, which checks the token.
        if (request[1].startsWith("/oauth2/v1/tokeninfo?access_token=token-")) {
            byte[] json = ("{\"issued_to\":\"" + System.getProperty("google.client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                    + "\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(json);
            out.flush();
            return;
        }
        String[] path = request[1].substring(1).split("/", 2);
        File file = new File(CloudFolder.of(path[0]), path.length > 1 ? path[1] : "");
        if (!file.isFile()) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } else {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            try (InputStream content = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = content.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        }
        out.flush();
    }
}
