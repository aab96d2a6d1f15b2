package com.google.firebase.o;

import com.google.firebase.components.h;

final class b_2 implements h {

    /** Single shared instance. */
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static h b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e_2 container) {
        return new c_2(container.b(f.class), d_2.a());
    }
}
