// Stand-in for the NoHttp library: rest.RequestQueue, runs requests with HttpURLConnection on a
// pool of worker threads and calls the listener back on the main thread. A cancelled request
// delivers nothing.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.HttpSupport;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.error.ParseError;
import com.yolanda.nohttp.error.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class RequestQueue {

    private final ExecutorService executor = HttpSupport.newExecutor(3, "NoHttp-request");
    private final Set<Request<?>> requests =
            Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    requests.remove(request);
                    return;
                }
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                final Response<T> response = execute(request);
                requests.remove(request);
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    public void cancelBySign(Object sign) {
        for (Request<?> request : requests) {
            if (sign == null ? request.getCancelSign() == null : sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> request : requests) {
            request.cancel();
        }
    }

    private static void post(final Request<?> request, final Runnable callback) {
        PosterHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    callback.run();
                }
            }
        });
    }

    private static <T> Response<T> execute(Request<T> request) {
        HttpURLConnection connection = null;
        try {
            String url = request.getUrl();
            boolean isPost = request.getRequestMethod() == RequestMethod.POST;
            String form = encodeForm(request.params);
            if (!isPost && form.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + form;
            }
            connection = HttpSupport.open(url, request.getRequestMethod().name(),
                    request.connectTimeout, request.readTimeout);
            if (isPost) {
                byte[] body;
                if (request.files.isEmpty()) {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    body = form.getBytes("UTF-8");
                } else {
                    String boundary = "----NoHttpFormBoundary" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(request, boundary);
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            Headers headers = HttpSupport.headers(connection);
            byte[] body = HttpSupport.readAll(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            try {
                return new Response<T>(request.parseResponse(headers, body), null);
            } catch (Exception e) {
                Exception error = code >= 400 ? new ServerError("HTTP " + code)
                        : new ParseError(String.valueOf(e.getMessage()));
                return new Response<T>(null, error);
            }
        } catch (Exception e) {
            return new Response<T>(null, HttpSupport.mapException(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    private static byte[] multipart(Request<?> request, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, FileBinary> entry : request.files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getFileName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(entry.getValue().getFile());
            out.write(HttpSupport.readAll(in));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
