/*
 * Checked exception for failures the client cannot go past, such as a missing or unreadable
 * configuration; instances are built only through the two create factories.
 */
package com.ralvalor.rcs.sc.core.exception;

/**
 * 不可恢复的异常
 */
public class UnrecoverableException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Private so callers go through create, which passes null as the cause when none is given.
     */
    private UnrecoverableException(String message, Throwable cause) {
        super(message, cause);
    }

    public static UnrecoverableException create(String message) {
        return new UnrecoverableException(message, null);
    }

    public static UnrecoverableException create(String message, Throwable cause) {
        return new UnrecoverableException(message, cause);
    }
}
