/*
 * Makes every model subclass declare its own toString, hashCode and equals instead of inheriting
 * the ones from Object.
 */
package com.branevex.db.model;

import java.io.Serializable;

public abstract class BaseObject implements Serializable {

    @Override
    public abstract String toString();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final Object o);

}
