/*
 * Names ad slot kinds and slot requests; StatsLogger.logAdv sends one as the param of an adv
 * event.
 */
package ru.ok.androidtv.analytics;

public enum AdSlotType {
    overlay,
    pauseroll,
    postroll,
    preroll,
    skip,
    slot_request,
    slot_request_midroll,
    slot_request_overlay,
    slot_request_pauseroll,
    slot_request_postroll,
    slot_request_preroll,
    midroll
}
