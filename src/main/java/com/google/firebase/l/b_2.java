package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.h;

import java.util.Set;

final class b_2 implements h {

    /**
     * Single shared instance.
     */
    private static final b_2 a =
            new b_2();

    private b_2() {

    }

    public static h b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {

        Set<e_2> c = container.b(e_2.class);
        return new d_2(container.a(Context.class), c);

    }
}
