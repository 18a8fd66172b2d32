/*
 * Stand-in for Google Drive's servers (a host, not rebuilt here): an HttpTransport for the Drive
 * client that answers the calls the app makes (files list, get media, delete, resumable create)
 * from the provider's local folder (see CloudFolder), file id = file name.
 */
package com.cloud.host;

import com.google.api.client.json.Json;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.regex.Pattern;

public final class DriveServer extends MockHttpTransport {
    public static final DriveServer INSTANCE = new DriveServer();

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("/drive/v3/files/([^/?]+)");
    private static final Pattern UPLOAD_ID = Pattern.compile("upload_id=([^&]+)");

    @Override
    public LowLevelHttpRequest buildRequest(final String method, final String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (getStreamingContent() != null) getStreamingContent().writeTo(body);
                if ("gzip".equals(getContentEncoding())) {
                    ByteArrayOutputStream plain = new ByteArrayOutputStream();
                    IOUtils.copy(new GZIPInputStream(new ByteArrayInputStream(body.toByteArray())), plain);
                    body = plain;
                }
                return handle(method, url, body.toByteArray());
            }
        };
    }

    private static synchronized LowLevelHttpResponse handle(String method, String url, byte[] body) throws IOException {
        File folder = CloudFolder.of("GOOGLE_DRIVE");
        MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContentType(Json.MEDIA_TYPE);
        Matcher upload = UPLOAD_ID.matcher(url);
        Matcher file = FILE.matcher(url);
        // The upload id is the metadata's name rather than a server-made id as on Drive, so the
        // PUT that follows writes to that name.
        if (method.equals("POST") && url.contains("uploadType=resumable")) {
            Matcher name = NAME.matcher(new String(body, "UTF-8"));
            String id = name.find() ? name.group(1) : "";
            return response.addHeader("Location", url + "&upload_id=" + id);
        }
        // Each PUT writes its whole body and answers at once, while Drive takes ranged chunks and
        // answers 308 until the last one.
        if (method.equals("PUT") && upload.find()) {
            try (OutputStream out = new FileOutputStream(new File(folder, upload.group(1)))) {
                out.write(body);
            }
            return response.setContent("{\"id\":\"" + upload.group(1) + "\"}");
        }
        // Unlike Drive, q and the other query parameters are ignored, and all files come back in
        // one page.
        if (!file.find() && method.equals("GET")) {
            StringBuilder json = new StringBuilder("{\"files\":[");
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                json.append(i > 0 ? "," : "").append("{\"id\":\"").append(files[i].getName())
                        .append("\",\"name\":\"").append(files[i].getName()).append("\"}");
            }
            return response.setContent(json.append("]}").toString());
        }
        File target = new File(folder, file.group(1));
        if (!target.isFile()) {
            return response.setStatusCode(404).setContent("{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
        }
        if (method.equals("DELETE")) {
            target.delete();
            return response.setStatusCode(204).setContent("");
        }
        // Any GET on an id sends the content with or without alt=media, unlike Drive.
        byte[] content = new byte[(int) target.length()];
        try (InputStream in = new FileInputStream(target)) {
            for (int off = 0, n; off < content.length && (n = in.read(content, off, content.length - off)) > 0; off += n) ;
        }
        return response.setContentType("application/octet-stream").setContent(content);
    }
}
