/*
 * Reports a download's progress: task id, percent done and bytes received so far, all final.
 */
package com.zalsaro.event;

/**
 * 下载进度：百分比与已下载字节数
 */
public class OnProgressEvent {

    public final int taskId;
    public final int progress;
    public final long downCount;

    public OnProgressEvent(int taskId, int progress, long downCount) {
        this.taskId = taskId;
        this.progress = progress;
        this.downCount = downCount;
    }
}
