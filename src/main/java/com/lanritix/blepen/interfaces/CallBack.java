package com.lanritix.blepen.interfaces;

/**
 * The result of a command written to the pen: true for each packet written, false on failure.
 */
public interface CallBack {
    void callBack(boolean isSuccess);
}
