// Stand-in for xUtils 2's com.lidroid.xutils.db.annotation.Id: marks a bean's id column, an
// auto-incremented integer that DbUtils fills in the database.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
