/*
 * An empty class with no fields or behaviour beyond its default constructor.
 */
package com.branevex.activities;

public class AddTransactionActivity {
    public AddTransactionActivity() {
        super();
    }
}
