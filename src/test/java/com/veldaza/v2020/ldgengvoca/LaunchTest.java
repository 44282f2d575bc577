package com.veldaza.v2020.ldgengvoca;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.module.apkx.APKXCheckerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expansion-file check, splash, storage permission, home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        DBPool.disposeInstance();
    }

    private Activity splashAsking() throws Exception {
        Activity checker = Robolectric.buildActivity(APKXCheckerActivity.class).setup().get();
        Activity splash = Host.next(checker);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(checker.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void withTheExpansionFileTheGrantedPermissionLeadsHome() throws Exception {
        Host.installExpansionFile();
        Activity splash = splashAsking();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(Host.next(splash) instanceof MainActivity);

        // The check is kept: the next start goes on without looking at the file again.
        Host.installExpansionFile().delete();
        assertTrue(Host.next(Robolectric.buildActivity(APKXCheckerActivity.class).setup().get()) instanceof SplashActivity);
    }

    @Test
    public void withoutTheExpansionFileTheCheckFails() throws Exception {
        Activity checker = Robolectric.buildActivity(APKXCheckerActivity.class).setup().get();
        assertNull(shadowOf(checker).getNextStartedActivity());
        assertEquals(checker.getString(com.stn.apkx.R.string.state_failed_short), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPermissionClosesTheApp() throws Exception {
        Host.installExpansionFile();
        Activity splash = splashAsking();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        splash.onRequestPermissionsResult(0, asked, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("권한 허용을 하지 않을 경우"));
        assertTrue(splash.isFinishing());
        assertNull(Host.next(splash));
    }
}
