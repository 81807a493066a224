// Stand-in for the NoHttp library: Headers, the header fields of an HTTP answer.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> headers;

    public Headers(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /** First value of the named header (name case-insensitive), or null. */
    public String getValue(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /** Content-Length, or -1 when absent. */
    public long getContentLength() {
        String value = getValue("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Map<String, List<String>> toMap() {
        return headers;
    }
}
