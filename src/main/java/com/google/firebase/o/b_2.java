/*
 * Factory used by c_2.b: it builds c_2 from the container's set of f together with the object
 * returned by d_2.a(), and one shared instance is reused.
 */
package com.google.firebase.o;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class b_2 implements ComponentFactory {

    /** Single shared instance. */
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static ComponentFactory b() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new c_2(container.setOf(f.class), d_2.a());
    }
}
