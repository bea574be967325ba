// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), written from this app's callers:
// body parameters (Strings and Files); a GET sends them as the query string, a POST as an url-encoded
// form, or as multipart/form-data when a File is among them.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> strings = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        strings.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new Object[]{name, file, mimeType});
    }

    /** Used by HttpUtils: the String parameters as "a=1&b=2". */
    public String toQueryString() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : strings) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
        }
        return sb.toString();
    }

    /** Used by HttpUtils: writes the request body (form or multipart) to a POST connection. */
    public void writeBody(HttpURLConnection conn) throws IOException {
        byte[] body;
        if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = toQueryString().getBytes("UTF-8");
        } else {
            // The whole multipart body, file contents included, is assembled in a
            // ByteArrayOutputStream before any byte is sent, so a large file costs its full size
            // in memory. xUtils streams file parts instead.
            String boundary = "----xUtilsBoundary" + System.nanoTime();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String[] p : strings) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                out.write((p[1] == null ? "" : p[1]).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                String mime = f[2] == null ? "application/octet-stream" : (String) f[2];
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + mime
                        + "\r\n\r\n").getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            body = out.toByteArray();
        }
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        }
    }
}
