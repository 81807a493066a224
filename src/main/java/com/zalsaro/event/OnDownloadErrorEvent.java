/*
 * Reports a failed download as its task id and the exception that ended it, both final.
 */
package com.zalsaro.event;

/**
 * 下载失败：NoHttp 的错误类型（ServerError、NetworkError 等）
 */
public class OnDownloadErrorEvent {

    public final int taskId;
    public final Exception exception;

    public OnDownloadErrorEvent(int taskId, Exception exception) {
        this.taskId = taskId;
        this.exception = exception;
    }
}
