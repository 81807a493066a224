// Stand-in for the NoHttp library: download.DownloadQueue, runs downloads (at most 3 at once)
// with HttpURLConnection on worker threads and calls the listener back on the main thread.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.HttpSupport;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class DownloadQueue {

    private final ExecutorService executor = HttpSupport.newExecutor(3, "NoHttp-download");
    private final Set<DownloadRequest> requests =
            Collections.newSetFromMap(new ConcurrentHashMap<DownloadRequest, Boolean>());

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } finally {
                    requests.remove(request);
                }
            }
        });
    }

    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests) {
            if (sign == null ? request.getCancelSign() == null : sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancel();
        }
    }

    private static void download(final int what, DownloadRequest request, final DownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            if (request.isCanceled()) {
                postCancel(what, listener);
                return;
            }
            File folder = new File(request.getFileDir());
            folder.mkdirs();
            final File file = new File(folder, request.getFileName());
            if (request.isDeleteOld() && file.exists()) {
                file.delete();
            }
            long existing = request.isRange() && file.exists() ? file.length() : 0;
            connection = HttpSupport.open(request.getUrl(), "GET", 10 * 1000, 10 * 1000);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            final Headers headers = HttpSupport.headers(connection);
            if (existing > 0 && code == 416) {
                // The partial file already holds the whole body.
                postFinish(what, listener, file);
                return;
            }
            if (code >= 400) {
                throw new ServerError("HTTP " + code);
            }
            final boolean isResume = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            final long rangeSize = isResume ? existing : 0;
            long length = headers.getContentLength();
            final long allCount = length < 0 ? -1 : rangeSize + length;
            if (length > 0 && folder.getUsableSpace() < length) {
                throw new StorageSpaceNotEnoughError("need " + length + " bytes in " + folder);
            }
            if (request.isCanceled()) {
                postCancel(what, listener);
                return;
            }
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, isResume, rangeSize, headers, allCount);
                }
            });
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(file, isResume);
                } catch (IOException e) {
                    throw new StorageReadWriteError(String.valueOf(e.getMessage()));
                }
                byte[] buffer = new byte[8192];
                long count = rangeSize;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        postCancel(what, listener);
                        return;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        throw new StorageReadWriteError(String.valueOf(e.getMessage()));
                    }
                    count += n;
                    if (allCount > 0) {
                        final int progress = (int) (count * 100 / allCount);
                        final long fileCount = count;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            PosterHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(what, progress, fileCount);
                                }
                            });
                        }
                    }
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            postFinish(what, listener, file);
        } catch (Exception e) {
            final Exception error = HttpSupport.mapException(e);
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(what, error);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void postFinish(final int what, final DownloadListener listener, final File file) {
        PosterHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(what, file.getAbsolutePath());
            }
        });
    }

    private static void postCancel(final int what, final DownloadListener listener) {
        PosterHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(what);
            }
        });
    }
}
