package com.google.firebase.components;

import java.util.Set;

/**
 * The container that a component's factory asks for its dependencies.
 */
public interface e_2 {

    /** Returns the one instance of {@code anInterface}. */
    <T> T a(Class<T> anInterface);

    /** Returns the instances of all set members of {@code anInterface}. */
    <T> Set<T> b(Class<T> anInterface);
}
