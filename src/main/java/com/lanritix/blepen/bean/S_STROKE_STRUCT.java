package com.lanritix.blepen.bean;

import java.util.List;

/**
 * The previous stroke's state for the native noise filter: its code page, time and last good dots.
 */
public class S_STROKE_STRUCT {
    public int code_val;
    public S_STROKE_TIME stroke_time;
    public List<OID_DOT_VAL> last_reliable_dot;

    public void setCode_val(int code_val) {
        this.code_val = code_val;
    }

    public void setStroke_time(S_STROKE_TIME stroke_time) {
        this.stroke_time = stroke_time;
    }

    public void setLast_reliable_dot(List<OID_DOT_VAL> last_reliable_dot) {
        this.last_reliable_dot = last_reliable_dot;
    }
}
