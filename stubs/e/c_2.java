/*
 * Stand-in for Kotlin's version class under the shrunk name that com.google.firebase.o.e_2 reads:
 * hands on to kotlin-stdlib.
 */
package e;

import kotlin.KotlinVersion;

public final class c_2 {

    public static final KotlinVersion b = KotlinVersion.CURRENT;
}
