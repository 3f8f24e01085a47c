/*
 * Checks two small helpers. PhotoData compares unequal when either its path or its numbers differ,
 * and PackageInfoHelper returns the package info of the app under test.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PackageInfoHelper;
import unnamed.PhotoData;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void photoDataDiffersByAnyFieldAndPackageInfoIsThisApps() throws Exception {
        assertNotEquals(new PhotoData("/p/a.jpg", 10, 20), new PhotoData("/p/a.jpg", 30, 40));
        assertNotEquals(new PhotoData("/p/a.jpg", 10, 20), new PhotoData("/p/b.jpg", 10, 20));
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric runs the tests as this app, so the package name must match the test's own
        // application.
        assertEquals("com.briletec.app", PackageInfoHelper.getPackageInfo(context.getPackageManager(), context).packageName);
    }
}
