/*
 * Implements i. At construction it turns the injected set of f into one space-separated string,
 * and on each a() call it appends a string built the same way from the set held by the d_2 passed
 * in. c_2.b registers it with b_2 as its factory.
 */
package com.google.firebase.o;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {

    /**
     * Version string computed from the set of library versions supplied to the constructor.
     */
    private final String a;
    private final d_2 b;

    c_2(Set<f> libraryVersions, d_2 globalRegistrar) {
        this.a = d(libraryVersions);
        this.b = globalRegistrar;
    }

    public static Component<i> b() {

        return Component.builder(i.class)
                .add(Dependency.setOf(f.class))
                .factory(b_2.b())
                .build();
    }

    /**
     * Combines a set of {@link f} into a single string.
     */
    private static String d(Set<f> libraryVersions) {
        // Each entry adds b() and c() joined by '/', with a space only between entries. For
        // example, two entries giving "x","1" and "y","2" produce "x/1 y/2", an empty set produces
        // "", and the order follows the set's iterator.
        StringBuilder combinedVersion = new StringBuilder();

        for (Iterator<f> iterator = libraryVersions.iterator();
             iterator.hasNext(); ) {
            f libraryVersion = iterator.next();

            combinedVersion.append(libraryVersion.b());
            combinedVersion.append('/');
            combinedVersion.append(libraryVersion.c());

            if (iterator.hasNext()) {
                combinedVersion.append(' ');
            }
        }

        return combinedVersion.toString();
    }

    /**
     * @return the version string, followed by the versions held by the registrar if it has any.
     */
    @Override
    public String a() {
        // The registrar's set is read again on every call rather than stored like a. When that set
        // is empty, only the stored string is returned.
        if (b.b().isEmpty()) {

            return a;
        } else {
            return a + ' ' + d(b.b());
        }
    }
}
