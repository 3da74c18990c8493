/*
 * Turns a GetButtons XML string into a ServiziContainer of Servizio objects in one pull-parser
 * pass. A servizio start tag opens a new entry, the name and url elements inside it fill that
 * entry through nextText, and the servizio end tag appends it to the container.
 * getServiziContainer returns the container filled by the last parseXML call.
 */
package com.obtalin.senastampa;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the GetButtons answer:
 * <servizi><servizio><nome>..</nome><url>..</url></servizio>...</servizi>.
 * Element names are matched ignoring case; nomeServizio and urlServizio are accepted as well.
 */
public class ServiziPullParser {

    static final String ITEM = "servizio";
    static final String NOME = "nome";
    static final String NOME_SERVIZIO = "nomeServizio";
    static final String LINK = "url";
    static final String LINK_SERVIZIO = "urlServizio";
    /**
     * Replaced on START_DOCUMENT, so each parse starts from an empty container; before any parse
     * it is the empty one built by the constructor.
     */
    private ServiziContainer serviziContainer;

    public ServiziPullParser() {
        this.serviziContainer = new ServiziContainer();
    }

    public void parseXML(String xmlIn) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();

        // True between a servizio start tag and its end tag; name and url elements outside an item
        // are ignored.
        Boolean insideItem = false;
        int eventType;
        // Text before the first "<" is cut so the parser starts at the declaration or root
        // element.
        if(xmlIn.indexOf("<")>0)
            xmlIn=xmlIn.substring(xmlIn.indexOf("<"));
        Servizio currentServizio=null;
        // Only these two spellings of the encoding are detected. The text is then turned into
        // ISO-8859-1 bytes and the parser gets a null encoding, so it takes the encoding from the
        // stream itself; any other text is read as characters through a StringReader.
        if ((xmlIn.indexOf("iso-8859-1") > -1)||(xmlIn.indexOf("ISO-8859-1") > -1)) {
            byte[] b = (xmlIn).getBytes(Xml.Encoding.ISO_8859_1.toString());
            parser.setInput(new ByteArrayInputStream(b), null);
        }else
            parser.setInput(new StringReader ( xmlIn ));
        // The loop advances with next() at the bottom, and each nextText call has already moved to
        // the end tag of its element, so those end tags never reach the END_TAG case.
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    serviziContainer = new ServiziContainer();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // For <servizio><nome>A</nome><url>B</url></servizio> one Servizio is built
                    // with name "A" and url "B"; a field missing from an item keeps Servizio's
                    // empty-string default.
                    if (name.equalsIgnoreCase(ITEM)) {
                        currentServizio = new Servizio();
                        insideItem = true;
                    }
                    if (insideItem) {
                        if (name.equalsIgnoreCase(NOME) || name.equalsIgnoreCase(NOME_SERVIZIO))
                            currentServizio.setNomeServizio(parser.nextText());
                        else if (name.equalsIgnoreCase(LINK) || name.equalsIgnoreCase(LINK_SERVIZIO))
                            currentServizio.setUrlServizio(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // The end tag adds the entry even when it had neither a name nor a url.
                    if (name.equalsIgnoreCase(ITEM)) {
                        insideItem = false;
                        serviziContainer.getServizi().add(currentServizio);
                    }

                    break;
            }

            eventType = parser.next();
        }

    }


    public ServiziContainer getServiziContainer() {
        return serviziContainer;
    }

}
