package com.lanritix.blepen.bean;

/**
 * A point's place in its stroke. NewyesBean stores the ordinal, so the order stays.
 */
public enum DotStatus {
    DOWN, MOVE, UP
}
