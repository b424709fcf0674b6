package com.jalvovik.model;

/**
 * A place of the locator. The map screen only declares fields of this type.
 */
public class PlaceDetail {
}
