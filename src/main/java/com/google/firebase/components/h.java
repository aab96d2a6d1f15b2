package com.google.firebase.components;

/**
 * The factory of a component's instance.
 */
public interface h {

    Object a(e_2 container);
}
