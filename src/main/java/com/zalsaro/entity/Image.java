package com.zalsaro.entity;

/**
 * 启动页广告图片
 */
public class Image {

    private String actionUrl;

    private String action;

    private String imageUrl;

    /**
     * Seconds the image stays on screen ("time_span").
     */
    private int timeSpan;

    private String color;

    private String title;

    public Image(String actionUrl, String action, String imageUrl, int timeSpan, String color) {
        this.actionUrl = actionUrl;
        this.action = action;
        this.imageUrl = imageUrl;
        this.timeSpan = timeSpan;
        this.color = color;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * null, as no title is given.
     */
    public String getTitle() {
        return title;
    }

    /**
     * The display time in milliseconds.
     */
    public long getTimeSpan() {
        return timeSpan * 1000L;
    }
}
