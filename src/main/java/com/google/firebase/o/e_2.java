package com.google.firebase.o;

public final class e_2 {

    /**
     * Returns the version held in e.c_2.b, or null if that class is not on the classpath.
     */
    public static String a() {
        try {
            // this code has the potential to throw a NoClassDefFoundError if the class is stripped.
            return e.c_2.b.toString();
        } catch (NoClassDefFoundError e2) {
            return null;
        }
    }
}
