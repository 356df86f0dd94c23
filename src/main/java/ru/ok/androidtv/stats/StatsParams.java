/*
 * Static helpers that turn playback and user data into parameters. putEventParams writes group id,
 * autostart flag, section code and orientation into an AdParamsBuilder. fillUserInfo passes a
 * user's age, encoded uid, gender code and language code to statsBuilder. Ids go through
 * IdEncoder.encodeId, and enums become fixed integer codes, with 0 for null or unlisted values.
 */
package ru.ok.androidtv.stats;

import android.text.TextUtils;

import com.my.target.common.b;

import ru.ok.androidtv.TVApplication;
import ru.ok.androidtv.model.AppScreen;
import ru.ok.androidtv.model.User;
import ru.ok.androidtv.onboarding.SettingsPreferences;
import ru.ok.androidtv.ids.IdEncoder;

public final class StatsParams {

    public static void putEventParams(
            final app.instream.builder.AdParamsBuilder adParamsBuilder, boolean autostart, AppScreen pageName, float aspect, String groupId) {
        // groupId is added only when non-empty; a value that is not a decimal long is sent
        // unchanged.
        if (!TextUtils.isEmpty(groupId)) {
            adParamsBuilder.putParam("groupId", IdEncoder.encodeId(groupId));
        }
        adParamsBuilder.putParam("autostart", String.valueOf(autostart));
        adParamsBuilder.putParam("ok_section", String.valueOf(sectionCode(pageName)));
        putOrientation(adParamsBuilder, aspect);
    }

    private static void putOrientation(final app.instream.builder.AdParamsBuilder adParamsBuilder, float aspect) {
        // An aspect in [0, 1) marks vertical video and exactly 1 marks square. For example, 0.5625
        // adds vertical=1, while 1.78 or a negative aspect adds no orientation key.
        if (aspect >= 0 && aspect < 1) {
            adParamsBuilder.putParam("vertical", "1");
        } else if (aspect == 1f) {
            adParamsBuilder.putParam("square", "1");
        }
    }

    public static void fillUserInfo(final b statsBuilder, final User user) {
        // A null user adds nothing.
        if (user != null) {
            statsBuilder.j(user.age);
            statsBuilder.n(IdEncoder.encodeId(user.uid));
            statsBuilder.l(StatsParams.genderCode(user.gender));
            statsBuilder.m(SettingsPreferences.getLanguageCode(TVApplication.getAppContext()));
            statsBuilder.m(SettingsPreferences.getLanguageCode(TVApplication.getAppContext()));
        }
    }

    public static int genderCode(final User.Gender gender) {
        if (gender == null) {
            return 0;
        }
        switch (gender) {
            case MALE:
                return 1;
            case FEMALE:
                return 2;
            default:
                return 0;
        }
    }

    private static int sectionCode(AppScreen pageName) {
        if (pageName == null) {
            return 0;
        }
        switch (pageName) {
            case TV_FULL:
                return 1001;
            case TV_PREVIEW:
                return 1002;
            default:
                return 0;
        }
    }
}
