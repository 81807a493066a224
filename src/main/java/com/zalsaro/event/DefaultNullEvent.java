package com.zalsaro.event;

/**
 * 不携带数据的通知事件（下单请求返回后发出）
 */
public class DefaultNullEvent {
}
