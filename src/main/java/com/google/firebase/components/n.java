package com.google.firebase.components;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The component runtime: made from the Context and the app's components, it makes each
 * component's instance once, through its factory, when first asked.
 */
public class n implements e_2 {

    private final Context a;
    private final List<d_2<?>> b;
    private final Map<d_2<?>, Object> c = new HashMap<>();

    public n(Context context, List<d_2<?>> components) {
        this.a = context;
        this.b = components;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T a(Class<T> anInterface) {
        if (anInterface == Context.class) {
            return (T) a;
        }
        for (d_2<?> component : b) {
            if (component.d == 0 && component.a == anInterface) {
                return (T) c(component);
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Set<T> b(Class<T> anInterface) {
        Set<T> instances = new LinkedHashSet<>();
        for (d_2<?> component : b) {
            if (component.d == 1 && component.a == anInterface) {
                instances.add((T) c(component));
            }
        }
        return instances;
    }

    private Object c(d_2<?> component) {
        Object instance = c.get(component);
        if (instance == null) {
            instance = component.c.a(this);
            c.put(component, instance);
        }
        return instance;
    }
}
