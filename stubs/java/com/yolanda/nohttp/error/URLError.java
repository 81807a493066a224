// Stand-in for the NoHttp library: error.URLError, raised when the URL is malformed.
package com.yolanda.nohttp.error;

public class URLError extends Exception {

    public URLError(String detailMessage) {
        super(detailMessage);
    }
}
