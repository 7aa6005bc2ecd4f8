package com.lanritix.blepen.exception;

/**
 * A frame from the pen that cannot be parsed: wrong length or unknown command.
 */
public class PackageWrongException extends Exception {
    public PackageWrongException(String message) {
        super(message);
    }
}
