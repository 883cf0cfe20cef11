/*
 * Built as post().api(url).body(map).execute(listener). The background task sends NetworkContext's
 * user agent and headers with the form, reads the whole body and passes it to each
 * after-middleware. It then parses the body as JSON into a Response. Any failure on this path
 * becomes an AlResult with TRANSPORT_ERROR.
 */
package com.mivaria.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST on a background thread, sent one at a time in the order they are made, so that a
 * later save never lands before an earlier one; the parsed answer comes back on the main thread.
 */
public class Request {

    /**
     * A slow request, held for up to the 10 s connect and 15 s read timeouts, delays every request
     * queued after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private String url;
    private Map<String, String> body = new HashMap<>();

    public static Request post() {
        return new Request();
    }

    public Request api(String url) {
        this.url = url;
        return this;
    }

    /**
     * The map is stored as given and read only when the request is sent.
     */
    public Request body(Map<String, String> body) {
        this.body = body;
        return this;
    }

    public void execute(AlListener<Response> listener) {
        EXECUTOR.execute(() -> {
            AlResult<Response> result;
            try {
                // The reply is decoded as UTF-8; a body that is not JSON throws and ends in the
                // catch below.
                Response response = new Response(new JSONObject(new String(send(), StandardCharsets.UTF_8)));
                result = new AlResult<>(response.code(), response.message(), response);
            } catch (Exception e) {
                AlLog.e(e, "request %s failed", url);
                // String.valueOf guards against an exception with a null message.
                result = new AlResult<>(AlResult.TRANSPORT_ERROR, String.valueOf(e.getMessage()), null);
            }
            // A final copy for the lambda.
            AlResult<Response> answer = result;
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(answer));
        });
    }

    private byte[] send() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (NetworkContext.userAgent != null) {
            connection.setRequestProperty("User-Agent", NetworkContext.userAgent);
        }
        // Set after the user agent, so a User-Agent entry in the headers map overrides it.
        for (Map.Entry<String, String> header : NetworkContext.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        StringBuilder form = new StringBuilder();
        // HashMap order, so fields go out in no fixed order; for example {"name": "a b"} is sent
        // as name=a+b.
        for (Map.Entry<String, String> field : body.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key is the HTTP status line, and only the first value of each header is
            // kept.
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        // Middlewares run on the background thread with the raw bytes, before those bytes are
        // parsed.
        for (AfterMiddleware middleware : NetworkContext.afterMiddlewares) {
            middleware.handle(url, headers, bytes);
        }
        return bytes;
    }
}
