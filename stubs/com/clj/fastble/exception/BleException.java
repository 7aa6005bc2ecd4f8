/*
 * Stand-in for the Bluetooth LE library com.clj.fastble, which no registry here serves: written
 * from this project's callers, over Android's own Bluetooth API.
 */
package com.clj.fastble.exception;

/**
 * Why a connect, notify or write failed.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
