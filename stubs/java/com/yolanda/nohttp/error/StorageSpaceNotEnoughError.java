// Stand-in for the NoHttp library: error.StorageSpaceNotEnoughError, raised when the disk has too little space for the download.
package com.yolanda.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String detailMessage) {
        super(detailMessage);
    }
}
