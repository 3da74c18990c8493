// Stand-in for ksoap2-android's SoapEnvelope, which no registry serves: only the SOAP version
// constant the app passes to SoapSerializationEnvelope.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
}
