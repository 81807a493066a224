// Stand-in for the NoHttp library: error.UnKnownHostError, raised when the host name did not resolve.
package com.yolanda.nohttp.error;

public class UnKnownHostError extends Exception {

    public UnKnownHostError(String detailMessage) {
        super(detailMessage);
    }
}
