// Stand-in for the NoHttp library: error.NotFoundCacheError, raised when no cached answer was found.
package com.yolanda.nohttp.error;

public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String detailMessage) {
        super(detailMessage);
    }
}
