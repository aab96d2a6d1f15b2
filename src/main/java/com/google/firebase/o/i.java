/*
 * a() returns space-separated name/version entries, as the tests split them.
 */
package com.google.firebase.o;

/**
 * Publishes the user agent: "name/version" of each library.
 */
public interface i {

    String a();
}
