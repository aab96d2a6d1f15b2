/*
 * An immutable name and version pair, made only through a(name, version); b() returns the name and
 * c() the version.
 */
package com.google.firebase.o;

/**
 * A library's name and version.
 */
public final class f {

    private final String a;
    private final String b;

    private f(String name, String version) {
        this.a = name;
        this.b = version;
    }

    public static f a(String name, String version) {
        return new f(name, version);
    }

    public String b() {
        return a;
    }

    public String c() {
        return b;
    }
}
