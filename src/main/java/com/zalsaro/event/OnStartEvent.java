/*
 * Reports a download start with final fields: task id, whether it resumes, bytes already present,
 * the response headers and the total byte count.
 */
package com.zalsaro.event;

import com.yolanda.nohttp.Headers;

/**
 * 下载开始：是否续传、已下载字节数、应答头、文件总字节数
 */
public class OnStartEvent {

    public final int taskId;
    public final boolean isResume;
    public final long preProgress;
    public final Headers headers;
    public final long allCount;

    public OnStartEvent(int taskId, boolean isResume, long preProgress, Headers headers, long allCount) {
        this.taskId = taskId;
        this.isResume = isResume;
        this.preProgress = preProgress;
        this.headers = headers;
        this.allCount = allCount;
    }
}
