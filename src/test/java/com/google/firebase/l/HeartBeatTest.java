/*
 * Checks the heartbeat codes the runtime's f returns, then g's one-day rule with chosen
 * millisecond times on a preferences file of its own.
 */
package com.google.firebase.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.cocos2dx.cpp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void heartBeatCodes() {
        f heartBeat = Device.firebase("fire-core/20.0.0").get(f.class);
        assertEquals(f.a_2.COMBINED, heartBeat.a("fire-core"));
        assertEquals(f.a_2.SDK, heartBeat.a("fire-iid"));
        assertEquals(f.a_2.NONE, heartBeat.a("fire-core"));
    }

    @Test
    public void dueAgainOnlyAFullDayAfterTheLast() {
        g storage = new g(RuntimeEnvironment.getApplication().getSharedPreferences("days", Context.MODE_PRIVATE));
        // From time 0, tag a stays blocked through DAY-1 and is due again at DAY. b, first seen at
        // DAY-1, is blocked at DAY, and the global tag counts separately from a and b.
        assertTrue(storage.d("a", 0));
        assertTrue(storage.c(0));
        assertFalse(storage.d("a", DAY - 1));
        assertFalse(storage.c(DAY - 1));
        assertTrue(storage.d("b", DAY - 1));
        assertTrue(storage.c(DAY));
        assertFalse(storage.d("b", DAY));
        assertTrue(storage.d("a", DAY));
    }
}
