package com.lanritix.blepen.bean;

/**
 * Where the transfer of strokes stored on the pen stands.
 */
public enum OffLineDataStatus {
    DEFAULT, TRANSITTING, FINISHED
}
