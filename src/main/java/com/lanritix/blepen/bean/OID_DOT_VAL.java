/*
 * Carries one pen dot between Java and the native noise filter: its code page, x and y, stNum and
 * time. The pressure, dotStatus and isTmp are set after construction.
 */
package com.lanritix.blepen.bean;

/**
 * One pen dot as the native noise filter sees it; native-lib reads x_val, y_val and code_val by name.
 */
public class OID_DOT_VAL {
    public int code_val;
    public int x_val;
    public int y_val;
    public int stNum;
    public long time;
    public int cur_pressure_val;
    public DotStatus dotStatus;
    public boolean isTmp;

    public OID_DOT_VAL() {
    }

    /**
     * This constructor leaves cur_pressure_val at 0, dotStatus null and isTmp false until the
     * setters or fields change them.
     */
    public OID_DOT_VAL(int code_val, int x_val, int y_val, int stNum, long timeMS) {
        this.code_val = code_val;
        this.x_val = x_val;
        this.y_val = y_val;
        this.stNum = stNum;
        this.time = timeMS;
    }

    public int getCode_val() {
        return code_val;
    }

    public int getX_val() {
        return x_val;
    }

    public int getY_val() {
        return y_val;
    }

    public long getTime() {
        return time;
    }

    public int getCur_pressure_val() {
        return cur_pressure_val;
    }

    public void setCur_pressure_val(int cur_pressure_val) {
        this.cur_pressure_val = cur_pressure_val;
    }

    public DotStatus getDotStatus() {
        return dotStatus;
    }

    public void setDotStatus(DotStatus dotStatus) {
        this.dotStatus = dotStatus;
    }
}
