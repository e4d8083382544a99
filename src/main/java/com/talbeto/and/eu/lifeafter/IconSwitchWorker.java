/*
 * Background WorkManager task that applies one queued launcher-icon change. The input data carry
 * an integer task id and an icon name. The worker removes that id from the comma-separated
 * "PendingIDs" list in shared preferences, then switches only if the id was in that list, the name
 * is non-empty and it differs from the stored "CurrIconName". A switch changes the state of the
 * currently active launcher component, enables the alias named LauncherAlias plus the new name,
 * and records that name. Any exception becomes Result.failure.
 */
package com.talbeto.and.eu.lifeafter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class IconSwitchWorker extends Worker {

    public IconSwitchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Context context = getApplicationContext();

        // Get task info
        int state_id = getInputData().getInt("id", 0);
        // The id is compared as a string with the list entries; a missing "id" defaults to 0.
        String id = Integer.toString(state_id);
        String icon_name = getInputData().getString("icon_name");

        try {

            boolean was_pending = false;
            // Rebuilt as each kept entry followed by a comma, so with id 7 the list "3,7," becomes
            // "3,".
            String new_ids = "";

            // Get task list
            SharedPreferences prefs = context.getSharedPreferences("neox_icon_switch", Context.MODE_PRIVATE);
            String curr_icon_name = prefs.getString("CurrIconName", "");
            String pending_ids = prefs.getString("PendingIDs", "");
            // An empty list splits into one empty element, which the length check below skips.
            String[] array_ids = pending_ids.split(",");

            // Remove task from list
            for (int i = 0; i < array_ids.length; i++) {
                // Every matching entry is dropped, so duplicates of the id are all removed.
                if (id.equals(array_ids[i])) {
                    was_pending = true;
                } else {
                    if (array_ids[i].length() > 0) {
                        new_ids += array_ids[i] + ",";
                    }
                }
            }
            // Written even when nothing was removed; commit is synchronous, so the list is saved
            // before any switch.
            prefs.edit().putString("PendingIDs", new_ids).commit();

            // Switch icon
            if (was_pending && !icon_name.equals("") && !curr_icon_name.equals(icon_name)) {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();

                // Disable curr state (Disable launcher intent to remove original icon)
                ComponentName oldName = null;
                // An empty current name means the original icon is still active, so its component
                // comes from the package launch intent.
                if (curr_icon_name.equals("")) {
                    Intent launcherIntent = packageManager.getLaunchIntentForPackage(packageName);
                    oldName = launcherIntent.getComponent();
                } else {
                    String oldClassName = "com.talbeto.and.eu.lifeafter.LauncherAlias" + curr_icon_name;
                    oldName = new ComponentName(packageName, oldClassName);
                }
                // Only the original launcher activity is explicitly disabled; a previous alias is
                // set back to its manifest default state.
                int old_state = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
                if (curr_icon_name.equals("")) {
                    old_state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }
                packageManager.setComponentEnabledSetting(oldName, old_state, PackageManager.DONT_KILL_APP);

                // Enable new state
                String newClassName = "com.talbeto.and.eu.lifeafter.LauncherAlias" + icon_name;
                ComponentName newName = new ComponentName(packageName, newClassName);
                // DONT_KILL_APP keeps the process running while the components change.
                packageManager.setComponentEnabledSetting(newName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // Save new icon name
                prefs.edit().putString("CurrIconName", icon_name).commit();
            }

            // Success is also returned when the id was not pending or no switch was needed.
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }
}
