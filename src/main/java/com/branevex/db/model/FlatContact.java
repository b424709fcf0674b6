/*
 * Declares an empty model class with no fields, constructors or behaviour of its own.
 */
package com.branevex.db.model;

public class FlatContact {
}
