/*
 * Holds one process-wide, insertion-ordered set of library versions, created lazily by a() and
 * handed out live by b(), so callers change it in place.
 */
package com.google.firebase.o;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The global library version registrar.
 */
public class d_2 {

    private static d_2 a;

    private final Set<f> b = new LinkedHashSet<>();

    public static synchronized d_2 a() {
        if (a == null) {
            a = new d_2();
        }
        return a;
    }

    /**
     * @return its own set of registered versions.
     */
    Set<f> b() {
        return b;
    }
}
