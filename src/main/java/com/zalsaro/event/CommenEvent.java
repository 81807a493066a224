/*
 * Wraps any payload with an int type so one event class can serve several uses; both are fixed
 * once built.
 */
package com.zalsaro.event;

/**
 * 通用事件：type 区分用途，data 为携带的数据
 */
public class CommenEvent<T> {

    private int type;

    private T data;

    public CommenEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
