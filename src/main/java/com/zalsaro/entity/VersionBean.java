/*
 * Holds the version section of a course detail: a column count and its entries as JsonObject.
 * ListBean is a separate bean with title, colour, action and actionUrl fields and plain accessors;
 * the list field is typed JsonObject, not ListBean, and nothing here converts between them.
 */
package com.zalsaro.entity;

import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * 课程详情中的版本区：列数和版本按钮
 */
public class VersionBean {

    private int columns;
    private List<JsonObject> list;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public List<JsonObject> getList() {
        return list;
    }

    public void setList(List<JsonObject> list) {
        this.list = list;
    }

    /**
     * 一个版本按钮：标题、文字颜色和点击后的动作
     */
    public static class ListBean {

        private String action;
        private String actionUrl;
        private String color;
        private String title;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
