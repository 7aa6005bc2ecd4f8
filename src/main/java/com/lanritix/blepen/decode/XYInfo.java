/*
 * Holds one pen point as nine public mutable fields: x and y with their original values, a page
 * with its original, a DotStatus, a pressure value and a time. Nothing in the class links a value
 * to its original. Each value is stored exactly as it is passed to the constructor or to a setter.
 */
package com.lanritix.blepen.decode;

import com.lanritix.blepen.bean.DotStatus;

public class XYInfo {
    public float x;
    public float y;
    public float originalX;//原始x
    public float originalY;//原始Y
    public int page;
    public int originalPage;//原始页数
    public DotStatus dotStatus;
    public int pressureValue;
    public long time;

    /**
     * The four float coordinates come first and are followed by page and originalPage as ints, so
     * swapping two neighbouring arguments still compiles; the order must stay x, y, originalX,
     * originalY, page, originalPage.
     */
    public XYInfo(float x, float y, float originalX, float originalY, int page, int originalPage, DotStatus dotStatus, int pressureValue, long time) {
        this.x = x;
        this.y = y;
        this.originalX = originalX;
        this.originalY = originalY;
        this.page = page;
        this.originalPage = originalPage;
        this.dotStatus = dotStatus;
        this.pressureValue = pressureValue;
        this.time = time;
    }

    public DotStatus getDotStatus() {
        return dotStatus;
    }

    public int getOriginalPage() {
        return originalPage;
    }

    public float getOriginalX() {
        return originalX;
    }

    public float getOriginalY() {
        return originalY;
    }

    public int getPage() {
        return page;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public long getTime() {
        return time;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setDotStatus(DotStatus dotStatus) {
        this.dotStatus = dotStatus;
    }

    public void setOriginalPage(int originalPage) {
        this.originalPage = originalPage;
    }

    public void setOriginalX(float originalX) {
        this.originalX = originalX;
    }

    public void setOriginalY(float originalY) {
        this.originalY = originalY;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPressureValue(int pressureValue) {
        this.pressureValue = pressureValue;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Prints all nine fields in declaration order, with the floats in Java's default form, such as
     * 12.0.
     */
    @Override
    public String toString() {
        return "XYInfo{" +
                "x=" + x +
                ", y=" + y +
                ", originalX=" + originalX +
                ", originalY=" + originalY +
                ", page=" + page +
                ", originalPage=" + originalPage +
                ", dotStatus=" + dotStatus +
                ", pressureValue=" + pressureValue +
                ", time=" + time +
                '}';
    }
}
