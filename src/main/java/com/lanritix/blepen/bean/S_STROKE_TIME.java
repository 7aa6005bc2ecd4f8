package com.lanritix.blepen.bean;

/**
 * A stroke's begin time, in seconds and milliseconds, for the native noise filter.
 */
public class S_STROKE_TIME {
    public int time_s;
    public int time_ms;

    public S_STROKE_TIME(int time_s, int time_ms) {
        this.time_s = time_s;
        this.time_ms = time_ms;
    }
}
