/*
 * Runs on the thread the update check posted to and shows the update prompt, logging instead of
 * propagating any exception thrown there.
 */
package com.symevan.utils;

import android.util.Log;

public class ShowUpdateDialogTask implements Runnable {
    public final UpdateCheckThread task;

    public ShowUpdateDialogTask(UpdateCheckThread task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            VersionUtils.showUpdatePrompt(task.context);
        } catch (Exception e) {
            Log.e("VersionUtils", "On checkForUpdates " + e.getLocalizedMessage());
        }
    }
}
