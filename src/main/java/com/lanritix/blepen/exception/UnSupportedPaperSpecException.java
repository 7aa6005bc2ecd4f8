package com.lanritix.blepen.exception;

/**
 * A code page that none of the SDK's built-in papers covers.
 */
public class UnSupportedPaperSpecException extends Exception {
    public UnSupportedPaperSpecException(int page) {
        super("Unsupported paper, code page " + page);
    }
}
