/*
 * A single static helper that keeps its probe of the Kotlin standard library inside a try block,
 * so a missing library costs only a null result.
 */
package com.google.firebase.o;

public final class e_2 {

    /**
     * Returns the version held in KotlinVersion.CURRENT, or null if that class is not on the classpath.
     */
    public static String a() {
        try {
            // this code has the potential to throw a NoClassDefFoundError if the class is stripped.
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
