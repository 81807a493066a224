/*
 * Holds one picked item as three read-only strings, uid, title and extra, each set once in the
 * constructor.
 */
package com.zalsaro.entity;

/**
 * 选择结果：uid、标题和附加信息
 */
public class SelectResult {

    private String uid;

    private String title;

    private String extra;

    public SelectResult(String uid, String title, String extra) {
        this.uid = uid;
        this.title = title;
        this.extra = extra;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }
}
