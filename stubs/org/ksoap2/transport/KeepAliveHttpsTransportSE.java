// Stand-in for ksoap2-android's KeepAliveHttpsTransportSE, which no registry serves: the same SOAP
// exchange as HttpTransportSE over https://host:port/file. HttpsURLConnection's process-wide
// defaults (set by the app's allowAllSSL) decide certificate and host name checks. Like
// HttpTransportSE, it leaves the connection to HttpURLConnection's keep-alive pool.
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE extends HttpTransportSE {

    /** file: path and query, e.g. "/bbnewsws/bbws.asmx?WSDL"; timeout in milliseconds. */
    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + (file.startsWith("/") ? file : "/" + file), timeout);
    }
}
