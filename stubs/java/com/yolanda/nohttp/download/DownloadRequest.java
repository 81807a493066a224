// Stand-in for the NoHttp library: download.DownloadRequest, a file to fetch with HTTP GET into
// fileFolder/fileName (isRange: resume a partial file; isDeleteOld: delete an existing file first).
package com.yolanda.nohttp.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequest {

    private final String url;
    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Object cancelSign;
    private volatile boolean canceled;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isRange() {
        return isRange;
    }

    public boolean isDeleteOld() {
        return isDeleteOld;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
