/*
 * Checked exception that always carries a fixed message saying the information has expired.
 */
package com.lanritix.blepen.exception;

public class ValidateException extends Exception {
    public ValidateException() {
        super("Your information has expired." );
    }
}
