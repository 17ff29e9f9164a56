/*
 * Robolectric tests for MainActivity on a faked device: RAM is set through the ActivityManager
 * shadow and storage through the StatFs shadow. Each test then launches the activity and checks
 * the texts, percentages and gauge-handle rotations it derives from those readings. setUpDevice
 * must run before launch, because the activity reads these readings while starting. The boost test
 * changes the RAM reading after launch and advances the main looper in steps, so the states before
 * and after the cleanup can be checked separately.
 */
package com.weldatra.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void setUpDevice() {
        // The tasks run on the thread that starts them; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With 1200 MB free of 3000 MB, 1800 MB is used, so the RAM gauge should read 60%.
        setRam(1200, 3000);
        // Blocks of 4096 bytes: SYSTEM MEMORY 512 MB free of 2048 MB, PHONE MEMORY 24 GB free of 32 GB.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 524288, 131072, 131072);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8388608, 6291456, 6291456);
    }

    private void setRam(long freeMb, long totalMb) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 0x100000 is 2^20, so MemoryInfo receives bytes from a megabyte count.
        memoryInfo.availMem = freeMb * 0x100000L;
        memoryInfo.totalMem = totalMb * 0x100000L;
        // Only the ActivityManager fetched in this test class is faked, so the activity has to
        // read memory through the same system service.
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
    }

    /** Starts the activity that the manifest gives Android's launcher, and lets its readings settle. */
    private MainActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This fails if the manifest's launcher entry points at another activity, since the tests
        // would then exercise a screen the user never opens first.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Three seconds of idle time lets posted and delayed work, such as animations or follow-up
        // readings, finish before the assertions run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsReadings() {
        MainActivity activity = launch();

        assertEquals("Free : 1.17 GB\nTotal: 2.93 GB", text(activity, R.id.tvRamValue));
        assertEquals("60%", text(activity, R.id.tvRamPercent));
        // The expected handle rotations equal the used percentage times 1.8 degrees: 60% gives
        // 108, 75% of system storage gives 135, and 25% of phone storage gives 45.
        assertEquals(108f, activity.ivRamHandle.getRotation(), 0f);
        assertEquals("SYSTEM MEMORY\nFree : 512 MB\nTotal: 2.00 GB", text(activity, R.id.tvSystemValue));
        assertEquals(135f, activity.ivSystemHandle.getRotation(), 0f);
        assertEquals("PHONE MEMORY\nFree : 24.00 GB\nTotal: 32.00 GB", text(activity, R.id.tvPhoneValue));
        assertEquals(45f, activity.ivPhoneHandle.getRotation(), 0f);
    }

    @Test
    public void boostKillsBackgroundProcessesAndShowsFreedRam() {
        for (String name : new String[] {"com.example.mail", "com.example.maps"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
        }
        MainActivity activity = launch();
        Button boost = activity.findViewById(R.id.btnRAM);
        // RAM is raised only after launch, so the start-up reading stays 1200 MB free and the
        // boost shows the new 2400 MB free (2.34 GB, 20% used).
        setRam(2400, 3000);

        boost.performClick();
        assertFalse(boost.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(activity.strPackageName);
        // The ActivityManager shadow records the package last passed to killBackgroundProcesses,
        // so this checks that the activity killed the package it reports.
        assertEquals(activity.strPackageName, shadowOf(activityManager).getBackgroundPackage());
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals("Free : 2.34 GB\nTotal: 2.93 GB", text(activity, R.id.tvRamValue));
        // One second after the click, the processing indicator is still fully visible; the extra
        // three seconds below let it fade out and bring back the background.
        assertEquals(1f, activity.pbProcessing.getAlpha(), 0f);
        assertEquals(0f, activity.pbBG.getAlpha(), 0f);
        assertTrue(boost.isEnabled());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("20%", text(activity, R.id.tvRamPercent));
        assertEquals(36f, activity.ivRamHandle.getRotation(), 0f);
        assertEquals(0f, activity.pbProcessing.getAlpha(), 0f);
        assertEquals(0.25f, activity.pbBG.getAlpha(), 0f);
    }

    @Test
    public void formatNumberShowsMegabytesBelow1024AndGigabytesFrom1024() {
        // 1024 MB is the boundary where the unit switches from MB to GB.
        assertEquals("1023 MB", MainActivity.formatNumber(1023));
        assertEquals("1.00 GB", MainActivity.formatNumber(1024));
    }
}
