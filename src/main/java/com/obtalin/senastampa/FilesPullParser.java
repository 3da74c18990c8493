/*
 * Turns an XML listing into DownloadFile objects held in a FilesToDownload container: each "file"
 * element becomes one entry, and the texts of its "title" and "url" children set the entry's name
 * and link. Call parseXML first and read the result with getFilesContainer after it. Tag names are
 * matched without regard to case.
 */
package com.obtalin.senastampa;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FilesPullParser {

    static final String ITEM = "file";
    static final String LINK = "url";
    static final String CHANNEL = "files";
    static final String TITLE ="title";
    /**
     * Replaced when the document starts, so each parseXML call begins with an empty list.
     */
    private FilesToDownload filesContainer;



    public FilesPullParser() {
        this.filesContainer = new FilesToDownload();
    }

    public void parseXML(String xmlIn) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();

        Boolean insideItem = false;
        int eventType;
        // Text before the first "<" is cut off so the parser starts at markup; a string with no
        // "<" is left as it is.
        if(xmlIn.indexOf("<")>0)
            xmlIn=xmlIn.substring(xmlIn.indexOf("<"));
        DownloadFile currentFile=null;
        // A Latin-1 document is turned back into Latin-1 bytes, and the parser, given no encoding,
        // reads it from the XML declaration. Other input is passed through a Reader as characters.
        if ((xmlIn.indexOf("iso-8859-1") > -1)||(xmlIn.indexOf("ISO-8859-1") > -1)) {
            byte[] b = (xmlIn).getBytes(Xml.Encoding.ISO_8859_1.toString());
            parser.setInput(new ByteArrayInputStream(b), null);
        }else
            parser.setInput(new StringReader ( xmlIn ));
        eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    filesContainer = new FilesToDownload();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Each "file" start tag replaces currentFile, so title or url tags that come
                    // before the first one are ignored.
                    if (name.equalsIgnoreCase(ITEM)) {
                        currentFile = new DownloadFile();
                        insideItem = true;
                    }
                    if (insideItem) {
                        // nextText reads the element's text and moves to its end tag, so that end
                        // tag never reaches the END_TAG case.
                        if (name.equalsIgnoreCase(TITLE))
                            currentFile.setNome_file(parser.nextText());
                        else if (name.equalsIgnoreCase(LINK))
                            currentFile.setLink_file(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase(ITEM)) {
                        insideItem = false;
                        // The entry is stored only when its end tag arrives, with whatever fields
                        // were set; a missing child leaves that field unset.
                        filesContainer.getFiles().add(currentFile);
                    }

                    break;
            }

            eventType = parser.next();
        }

    }


    public FilesToDownload getFilesContainer() {
        return filesContainer;
    }

}
