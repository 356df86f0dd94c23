/*
 * Reads ad slot settings from a JSON object into an AdSlotParams, using opt getters so absent keys
 * become 0 or an empty string instead of throwing.
 */
package ru.ok.androidtv.util;

import app.instream.params.AdSlotParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParamsParser {

    public AdSlotParams parseAdParams(JSONObject callJson){
        int slot = callJson.optInt("slot");
        int duration = callJson.optInt("duration");
        int siteZone = callJson.optInt("site_zone");
        String contentId = callJson.optString("content_id");
        String rbGenre = callJson.optString("rb_genre");
        String rbAdAllowed = callJson.optString("rb_ad_allowed");
        JSONArray jsonAdPoints = callJson.optJSONArray("ad_points");
        // Stays an empty array when ad_points is missing or not an array; each entry is read with
        // optInt, so a non-numeric entry becomes 0.
        float []adPoints = new float[0];
        if (jsonAdPoints != null){
            adPoints = new float[jsonAdPoints.length()];
            for (int index = 0; index < jsonAdPoints.length(); index++){
                adPoints[index] = jsonAdPoints.optInt(index);
            }
        }
        return new AdSlotParams(slot, duration, siteZone, contentId, rbGenre, rbAdAllowed, adPoints);
    }
}
