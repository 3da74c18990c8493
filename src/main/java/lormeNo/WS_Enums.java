/*
 * Holds the SOAP protocol versions as a nested enum.
 */
package lormeNo;

public class WS_Enums {

    public enum SoapProtocolVersion {
        Default,
        Soap11,
        Soap12
    }
}
