package com.google.firebase.o;

import android.content.Context;

final class g implements com.google.firebase.components.h {
    private final String a;
    private final h.a_2 b;

    private g(String libraryName, h.a_2<Context> extractor) {
        this.a = libraryName;
        this.b = extractor;
    }

    /**
     * Creates a component factory that computes the library version from the {@link Context}.
     */
    public static com.google.firebase.components.h b(final String libraryName,
                                                  h.a_2<Context> extractor) {
        return new g(libraryName, extractor);
    }


    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        Context context = container.a(Context.class);
        return f.a(a, b.a(context));
    }
}
