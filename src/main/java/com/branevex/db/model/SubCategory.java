/*
 * Declares an empty SubCategory class with no fields or methods.
 */
package com.branevex.db.model;

public class SubCategory {
}
