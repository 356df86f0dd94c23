/*
 * Keeps the signed-in user's profile in the private OK_PREF shared preferences. saveUser writes
 * all fields in one apply, and loadUser rebuilds a User only when a uid is stored. isLoggedIn
 * further requires a complete profile, and clearPrefs wipes the whole file.
 */
package ru.ok.androidtv.util;

import android.content.Context;
import android.content.SharedPreferences;

import ru.ok.androidtv.model.User;

public class UserPrefs {

    public static void saveUser(Context context, String firstName, String lastName, String avatar, String uid,
                                int age, int gender) {

        // apply writes to disk in the background, but a loadUser right after still sees the new
        // values through the in-memory preferences.
        context.getSharedPreferences("OK_PREF", Context.MODE_PRIVATE)
            .edit()
            .putString("FIRST_NAME_KEY", firstName)
            .putString("LAST_NAME_KEY", lastName)
            .putString("AVATAR_KEY", avatar)
            .putString("UID_KEY", uid)
            .putInt("AGE_KEY", age)
            .putInt("GENDER_KEY", gender)
            .apply();
    }

    public static void saveUser(Context context, User user) {
        saveUser(context, user.firstName, user.lastName, user.avatarUrl, user.uid, user.age, user.gender.getCode());
    }

    public static User loadUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("OK_PREF", Context.MODE_PRIVATE);

        // A stored uid marks a saved user; without one, null is returned even if other keys exist.
        // A missing age reads as 0 and a missing gender as code -1.
        if (preferences.getString("UID_KEY", null) != null) {
            return new User(preferences.getString("UID_KEY", null),
                preferences.getString("FIRST_NAME_KEY", null),
                preferences.getString("LAST_NAME_KEY", null),
                preferences.getString("AVATAR_KEY", null),
                preferences.getInt("AGE_KEY", 0),
                User.Gender.fromCode(preferences.getInt("GENDER_KEY", -1)));
        } else {
            return null;
        }
    }

    public static void clearPrefs(Context context) {
        context.getSharedPreferences("OK_PREF", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Any of these makes it false: a missing first name, last name or uid, an age of 0, or gender
     * STUB. The avatar is not checked.
     */
    public static boolean isLoggedIn(Context context) {

        boolean isLoggedIn = false;
        User user = loadUser(context);

        if (user != null) {

            isLoggedIn = true;

            if (user.firstName  == null) {

                isLoggedIn = false;
            }
            if (user.lastName == null) {

                isLoggedIn = false;
            }
            if (user.uid == null) {

                isLoggedIn = false;
            }
            if (user.age == 0 ) {

                isLoggedIn = false;
            }
            if (user.gender == User.Gender.STUB) {

                isLoggedIn = false;
            }

        } else {

            isLoggedIn = false;
        }
        return isLoggedIn;
    }
}
