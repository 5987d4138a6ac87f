/*
 * Checked exception that carries only a detail message; the fixed serialVersionUID keeps its
 * serialized form stable.
 */
package com.selledor.bev.access.app.models.exceptions;

public class InstanceNotFoundException extends Exception {

    private static final long serialVersionUID = -7233496199020025234L;

    public InstanceNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
