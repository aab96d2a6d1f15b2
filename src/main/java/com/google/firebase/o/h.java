/*
 * Static helpers that build set components of f. a(library, version) fixes both values up front,
 * while b(library, extractor) defers the version until a Context is available and uses g as its
 * factory. The nested a_2 is the extraction strategy that g applies.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {

    /**
     * A strategy for extracting version information from some instance.
     */
    public interface a_2<T> {

        /**
         * Given an instance of {@link T}, compute the version string for that instance.
         */
        String a(T t);
    }

    /**
     * Creates a component which registers the given {@code version} string
     * under the given {@code library} name.
     */
    public static Component<?> a(String library, String version) {
        return Component.intoSet(
                f.a(library, version), f.class);
    }

    /**
     * Creates a component which extracts the version string of the provided
     * library from the {@link Context} and registers it.
     */
    public static Component<?> b(String library, a_2<Context> extractor) {
        // Declaring Context as required is what lets g.create read it with container.get.
        return Component.intoSetBuilder(f.class).add(Dependency.required(Context.class))
                .factory(g.b(library, extractor))
                .build();
    }
}
