/*
 * SAX handler that copies the elements nested inside a KML Document element into the shared
 * writer, leaving out the outermost Document start and end tags so that several files can be
 * merged under one Document written by the caller. One instance can parse several files in turn,
 * because startDocument resets its state.
 */
package at.zenvebex.android.operators;

import java.io.FileWriter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MergeFileHandler extends DefaultHandler {
	FileWriter writer;
	private int documentDepth;
	private boolean insideDocument;
	private StringBuilder textBuffer;

	public MergeFileHandler(FileWriter writer) {
		super();
		this.writer = writer;
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startDocument() {
		insideDocument = false;
		documentDepth = 0;
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes attributes) {
		try {
			if (insideDocument) {
				// Text collected before a child element is discarded, so only text that directly
				// precedes an element's closing tag, such as a leaf value, is written.
				textBuffer.setLength(0);
				writer.write("\n<" + qName);

				int l = attributes.getLength();
				if (l > 0) {
					for (int loop=0; loop < l; loop++) {
						writer.write(" " + attributes.getQName(loop) + "=\"" + attributes.getValue(loop) + "\"");
					}
				}

				writer.write('>');
			}

			if (localName.equals("Document")) {
				insideDocument = true;
				documentDepth++;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		try {
			if (localName.equals("Document")) {
				// Decrementing before the insideDocument check keeps the closing tag of the
				// outermost Document out of the output, matching its skipped start tag.
				documentDepth--;
				if (documentDepth == 0)
					insideDocument = false;
			}

			if (insideDocument) {
				if (textBuffer.length() > 0) {
					String tb = textBuffer.toString();
					// The parser has already unescaped the text, so text containing markup
					// characters is wrapped in CDATA to keep the output well-formed.
					if (tb.contains("<") || tb.contains(">") || tb.contains("&"))
						writer.write("<![CDATA[" + tb + "]]>");
					else
						writer.write(tb);
					textBuffer.setLength(0);
				}

				writer.write("</" + qName + ">"); 
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {
			textBuffer.append(ch, start, length);
		} catch (Exception ex) {
		}
	} 
}
