/*
 * Reports which download task id was cancelled.
 */
package com.zalsaro.event;

/**
 * 下载已取消（暂停）
 */
public class OnCancelEvent {

    public final int taskId;

    public OnCancelEvent(int taskId) {
        this.taskId = taskId;
    }
}
