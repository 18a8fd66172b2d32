/*
 * Stand-in for Dropbox's servers (a host, not rebuilt here): an HttpRequestor for the Dropbox SDK
 * that answers the calls the app makes (files list_folder, download, upload, delete) from the
 * provider's local folder (see CloudFolder).
 */
package com.cloud.host;

import com.dropbox.core.http.HttpRequestor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DropboxServer extends HttpRequestor {
    public static final DropboxServer INSTANCE = new DropboxServer();

    private static final Pattern PATH = Pattern.compile("\"path\"\\s*:\\s*\"/?([^\"]*)\"");

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return reply(404, "{}", null);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return startPost(url, headers);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                String arg = new String(body.toByteArray(), StandardCharsets.UTF_8);
                for (Header h : headers) {
                    if ("Dropbox-API-Arg".equalsIgnoreCase(h.getKey())) arg = h.getValue();
                }
                return handle(url.substring(url.indexOf("/2/") + 3), arg, body.toByteArray());
            }
        };
    }

    private synchronized Response handle(String call, String arg, byte[] data) throws IOException {
        File folder = CloudFolder.of("DROPBOX");
        Matcher m = PATH.matcher(arg);
        String name = m.find() ? m.group(1) : "";
        File file = new File(folder, name);
        // Unlike Dropbox, the path and recursive arguments are ignored, and all of the provider
        // folder's files come back in one page.
        if (call.equals("files/list_folder")) {
            StringBuilder json = new StringBuilder("{\"entries\":[");
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                json.append(i > 0 ? "," : "").append(metadata(files[i]));
            }
            return reply(200, json.append("],\"cursor\":\"0\",\"has_more\":false}").toString(), null);
        }
        // The upload's mode and autorename arguments are ignored, so an existing file is always
        // overwritten.
        if (call.equals("files/upload")) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return reply(200, metadata(file), null);
        }
        if (!file.isFile() || name.isEmpty()) {
            return reply(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}", null);
        }
        if (call.equals("files/download")) {
            byte[] content = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int off = 0;
                for (int n; off < content.length && (n = in.read(content, off, content.length - off)) > 0; off += n) ;
            }
            return new Response(200, new ByteArrayInputStream(content), headers(metadata(file)));
        }
        if (call.startsWith("files/delete")) {
            String json = metadata(file);
            file.delete();
            return reply(200, call.equals("files/delete") ? json : "{\"metadata\":" + json + "}", null);
        }
        return reply(400, "unsupported call " + call, null);
    }

    private static String metadata(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(file.lastModified()));
        // The id comes from the name and rev is fixed, unlike Dropbox, which issues a unique id
        // and a new rev on each change.
        return "{\".tag\":\"file\",\"name\":\"" + file.getName() + "\",\"id\":\"id:" + file.getName()
                + "\",\"client_modified\":\"" + date + "\",\"server_modified\":\"" + date
                + "\",\"rev\":\"0123456789abcdef\",\"size\":" + file.length()
                + ",\"path_lower\":\"/" + file.getName().toLowerCase(Locale.US) + "\",\"path_display\":\"/" + file.getName() + "\"}";
    }

    private static Map<String, List<String>> headers(String result) {
        Map<String, List<String>> headers = new HashMap<>();
        if (result != null) headers.put("dropbox-api-result", Collections.singletonList(result));
        headers.put("Content-Type", Collections.singletonList(result != null ? "application/octet-stream" : "application/json"));
        return headers;
    }

    private static Response reply(int status, String json, String result) {
        return new Response(status, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), headers(result));
    }
}
