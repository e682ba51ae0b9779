package co.obrenex.edata.entities.rest.interactor.logs.googleanalytics;

import android.app.Application;

import co.obrenex.app.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. It keeps itself in a static field so the log classes can reach the
 * analytics tracker from anywhere.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Made on first use with the tracking id from the string resources.
     */
    synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    public void trackScreenView(String screenName) {
        Tracker t = getTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackException(Exception e) {
        getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(e.toString()).setFatal(false).build());
    }
}
