package com.norvirex.norvirex.model;

/** One item of the tournament home's top strip: its name and icon. */
public class TopMenu {
    /**
     * name is null and resImageId is 0 until set.
     */
    private String name;
    private int resImageId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResImageId() {
        return resImageId;
    }

    public void setResImageId(int resImageId) {
        this.resImageId = resImageId;
    }
}
