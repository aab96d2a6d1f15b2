package com.google.firebase.components;

/**
 * A dependency of a component: on the one instance of a type, or on the set of them.
 */
public final class q {

    private final Class<?> a;
    private final boolean b;

    private q(Class<?> anInterface, boolean set) {
        this.a = anInterface;
        this.b = set;
    }

    /** A dependency on the one instance of {@code anInterface}. */
    public static q h(Class<?> anInterface) {
        return new q(anInterface, false);
    }

    /** A dependency on the set of {@code anInterface}. */
    public static q i(Class<?> anInterface) {
        return new q(anInterface, true);
    }
}
