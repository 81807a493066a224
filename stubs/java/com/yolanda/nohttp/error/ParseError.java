// Stand-in for the NoHttp library: error.ParseError, raised when the answer body could not be parsed.
package com.yolanda.nohttp.error;

public class ParseError extends Exception {

    public ParseError(String detailMessage) {
        super(detailMessage);
    }
}
