// Stand-in for the NoHttp library: rest.Request, an HTTP request whose answer body is parsed
// into T. A POST with string parameters only is sent form-urlencoded (UTF-8); with a FileBinary
// it is sent as multipart/form-data.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, FileBinary> files = new LinkedHashMap<String, FileBinary>();
    int connectTimeout = 10 * 1000;
    int readTimeout = 10 * 1000;
    private Object cancelSign;
    private volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Turns the answer body into the result; an exception makes the request fail. */
    protected abstract T parseResponse(Headers headers, byte[] body) throws Exception;

    public void add(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void add(String key, FileBinary binary) {
        files.put(key, binary);
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }
}
