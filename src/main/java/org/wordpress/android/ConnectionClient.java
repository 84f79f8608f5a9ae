/*
 * Builds an XML-RPC methodCall body from a method name and parameters, POSTs it to the api url and
 * reads the whole reply as a UTF-8 string. login and newComment each pass their result from call
 * through isFault, so a non-200 status and a reply containing a fault element both yield false,
 * while network errors surface as IOException. No state is kept between calls apart from the url.
 */
package org.wordpress.android;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Minimal WordPress XML-RPC client for a blog's api url: checks a login and posts a comment.
 * Parameters are sent as strings, or as a struct for a Map.
 */
public class ConnectionClient {
    private final String apiUrl;

    public ConnectionClient(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /** True when the blog accepts the user name and password. */
    public boolean login(String username, String password) throws IOException {
        return !isFault(call("wp.getUsersBlogs", username, password));
    }

    /** True when the comment was accepted for the post. */
    public boolean newComment(String blogId, String username, String password, String postId, Map<String, String> comment) throws IOException {
        return !isFault(call("wp.newComment", blogId, username, password, postId, comment));
    }

    /**
     * A null response stands for a non-200 status from call, so it counts as failure just like an
     * XML-RPC fault.
     */
    private static boolean isFault(String response) {
        return response == null || response.contains("<fault>");
    }

    /**
     * Params are written in the order given, which must match the positional parameters of the
     * remote method.
     */
    private String call(String method, Object... params) throws IOException {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>").append(method)
                .append("</methodName><params>");
        for (Object param : params) {
            body.append("<param>").append(value(param)).append("</param>");
        }
        body.append("</params></methodCall>");

        HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Returning null here skips reading the body; the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Map values are encoded recursively, so a nested map becomes a nested struct; anything else
     * becomes a string.
     */
    private static String value(Object param) {
        if (param instanceof Map) {
            StringBuilder struct = new StringBuilder("<value><struct>");
            for (Object entry : ((Map<?, ?>) param).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                struct.append("<member><name>").append(e.getKey()).append("</name>").append(value(e.getValue())).append("</member>");
            }
            return struct.append("</struct></value>").toString();
        }
        // A null param becomes an empty string, and htmlEncode escapes characters such as < and &
        // so the text cannot break the XML.
        return "<value><string>" + TextUtils.htmlEncode(param == null ? "" : param.toString()) + "</string></value>";
    }
}
