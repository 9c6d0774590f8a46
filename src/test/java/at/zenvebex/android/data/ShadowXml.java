/*
 * Replaces Xml.parse with a namespace-aware parse by the JDK's SAX parser, which sends every event
 * to the caller's ContentHandler. Test classes turn it on through Config(shadows =
 * ShadowXml.class), as GoogleMapFragmentTest does.
 */
package at.zenvebex.android.data;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Robolectric stand-in for the device's native (Expat) SAX parser behind Xml.parse, which the
 * host cannot load: the JDK's namespace-aware SAX parser does the same work.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(Reader in, ContentHandler contentHandler) throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, SAX reports namespace URIs and local names, which
            // default-namespaced and gx-prefixed KML elements depend on.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            // Errors reach the caller as exceptions only, as on a device.
            reader.setErrorHandler(new DefaultHandler());
            reader.parse(new InputSource(in));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
