/*
 * Builds the d_2 instance for the component declared in d_2.b. It takes Context and the set of e_2
 * from the container and passes both to d_2's package-private constructor.
 */
package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

final class b_2 implements ComponentFactory {

    /**
     * Single shared instance.
     */
    private static final b_2 a =
            new b_2();

    private b_2() {

    }

    public static ComponentFactory b() {
        return a;
    }

    @Override
    public Object create(ComponentContainer container) {

        Set<e_2> c = container.setOf(e_2.class);
        return new d_2(container.get(Context.class), c);

    }
}
