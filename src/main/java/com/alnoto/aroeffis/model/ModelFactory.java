/*
 * Lazily creates one model shared by all callers and returns it on every later call.
 */
package com.alnoto.aroeffis.model;

import android.content.Context;
import android.util.Log;

public class ModelFactory {

    private static IModel instance;

    private ModelFactory() {
    }

    public static IModel getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new Model(context);
            } catch (ModelException e) {
                Log.e(ModelFactory.class.getSimpleName(), e.getMessage());
            }
            Log.d(ModelFactory.class.getSimpleName(), "new instance created");
        }
        return instance;
    }
}
