/*
 * Replaces xUtils3's @Event (not served by Maven Central): x.view().inject sets a
 * click listener on each view id that calls the annotated (possibly private) method with the view.
 */
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /** The view ids. */
    int[] value();
}
