/*
 * Pulls the search URL template out of an OpenSearch description document with a SAX handler.
 * parseOpenSearchTemplate parses the string with this object as the handler and returns whatever
 * startElement stored. Elements count only after an OpenSearchDescription element has opened; the
 * first Url element whose type starts with application/atom+xml then supplies its template
 * attribute, and later matches are ignored. No match gives null. The fields are never reset, so a
 * reused instance keeps returning its first result.
 */
package com.selravex.core.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpenSearchDescriptionParser extends DefaultHandler
{

	private boolean parsingOpenSearchDescription_ = false;
	private String searchTemplate_;

	public String parseOpenSearchTemplate(String openSearchDescription) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		InputSource inputSource = new InputSource(new StringReader(openSearchDescription));
		parser.parse(inputSource, this);
		return searchTemplate_;
	}

	// External entities and DTDs are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (!parsingOpenSearchDescription_)
		{
			if (qName != null && qName.equalsIgnoreCase("OpenSearchDescription"))
			{
				parsingOpenSearchDescription_ = true;
			}
		}
		else
		{
			if (parsingOpenSearchDescription_)
			{
				if (searchTemplate_ == null && qName != null && qName.equalsIgnoreCase("Url"))
				{
					String type = attributes.getValue("type");
					if (type != null && type.startsWith("application/atom+xml"))
					{
						searchTemplate_ = attributes.getValue("template");
					}
				}
			}
		}
	}
}
