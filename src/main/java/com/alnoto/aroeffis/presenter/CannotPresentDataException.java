/*
 * Checked error a presenter throws when the data layer or a service fails.
 */
package com.alnoto.aroeffis.presenter;

public class CannotPresentDataException extends Exception {

    public CannotPresentDataException(String message) {
        super(message);
    }

    public CannotPresentDataException() {
        super();
    }
}
