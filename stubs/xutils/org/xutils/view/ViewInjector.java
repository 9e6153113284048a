/*
 * Replaces xUtils3's view injector (x.view(); not served by Maven Central; DECISIONS D14):
 * inject(Activity) sets the content view from @ContentView, sets the @ViewInject fields and wires
 * the @Event methods, over the activity's class and its superclasses up to the android classes.
 */
package org.xutils.view;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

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
                        Object listener = listener(activity, method, event.type());
                        for (int id : event.value()) {
                            View view = findView(activity, id, method.getName());
                            view.getClass().getMethod("set" + event.type().getSimpleName(), event.type())
                                    .invoke(view, listener);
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

    /** A listener of the given interface whose methods call the target method on the handler. */
    private static Object listener(final Object handler, final Method target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    return "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy)
                            : "Event listener -> " + target;
                }
                // Only the listener's abstract method calls the target; default methods answer false/null.
                Object result = null;
                if (Modifier.isAbstract(method.getModifiers())) {
                    try {
                        result = target.getParameterTypes().length == 0 ? target.invoke(handler)
                                : target.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                return method.getReturnType() == boolean.class ? (Object) Boolean.TRUE.equals(result) : null;
            }
        });
    }
}
