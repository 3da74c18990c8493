package lormeNo;

/**
 * Callback set for the client proxy: request started, request ended, finished with data, or
 * finished with an exception.
 */
public interface IWsdl2CodeEvents {
    //Wsdl2Code Event interface. Implement this interface to handle events from the Web service (client proxy)
    void Wsdl2CodeFinished(String MethodName, Object Data);

    void Wsdl2CodeEndedRequest();

    void Wsdl2CodeStartedRequest();

    void Wsdl2CodeFinishedWithException(Exception ex);
}
