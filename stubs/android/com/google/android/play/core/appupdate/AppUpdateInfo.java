// Stand-in for Play Core (com.google.android.play.core.appupdate), which no registry serves here.
package com.google.android.play.core.appupdate;

/** What the store says about an update of the installed app. */
public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) { this.updateAvailability = updateAvailability; }

    /** One of UpdateAvailability's constants. */
    public int updateAvailability() { return updateAvailability; }

    /** Whether an update of this AppUpdateType may be started: never without an available update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;
    }
}
