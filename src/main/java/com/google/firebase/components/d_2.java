package com.google.firebase.components;

import java.util.HashSet;
import java.util.Set;

/**
 * A component: the type it provides, its dependencies and the factory that makes its instance.
 */
public final class d_2<T> {

    final Class<T> a;
    private final Set<q> b;
    final h c;
    /** 0: the one instance of its type, 1: a member of the set of its type. */
    final int d;

    private d_2(Class<T> anInterface, Set<q> dependencies, h factory, int type) {
        this.a = anInterface;
        this.b = dependencies;
        this.c = factory;
        this.d = type;
    }

    /** Returns a builder of the component that provides {@code anInterface}. */
    public static <T> a_2<T> a(Class<T> anInterface) {
        return new a_2<>(anInterface, 0);
    }

    /** Returns a builder of a member of the set of {@code anInterface}. */
    public static <T> a_2<T> h(Class<T> anInterface) {
        return new a_2<>(anInterface, 1);
    }

    /** Returns a member of the set of {@code anInterface} that holds {@code value}. */
    public static <T> d_2<T> g(T value, Class<T> anInterface) {
        return h(anInterface).e(container -> value).c();
    }

    public static final class a_2<T> {
        private final Class<T> a;
        private final Set<q> b = new HashSet<>();
        private h c;
        private final int d;

        private a_2(Class<T> anInterface, int type) {
            this.a = anInterface;
            this.d = type;
        }

        /** Adds a dependency. */
        public a_2<T> b(q dependency) {
            b.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public a_2<T> e(h factory) {
            c = factory;
            return this;
        }

        public d_2<T> c() {
            return new d_2<>(a, b, c, d);
        }
    }
}
