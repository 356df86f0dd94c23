/*
 * Chooses between two search screens when created: the SearchFragment layout, used when the
 * microphone check passes, Google services are available and the device model is not excluded, or
 * the text-only TextSearchFragment layout otherwise. The choice is stored in usingSearchFragment,
 * and onKeyDown and onSearchRequested read it to pick a fragment field. Only the field that
 * matches the layout is ever assigned. The search key either opens a fresh search screen when
 * results are shown or hands control to the active fragment.
 */
package ru.ok.androidtv.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import ru.ok.androidtv.R;
import ru.ok.androidtv.analytics.StatsLogger;
import ru.ok.androidtv.pages.SearchFragment;
import ru.ok.androidtv.pages.TextSearchFragment;
import ru.ok.androidtv.util.AuthUtils;

public class SearchActivity extends BaseActivity {

    /**
     * Key of a boolean Intent extra; its value, or false when it is absent, is passed to the
     * chosen fragment's setSpeechMode.
     */
    public static String channelsOnTopExtra = "CHANNELS_ON_TOP_TAG";
    private TextSearchFragment textSearchFragment;
    private SearchFragment searchFragment;
    /**
     * Set on both onCreate paths before the key handlers can run; true means searchFragment is the
     * assigned field.
     */
    private boolean usingSearchFragment = true;

    /**
     * Compares the package manager's answer for this package against PERMISSION_GRANTED.
     */
    private boolean hasPermission(final String perm) {
        return PackageManager.PERMISSION_GRANTED == this.getPackageManager().checkPermission(perm, getPackageName());
    }

    /**
     * Проверка работоспособности микрофона
     */
    private boolean isMicAvailable() {
        // Probes the microphone by preparing a recorder without starting it. Only an IOException
        // or a runtime exception from the setup or prepare() yields false; the recorder is released
        // on both outcomes.
        final MediaRecorder recorder = new MediaRecorder();
        boolean available = true;
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            final File file = new File(getCacheDir(), "MediaUtil#micAvailTestFile");
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            available = false;
        }
        recorder.release();
        return available;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatsLogger.logUiClick("search");

        // The microphone is probed only when RECORD_AUDIO is granted, so a missing permission
        // passes this check without a probe. A granted permission with a failing probe goes
        // straight to the text layout.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO) || isMicAvailable())
            if (AuthUtils.isGoogleServicesAvailable(getBaseContext()) && !Build.MODEL.contains("MStar Android TV")) {
                setContentView(R.layout.search);
                searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
                searchFragment.setSpeechMode(getIntent().getBooleanExtra(channelsOnTopExtra, false));
                usingSearchFragment = true;
                // Returning here keeps the text-layout steps below from running.
                return;
            }

        setContentView(R.layout.text_search);

        textSearchFragment = (TextSearchFragment) getSupportFragmentManager().findFragmentById(R.id.text_search_fragment);

        textSearchFragment.setSpeechMode(getIntent().getBooleanExtra(channelsOnTopExtra, false));


        usingSearchFragment = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Move focus to the search bar on DPAD_LEFT when there are no search results.
        if (usingSearchFragment && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!searchFragment.hasResults())
                searchFragment.focusSearchBar();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // A fresh screen is opened with a plain Intent, so it reads channelsOnTopExtra as false.
        if(usingSearchFragment) {
            // With results already shown, a new search screen is opened.
            if (searchFragment.hasResults())
                startActivity(new Intent(this, SearchActivity.class));
            else
                searchFragment.startRecognition();
        } else{
            // Mirrors the voice branch, but an empty screen only focuses the search bar because
            // this layout has no recognition to start.
            if(textSearchFragment.hasResults())
                startActivity(new Intent(this, SearchActivity.class));
            else textSearchFragment.focusSearchBar();
        }

        // The request is reported as handled whichever branch ran.
        return true;
    }

}
