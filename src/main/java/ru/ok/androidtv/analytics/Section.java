/*
 * Enumerates the app's top-level section identifiers.
 */
package ru.ok.androidtv.analytics;

public enum Section {
    login,
    top,
    settings,
    sport,
    myVideos,
    live,
    channels,
}
