// Stand-in for ksoap2-android's SoapSerializationEnvelope, which no registry serves: writes the
// request SoapObject as a SOAP 1.1 envelope and parses the answer's Body into bodyIn (a SoapObject
// tree, or a SoapFault for a soap:Fault).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    private static final String DIFFGRAM_NS = "urn:schemas-microsoft-com:xml-diffgram-v1";

    /** The app sets both: parameters are written in the request's namespace (.NET style), with no xsi:type. */
    public boolean implicitTypes;
    public boolean dotNet;
    /** The parsed Body child after a call: a SoapObject, or a SoapFault. */
    public Object bodyIn;

    private SoapObject bodyOut;

    /** version: SoapEnvelope.VER11, the only one the app uses. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The request document, UTF-8 encoded (used by the transports, not by the app). */
    public byte[] createRequestData() {
        if (bodyOut == null) {
            throw new IllegalStateException("setOutputSoapObject was not called");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:xsi=\"").append(XSI_NS)
                .append("\" xmlns:xsd=\"").append(XSD_NS)
                .append("\" xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body><")
                .append(bodyOut.name);
        if (bodyOut.namespace != null && !bodyOut.namespace.isEmpty()) {
            xml.append(" xmlns=\"").append(escape(bodyOut.namespace)).append('"');
        }
        xml.append('>');
        for (int i = 0; i < bodyOut.values.size(); i++) {
            String name = bodyOut.names.get(i);
            Object value = bodyOut.values.get(i);
            xml.append('<').append(name);
            if (value == null) {
                xml.append(" xsi:nil=\"true\"/>");
                continue;
            }
            xml.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a SOAP 1.1 response document and sets bodyIn from the first element in its Body
     * (used by the transports, not by the app). Throws when the document has no such element.
     */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int event = parser.next();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("empty response, no SOAP envelope");
            }
            event = parser.next();
        }
        if (!isEnvelopeElement(parser, "Envelope")) {
            throw new IOException("not a SOAP 1.1 envelope: <" + parser.getName() + ">");
        }
        while (nextChild(parser)) {
            if (!isEnvelopeElement(parser, "Body")) {
                skip(parser);
                continue;
            }
            if (!nextChild(parser)) {
                throw new IOException("empty SOAP Body");
            }
            if (isEnvelopeElement(parser, "Fault")) {
                SoapObject fault = (SoapObject) readElement(parser, true);
                int index = fault.names.indexOf("faultstring");
                bodyIn = new SoapFault(index < 0 ? "" : String.valueOf(fault.values.get(index)));
            } else {
                bodyIn = readElement(parser, true);
            }
            return;
        }
        throw new IOException("no SOAP Body in the response");
    }

    /**
     * Reads the element at the parser's start tag up to its end tag: a SoapObject when it has
     * child elements (or is a container), else a SoapPrimitive with its text, or null for xsi:nil.
     */
    private static Object readElement(XmlPullParser parser, boolean container)
            throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI_NS, "nil"));
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = container ? new SoapObject(namespace, name) : null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                // A diffgram is a container even when empty, so an empty DataSet reads as no rows.
                boolean diffgram = DIFFGRAM_NS.equals(parser.getNamespace())
                        && "diffgram".equals(parser.getName());
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, diffgram));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("document ends inside <" + name + ">");
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(text.toString());
    }

    /** Moves to the next child start tag; false when the current element's end tag comes first. */
    private static boolean nextChild(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG) {
                return false;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }

    /** Consumes the element at the parser's start tag, up to and including its end tag. */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (nextChild(parser)) {
            skip(parser);
        }
    }

    private static boolean isEnvelopeElement(XmlPullParser parser, String name) {
        return ENV_NS.equals(parser.getNamespace()) && name.equals(parser.getName());
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
