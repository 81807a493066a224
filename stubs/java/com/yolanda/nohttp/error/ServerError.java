// Stand-in for the NoHttp library: error.ServerError, raised when the server answered with an error status.
package com.yolanda.nohttp.error;

public class ServerError extends Exception {

    public ServerError(String detailMessage) {
        super(detailMessage);
    }
}
