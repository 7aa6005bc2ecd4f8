package com.lanritix.blepen.bean;

/**
 * The set of the previous stroke's useful dots that BlePenDataHelper hands the native noise filter.
 */
public class PRE_STROKE_USEFUL_DOT_SET {
}
