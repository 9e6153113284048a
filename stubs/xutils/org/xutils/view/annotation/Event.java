/*
 * Replaces xUtils3's @Event (not served by Maven Central; DECISIONS D14): x.view().inject sets a
 * listener of the given type on each view id that calls the annotated (possibly private) method.
 */
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    /** The view ids. */
    int[] value();

    /** The listener interface; its setter is "set" + its simple name. */
    Class<?> type() default View.OnClickListener.class;
}
