/*
 * Checked error raised when the model's data layer cannot be set up.
 */
package com.alnoto.aroeffis.model;

public class ModelException extends Exception {

    public ModelException() {
        super();
    }

    public ModelException(String message) {
        super(message);
    }
}
