/*
 * Checks that the user agent lists each registered library as name/version and then appends
 * entries added to the global registrar d_2.
 */
package com.google.firebase.o;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import kotlin.KotlinVersion;

import org.cocos2dx.cpp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {

    @Test
    public void userAgentNamesEveryLibraryThenTheGlobalOnes() {
        i userAgent = Device.firebase("fire-core/20.0.0,fire-iid/21.1.0").get(i.class);
        String expected = userAgent.a();
        assertEquals(Set.of("fire-core/20.0.0", "fire-iid/21.1.0", "kotlin/" + KotlinVersion.CURRENT, "android-target-sdk/34"),
                Set.of(expected.split(" ")));
        f global = f.a("fire-global", "1.0");
        d_2.a().b().add(global);
        try {
            assertEquals(expected + " fire-global/1.0", userAgent.a());
        } finally {
            // Removed in finally because d_2's set is process-wide and would otherwise stay for
            // later tests.
            d_2.a().b().remove(global);
        }
    }

    @Test
    public void kotlinVersionIsRead() {
        assertEquals(KotlinVersion.CURRENT.toString(), e_2.a());
    }
}
