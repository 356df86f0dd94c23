/*
 * Contract for main pages that report an analytics Section and can put their focus back.
 */
package ru.ok.androidtv.fragments;

import ru.ok.androidtv.analytics.Section;

public interface ContentPage {
    Section getPageType();
    void restoreFocus();
}
