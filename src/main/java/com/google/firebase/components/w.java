package com.google.firebase.components;

import com.google.firebase.m.b_2;

/**
 * A lazy provider: asks the provider it wraps once and keeps the value.
 */
public class w<T> implements b_2<T> {

    private b_2<T> a;
    private T b;

    public w(b_2<T> provider) {
        this.a = provider;
    }

    @Override
    public synchronized T get() {
        if (a != null) {
            b = a.get();
            a = null;
        }
        return b;
    }
}
