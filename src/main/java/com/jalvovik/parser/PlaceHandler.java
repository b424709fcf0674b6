package com.jalvovik.parser;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for places. The map screen only declares a field of this type.
 */
public class PlaceHandler extends DefaultHandler {
}
