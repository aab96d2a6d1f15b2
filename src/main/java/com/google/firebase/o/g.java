/*
 * Component factory for values derived from a Context. h.b creates one per library name and
 * extractor; create gets the Context from the container, applies the extractor, and passes the
 * name and the result to f.a.
 */
package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class g implements ComponentFactory {
    private final String a;
    private final h.a_2 b;

    private g(String libraryName, h.a_2<Context> extractor) {
        this.a = libraryName;
        this.b = extractor;
    }

    /**
     * Creates a component factory that computes the library version from the {@link Context}.
     */
    public static ComponentFactory b(final String libraryName,
                                                  h.a_2<Context> extractor) {
        return new g(libraryName, extractor);
    }


    @Override
    public Object create(ComponentContainer container) {
        Context context = container.get(Context.class);
        // The Context must be in the container; h.b declares it as a required dependency.
        return f.a(a, b.a(context));
    }
}
