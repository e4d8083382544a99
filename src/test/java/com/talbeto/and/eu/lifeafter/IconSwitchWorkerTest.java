/*
 * Drives IconSwitchWorker directly through the stub WorkerParameters. It checks the worker's
 * effects on the "neox_icon_switch" preferences and on component enabled states. A run whose id is
 * listed in PendingIDs removes that id. With a non-empty icon name it also disables
 * NativeActivity, enables the matching LauncherAlias and records CurrIconName. Every run here
 * returns success.
 */
package com.talbeto.and.eu.lifeafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IconSwitchWorkerTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and component states set in
     * one test do not carry into the other.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("neox_icon_switch", Context.MODE_PRIVATE);
    private final PackageManager pm = app.getPackageManager();

    private Worker.Result run(int id, String iconName) {
        Map<String, Object> input = new HashMap<>();
        input.put("id", id);
        input.put("icon_name", iconName);
        return new IconSwitchWorker(app, new WorkerParameters(new Data(input))).doWork();
    }

    private int state(String className) {
        return pm.getComponentEnabledSetting(new ComponentName(app.getPackageName(), className));
    }

    @Test
    public void pendingSwitchesMoveTheLauncherIcon() {
        // commit() writes synchronously, so the worker reads "3,5,"; every id ends with a comma.
        prefs.edit().putString("PendingIDs", "3,5,").commit();

        assertEquals(Worker.Result.success(), run(5, "Red"));
        // Only "5," is cut out even though it is not first, leaving "3,".
        assertEquals("3,", prefs.getString("PendingIDs", null));
        assertEquals("Red", prefs.getString("CurrIconName", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("android.app.NativeActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.talbeto.and.eu.lifeafter.LauncherAliasRed"));

        assertEquals(Worker.Result.success(), run(3, "Blue"));
        assertEquals("", prefs.getString("PendingIDs", null));
        // The previous alias is reset to DEFAULT rather than set to DISABLED, while the new alias
        // is enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("com.talbeto.and.eu.lifeafter.LauncherAliasRed"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.talbeto.and.eu.lifeafter.LauncherAliasBlue"));
    }

    @Test
    public void unknownIdOrEmptyIconSwitchesNothing() {
        prefs.edit().putString("PendingIDs", "3,").commit();

        // 5 is not pending, so nothing changes yet the result is still success. Below, 3 with an
        // empty name is removed from PendingIDs without any icon switch.
        assertEquals(Worker.Result.success(), run(5, "Red"));
        assertEquals("3,", prefs.getString("PendingIDs", null));
        assertEquals(Worker.Result.success(), run(3, ""));
        assertEquals("", prefs.getString("PendingIDs", null));

        assertNull(prefs.getString("CurrIconName", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("android.app.NativeActivity"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state("com.talbeto.and.eu.lifeafter.LauncherAliasRed"));
    }
}
