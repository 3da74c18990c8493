// Stand-in for ksoap2-android's HeaderProperty, which no registry serves: one extra HTTP request
// header for the transports' call(action, envelope, headers).
package org.ksoap2;

public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** Header name (read by the transports, not by the app). */
    public String getKey() {
        return key;
    }

    /** Header value (read by the transports, not by the app). */
    public String getValue() {
        return value;
    }
}
