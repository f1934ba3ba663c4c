/*
 * Stand-in for the ksoap2 client library (no package registry serves it), written for this app.
 * Only what the app and com.welneno.utils.Utils use; the wire format is the one in the project's
 * README.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A complex element: a request being built (namespace + method name, properties in the order they
 * were added) or a parsed reply element (properties are its child elements in document order, by
 * local name: a SoapObject for an element with children, a SoapPrimitive for a leaf).
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property; a request sends String.valueOf(value) as the element's text. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The property at index; IndexOutOfBoundsException when there is none. */
    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property with this name, or null when there is none. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /** The text of the first property with this name ("" for an empty element), null when absent. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    String getName() {
        return name;
    }

    String getNamespace() {
        return namespace;
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
