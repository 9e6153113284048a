/*
 * Replaces xUtils3's view injector (x.view(); not served by Maven Central):
 * inject(Activity) sets the content view from @ContentView, sets the @ViewInject fields and wires
 * the @Event methods as click listeners, over the activity's class and its superclasses up to the
 * android classes.
 */
package org.xutils.view;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewInjector {

    public void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        try {
            for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject viewInject = field.getAnnotation(ViewInject.class);
                    if (viewInject != null) {
                        field.setAccessible(true);
                        field.set(activity, findView(activity, viewInject.value(), field.getName()));
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    Event event = method.getAnnotation(Event.class);
                    if (event != null) {
                        method.setAccessible(true);
                        // Every @Event method is wired as a click listener here, whereas xUtils3's
                        // @Event also names a listener type and can wire listeners other than
                        // clicks.
                        View.OnClickListener listener = clickListener(activity, method);
                        for (int id : event.value()) {
                            findView(activity, id, method.getName()).setOnClickListener(listener);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isFramework(Class<?> c) {
        return c == null || c.getName().startsWith("android.") || c.getName().startsWith("java.");
    }

    private static View findView(Activity activity, int id, String member) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new RuntimeException("Invalid injection for " + activity.getClass().getSimpleName()
                    + "." + member + ": no view " + id);
        }
        return view;
    }

    /** Calls the target method (which takes the clicked view) on the handler. */
    private static View.OnClickListener clickListener(final Object handler, final Method target) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    target.invoke(handler, v);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
