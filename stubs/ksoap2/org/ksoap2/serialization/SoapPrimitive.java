/*
 * Stand-in for the ksoap2 client library (no package registry serves it), written for this app.
 * Only what com.welneno.utils.Utils uses; the wire format is the one in the project's README.
 */
package org.ksoap2.serialization;

/**
 * A leaf element of a reply (an element without child elements). toString() is its text, "" when
 * the element is empty.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return value;
    }
}
