/*
 * Abstract FragmentActivity base that adds no behavior of its own.
 */
package ru.ok.androidtv.activities;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {}
