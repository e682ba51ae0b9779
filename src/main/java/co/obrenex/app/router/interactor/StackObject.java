/*
 * Pairs an activity name with its Bundle, both set in the constructor and read through getters;
 * neither is checked, so either may be null.
 */
package co.obrenex.app.router.interactor;

import android.os.Bundle;

public class StackObject {

    String activityName;
    Bundle bundle;

    public StackObject(String activityName, Bundle bundle) {
        this.activityName = activityName;
        this.bundle = bundle;
    }

    public String getActivityName() {
        return activityName;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
