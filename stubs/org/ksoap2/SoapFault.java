// Stand-in for ksoap2-android's SoapFault, which no registry serves: a soap:Fault answer, left in
// SoapSerializationEnvelope.bodyIn by the transports; the app reads faultstring.
package org.ksoap2;

public class SoapFault extends Exception {

    private static final long serialVersionUID = 1L;

    /** Text of the fault's faultstring element ("" when the fault has none). */
    public String faultstring;

    /** Made by the response parser (not called by the app). */
    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
