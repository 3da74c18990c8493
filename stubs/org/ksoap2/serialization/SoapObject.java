// Stand-in for ksoap2-android's SoapObject, which no registry serves: a named element with ordered,
// named properties. The app builds requests with it, and response elements that have child
// elements are parsed into it (children in document order, each a SoapObject or SoapPrimitive).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a property; it is sent as a child element, its text being String.valueOf(value). */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    /** The index-th property; IndexOutOfBoundsException when there is none. */
    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property with this name; RuntimeException("illegal property: name") when absent. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    /**
     * The named property when it holds text; a property that has child elements yields an empty
     * SoapPrimitive instead. Absent names throw as getProperty(String) does.
     */
    public Object getPrimitiveProperty(String name) {
        Object value = getProperty(name);
        return value instanceof SoapObject ? new SoapPrimitive("") : value;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            out.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return out.append('}').toString();
    }
}
