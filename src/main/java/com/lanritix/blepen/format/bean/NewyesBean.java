/*
 * Flattens one decoded pen point into a mutable record with public fields. The record holds the
 * page, the pressure, the integer and hundredths parts of X and Y, the time and the dot type. The
 * PaperXYInfo constructor copies these values once from the point's paper and coordinate parts.
 * The getters, setters and toString only read or overwrite those fields.
 */
package com.lanritix.blepen.format.bean;

import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.XYInfo;

public class NewyesBean {
    // 画布id
    public String bookID;
    // 页id
    public int pageID;
    // 压力
    public int force;
    // 倾斜角
    public double angle;
    // X 坐标整数部分
    public int x;
    // X 坐标小数
    public int fx;
    // Y 坐标整数部分
    public int y;
    // Y 坐标小数
    public int fy;
    // 事件产生时间戳
    public long timelong;
    // 笔事件类型（点状态的序号）
    public int type;

    public NewyesBean() {
    }

    /**
     * Copies the point's values once. A null argument gives the same all-default record as the
     * no-argument constructor. angle is never filled here, so it stays 0.0 unless setAngle is
     * called.
     */
    public NewyesBean(PaperXYInfo xyInfo) {
        if (xyInfo == null)
            return;

        PaperInfo pi = xyInfo.getPaperInfo();
        XYInfo xy = xyInfo.getXyInfo();
        // The cast truncates toward zero, so x = 12.75 gives 12 and x = -1.5 gives -1. The
        // fraction is kept separately in fx.
        this.x = (int) xy.getX();
        this.y = (int) xy.getY();
        this.fx = getNumber(xy.getX());
        this.fy = getNumber(xy.getY());
        this.force = xy.getPressureValue();
        this.pageID = xy.getPage();
        this.timelong = xy.getTime();
        // bookID comes from the paper part, while page, pressure, time and status all come from
        // the coordinate part.
        this.bookID = pi.getId();
        // Stores the enum's declaration position rather than the constant, so reordering the
        // dot-status enum changes every stored type value.
        this.type = xy.getDotStatus().ordinal();
    }

    /**
     * Returns the first two digits after the decimal point of the float's string form, read as
     * hundredths. For example, 12.5f gives 50, 12.05f gives 5, and 3.0f gives 0. A value printed in
     * exponent form, such as 1.0E7, fails to parse and gives 0.
     */
    private int getNumber(float number) {
        int value = 0;
        try {
            String s = number + "";
            String[] ss = s.split("\\.");
            if (ss.length > 1) {
                value = Integer.parseInt((ss[1] + "0").substring(0, 2));
            }
        } catch (Exception ignored) {
        }
        return value;
    }


    public double getAngle() {
        return angle;
    }

    public String getBookID() {
        return bookID;
    }

    public int getForce() {
        return force;
    }

    public int getFx() {
        return fx;
    }

    public int getFy() {
        return fy;
    }

    public int getPageID() {
        return pageID;
    }

    public long getTimelong() {
        return timelong;
    }

    public int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setFx(int fx) {
        this.fx = fx;
    }

    public void setFy(int fy) {
        this.fy = fy;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    public void setTimelong(long timelong) {
        this.timelong = timelong;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "NewyesBean{" +
                "bookID='" + bookID + '\'' +
                ", pageID=" + pageID +
                ", force=" + force +
                ", angle=" + angle +
                ", x=" + x +
                ", fx=" + fx +
                ", y=" + y +
                ", fy=" + fy +
                ", timelong=" + timelong +
                ", type=" + type +
                '}';
    }
}
