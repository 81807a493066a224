/*
 * Holds an endpoint path and its parameters and produces what HttpHelper sends: the request URL, a
 * parameter map with fixed device and session fields added, and a cache key. A query string in the
 * constructor's url is split into params, and every putParam overload passes through the String
 * version. getRequestParams works on a copy, so the stored params hold only the caller's values.
 * getCacheKey and buildQuery use those values sorted by key, so the cache key does not change with
 * the time stamp.
 */
package com.zalsaro.network;

import android.os.Build;
import android.text.TextUtils;

import com.zalsaro.HSApplication;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UrlHelper {

    // url string里所需要的信息
    private String url;
    /**
     * When set, this is returned by getCacheKey in place of the built key.
     */
    private String fullUrl;
    private int flags;
    private final String platform = "android";

    private Map<String, String> params;

    public UrlHelper(String url) {
        this(url, 0);
    }

    /**
     * For example, "a/b?x=1&y=&k=v=w" gives url "a/b" with params x=1 and k=v. A pair with no
     * value is skipped, and only the text between the first and second "=" is kept.
     */
    public UrlHelper(String url, int flags) {
        this.params = new HashMap();
        this.url = url;
        this.flags = flags;
        if (!TextUtils.isEmpty(this.url)) {
            String[] urlAndQuery = url.split("[?]");
            if (urlAndQuery.length >= 2) {
                this.url = urlAndQuery[0];
                String[] paramPairs = urlAndQuery[1].split("&");
                if (paramPairs.length > 0) {
                    for (String pair : paramPairs) {
                        String[] keyValue = pair.split("=");
                        if (keyValue.length > 1) {
                            putParam(keyValue[0], keyValue[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts entries by key so that equal maps always give the same text, skips empty values and
     * appends keys and values as they are. For example, {b=2, a=1, c=""} gives "a=1&b=2", and an
     * empty or null map gives "".
     */
    private String buildQuery(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        List<Map.Entry<String, String>> requestParamsList = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());
        Collections.sort(requestParamsList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        for (Map.Entry<String, String> requestParam : requestParamsList) {
            if (TextUtils.isEmpty(requestParam.getValue())) {
                continue;
            }
            if (query.length() > 0) {
                query.append("&");
            }
            query.append(requestParam.getKey());
            query.append("=");

            query.append(requestParam.getValue());
        }
        return query.toString();
    }

    public void clearParams() {
        this.params.clear();
    }

    public void removeParam(String key) {
        if (key != null) {
            this.params.remove(key);
        }
    }

    public void putParam(String key, double value) {
        putParam(key, String.valueOf(value));
    }

    public void putParam(String key, int value) {
        putParam(key, String.valueOf(value));
    }

    public void putParam(String key, long value) {
        putParam(key, String.valueOf(value));
    }

    /**
     * A null key or value is ignored rather than stored, so optional fields can be passed
     * directly. An existing key is overwritten.
     */
    public void putParam(String key, String value) {
        if (key != null && value != null) {
            this.params.put(key, value);
        }
    }

    /**
     * Each element's JSONObject is written into a single JSON array string. A null list leaves the
     * params unchanged.
     */
    public void putJsonArrayParam(String key, List<JsonObject> value) {
        if (value != null) {
            JSONArray jsonArray = new JSONArray();
            for (JsonObject jsonObject : value) {
                jsonArray.put(jsonObject.getJSONObject());
            }
            putParam(key, jsonArray.toString());
        }
    }

    /**
     * Booleans are sent as "1" or "0" through the int overload.
     */
    public void putParam(String key, boolean value) {
        putParam(key, value ? 1 : 0);
    }

    public void putAllParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    /**
     * Returns a new map on each call: the caller's params first, then the fixed fields written
     * over them, so a caller value under a fixed name such as device or stamp is replaced. token
     * and local_id are added only when they are non-empty.
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> requestParams = new HashMap(this.params);
        requestParams.put("app_name", "hsyy");
        requestParams.put("device", platform);
        requestParams.put("device_id", HSApplication.getDeviceId());
        requestParams.put("stamp", Utils.formatStamp(System.currentTimeMillis()));
        requestParams.put("app_ver", HSApplication.getAppVersion());
        requestParams.put("sys_ver", Build.VERSION.RELEASE);

        String token = HSApplication.getUser().getToken();
        if (!TextUtils.isEmpty(token)) {
            requestParams.put("token", token);
        }
        String user_id = HSApplication.getUser().getUserId();
        if (!TextUtils.isEmpty(user_id)) {
            requestParams.put("local_id", user_id);
        }
        requestParams.put("channel", HSApplication.getChannel());
        requestParams.put("model", android.os.Build.BRAND + "_" + android.os.Build.MODEL);
        requestParams.put("chip", HSApplication.getChip());
        requestParams.put("network", HSApplication.getNetwork());
        requestParams.put("nocall", HSApplication.getNoCall());
        requestParams.put("serial_is_0", HSApplication.getSerialIsZero());
        return requestParams;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setFullUrl(String url) {
        this.fullUrl = url;
    }

    public String getRequestUrl() {
        if (TextUtils.isEmpty(this.url)) {
            return "";
        }
        if (this.url.contains("http://") || this.url.contains("https://")) {
            return getUrl();
        } else {
            return Utils.buildUrl(HSApplication.getBaseUrl(), getUrl());
        }
    }

    public String getQueryUrl() {
        // Includes the time stamp and session fields from getRequestParams, so two calls can
        // return different strings.
        return getRequestUrl() + "?" + buildQuery(getRequestParams());
    }

    /**
     * For example, url "user/login", stored user id "42" and params {phone=1, data_ver=3} give
     * "user/login?user_id=42&phone=1". With no params the key ends in "&". Removing data_ver means
     * a change in data_ver alone keeps the same key.
     */
    public String getCacheKey() {
        if (!TextUtils.isEmpty(this.fullUrl)) {
            return this.fullUrl;
        } else {
            String cacheUid = PrefHelper.getString("user_id");
            Map<String, String> keyParams = new HashMap<String, String>(this.params);
            keyParams.remove("data_ver");
            return getUrl() + "?user_id=" + cacheUid + "&" + buildQuery(keyParams);
        }
    }
}
