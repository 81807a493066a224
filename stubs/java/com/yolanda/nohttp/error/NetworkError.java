// Stand-in for the NoHttp library: error.NetworkError, raised when the connection failed (refused, reset, other I/O).
package com.yolanda.nohttp.error;

public class NetworkError extends Exception {

    public NetworkError(String detailMessage) {
        super(detailMessage);
    }
}
