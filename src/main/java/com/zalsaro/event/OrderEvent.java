package com.zalsaro.event;

/**
 * 订单变化事件，收到后刷新列表
 */
public class OrderEvent {
}
