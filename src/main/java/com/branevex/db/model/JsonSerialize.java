/*
 * A runtime-retained field annotation, so reflection can read include(), which picks one of four
 * inclusion modes and defaults to NON_DEFAULT.
 */
package com.branevex.db.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonSerialize {

  Inclusion include() default Inclusion.NON_DEFAULT;

  enum Inclusion {
    ALWAYS,
    NON_NULL,
    NON_DEFAULT,
    NON_EMPTY;

  }
}
