// Stand-in for the NoHttp library: error.StorageReadWriteError, raised when writing the downloaded file failed.
package com.yolanda.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String detailMessage) {
        super(detailMessage);
    }
}
