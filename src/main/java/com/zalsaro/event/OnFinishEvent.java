/*
 * Reports a finished download task id with the path of the saved file.
 */
package com.zalsaro.event;

/**
 * 下载完成：文件保存的本地路径
 */
public class OnFinishEvent {

    public final int taskId;
    public final String localPath;

    public OnFinishEvent(int taskId, String localPath) {
        this.taskId = taskId;
        this.localPath = localPath;
    }
}
