/*
 * Checked exception signalling failed real-time data retrieval, optionally carrying a message.
 */
package com.alnoto.aroeffis.service;

public class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
