package com.jalvovik.parser;

import com.jalvovik.model.AddressDetail;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.List;

/**
 * Reads a reverse geocoding reply into the given list, one AddressDetail per result:
 * &lt;result&gt;&lt;locality/&gt;&lt;subLocality/&gt;&lt;city/&gt;&lt;state/&gt;&lt;/result&gt;.
 */
public class AddressXmlHandler extends DefaultHandler {
	private final List<AddressDetail> addresses;
	private AddressDetail current;
	private final StringBuilder text = new StringBuilder();

	public AddressXmlHandler(List<AddressDetail> addresses) {
		this.addresses = addresses;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("result".equalsIgnoreCase(name(localName, qName))) {
			current = new AddressDetail();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = name(localName, qName);
		String value = text.toString().trim();
		text.setLength(0);
		if (current == null) {
			return;
		}
		if ("result".equalsIgnoreCase(name)) {
			addresses.add(current);
			current = null;
		} else if ("locality".equalsIgnoreCase(name)) {
			current.setLocality(value);
		} else if ("subLocality".equalsIgnoreCase(name)) {
			current.setSubLocality(value);
		} else if ("city".equalsIgnoreCase(name)) {
			current.setCity(value);
		} else if ("state".equalsIgnoreCase(name)) {
			current.setState(value);
		}
	}

	private static String name(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}
}
