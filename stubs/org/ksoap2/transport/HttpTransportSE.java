// Stand-in for ksoap2-android's HttpTransportSE, which no registry serves: POSTs the envelope's
// SOAP 1.1 request to a URL with java.net.HttpURLConnection and parses the answer into bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** timeout: connect and read timeout in milliseconds. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * Sends the request with the extra headers (null for none). A 2xx answer must be a SOAP
     * envelope; any other status is accepted only when its body is one (a 500 carrying a
     * soap:Fault), and otherwise throws an IOException naming the status.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        if (headers != null) {
            for (HeaderProperty header : headers) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }

        int status = connection.getResponseCode();
        boolean success = status >= 200 && status < 300;
        InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
        byte[] body = readAll(in);
        if (success) {
            envelope.parseResponse(new ByteArrayInputStream(body));
            return;
        }
        try {
            envelope.parseResponse(new ByteArrayInputStream(body));
        } catch (IOException | XmlPullParserException e) {
            throw new IOException("HTTP request failed, HTTP status: " + status, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream source = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = source.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
