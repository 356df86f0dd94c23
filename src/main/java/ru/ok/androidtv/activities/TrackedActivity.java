/*
 * Reports visibility to the shared AppSession: onEnter after each onStart and onLeave after each
 * onStop, each following the superclass call.
 */
package ru.ok.androidtv.activities;

import androidx.fragment.app.FragmentActivity;

import ru.ok.androidtv.analytics.session.AppSession;

public abstract class TrackedActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        AppSession.getInstance().onEnter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppSession.getInstance().onLeave();
    }

}
