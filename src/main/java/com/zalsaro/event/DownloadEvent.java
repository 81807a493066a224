/*
 * Carries one download callback: type names the callback, data holds its matching event object,
 * and taskMap lets a receiver turn a task id into a task name.
 */
package com.zalsaro.event;

import java.util.Map;

/**
 * 下载服务的事件（粘性发送）：type 为 on_start/on_progress/on_finish/on_error/on_cancel，
 * taskMap 为任务 id 到任务名的对应，data 为对应的 OnXxxEvent
 */
public class DownloadEvent<T> {

    private String type;

    private Map<Integer, String> taskMap;

    private T data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<Integer, String> getTaskMap() {
        return taskMap;
    }

    public void setTaskMap(Map<Integer, String> taskMap) {
        this.taskMap = taskMap;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
