/*
 * Holds one notification record as read from the database, with every value, dates included, kept
 * as a plain string, so no parsing or format check happens here.
 */
package com.lanmebex.motoroil;

public class Notify {
    private String createdDate;
    private String desc;
    private String dueDate;
    private String title;
    private String type;

    /**
     * Needed so the database mapper can create an instance before filling its fields.
     */
    public Notify() {

    }

    public Notify(String createdDate, String desc, String dueDate, String title, String type) {
        this.createdDate = createdDate;
        this.desc = desc;
        this.dueDate = dueDate;
        this.title = title;
        this.type = type;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDesc() {
        return desc;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
