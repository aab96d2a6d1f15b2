package com.google.firebase.m;

/**
 * A provider of an instance.
 */
public interface b_2<T> {

    T get();
}
