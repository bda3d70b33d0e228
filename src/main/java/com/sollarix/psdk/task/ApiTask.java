/*
 * Offers two ways to call the server: request blocks the calling thread and returns raw text,
 * while post runs on its own thread and hands a parsed JSONObject to an ApiListener on the main
 * thread. Both go through send, which encodes the field pairs, writes the body and reads the reply
 * from the normal or error stream.
 */
package com.sollarix.psdk.task;

import android.os.Handler;
import android.os.Looper;

import com.sollarix.psdk.SollaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form fields (name, value, name, value...) to the SDK's server, whose address is the channel
 * setting serverUrl. The server answers with JSON, and with a "msg" when it refuses.
 */
public class ApiTask {

    /**
     * Fields pair up as name=value joined by &, each URL-encoded; an odd last field is dropped, so
     * {"a","1","b"} sends a=1. Writing output turns the HttpURLConnection request into a POST.
     */
    private static int send(String path, String[] fields, StringBuilder answer) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(
                SollaRix.getInstance().getChannelParams().optString("serverUrl") + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // From 400 up getInputStream throws, so the body is read from the error stream instead.
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            answer.append(readAll(in));
        }
        return code;
    }

    public static String readAll(InputStream in) {
        // The \A delimiter matches only at the input's start, so the first token is the whole
        // stream; an empty stream has no token and gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * The answer's text, on the calling thread.
     */
    public static String request(String path, String... fields) throws IOException {
        StringBuilder answer = new StringBuilder();
        int code = send(path, fields, answer);
        // Any status but 200, other 2xx codes included, is thrown with the body in the message.
        if (code != 200)
            throw new IOException("HTTP " + code + " " + answer);
        return answer.toString();
    }

    /**
     * Sends on a thread of its own and answers the listener, if any, on the main thread.
     */
    public static void post(final String path, final ApiListener listener, final String... fields) {
        // Android refuses network calls on the main thread. A failure becomes code -1 with a
        // {"msg": ...} body, and a null exception message is written as "null".
        new Thread(() -> {
            StringBuilder answer = new StringBuilder();
            int code;
            try {
                code = send(path, fields, answer);
            } catch (IOException e) {
                code = -1;
                answer.append(new JSONObject(Collections.singletonMap("msg", String.valueOf(e.getMessage()))));
            }
            final int status = code;
            new Handler(Looper.getMainLooper()).post(() -> deliver(listener, status, answer.toString()));
        }).start();
    }

    private static void deliver(ApiListener listener, int code, String answer) {
        if (listener == null)
            return;
        // If the body doesn't parse, onFailed gets this empty object. A JSONException thrown by
        // onResponse also lands in onFailed, with code 200.
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(answer);
            if (code == 200) {
                listener.onResponse(json);
                return;
            }
        } catch (JSONException e) {
            listener.onFailed(code, e.getMessage(), json);
            return;
        }
        // optString gives "" when the server sent no msg.
        listener.onFailed(code, json.optString("msg"), json);
    }
}
