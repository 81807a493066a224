package com.zalsaro.entity;

/**
 * 选择结果：uid、标题和附加信息
 */
public class SelectResult {

    private String uid;

    private String title;

    private String third;

    public SelectResult(String uid, String title, String third) {
        this.uid = uid;
        this.title = title;
        this.third = third;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThird() {
        return third;
    }
}
