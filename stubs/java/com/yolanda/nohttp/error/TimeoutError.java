// Stand-in for the NoHttp library: error.TimeoutError, raised when the connection or read timed out.
package com.yolanda.nohttp.error;

public class TimeoutError extends Exception {

    public TimeoutError(String detailMessage) {
        super(detailMessage);
    }
}
