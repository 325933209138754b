/*
 * Replaces StrictMode.setVmPolicy with an empty body, so every policy passed in is dropped;
 * Robolectric applies this only where a test's config lists the shadow.
 */
package com.evterex.tee;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The fragments set a VM policy with penaltyDeath; under Robolectric a reported leak would then
 * kill the test JVM, so the tests leave VM policies unset.
 */
@Implements(StrictMode.class)
public class ShadowStrictMode {
    @Implementation
    protected static void setVmPolicy(StrictMode.VmPolicy policy) {
    }
}
