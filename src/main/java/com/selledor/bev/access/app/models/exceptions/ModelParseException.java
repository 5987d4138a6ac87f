/*
 * Lets a parse step report failure with a message, optionally wrapping the lower-level error as
 * the cause, so callers must handle it.
 */
package com.selledor.bev.access.app.models.exceptions;

/**
 * Checked exception for text (usually JSON) that cannot be turned into a model.
 */
public class ModelParseException extends Exception {

    private static final long serialVersionUID = 4518937601726520419L;

    public ModelParseException(String detailMessage) {
        super(detailMessage);
    }

    public ModelParseException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
