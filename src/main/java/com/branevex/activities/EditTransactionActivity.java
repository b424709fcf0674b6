/*
 * Declares a public class with no fields or methods.
 */
package com.branevex.activities;

public class EditTransactionActivity
{
}
