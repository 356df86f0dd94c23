/*
 * Builds a comma-separated scope string from Scope values, writing prefix.name, or just the name
 * when the prefix is empty.
 */
package ru.ok.androidtv.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ScopeJoiner {

    public static String joinScopes(Scope ... requestedScopes) {

        // A HashSet drops duplicates by equals, so the output follows hash order and not argument
        // order. Passing no scopes returns null rather than an empty string.
        Set<Scope> scopes = new HashSet<>(Arrays.asList(requestedScopes));
        if (scopes.isEmpty()) {
            return null;
        }
        StringBuilder joinedScopes = new StringBuilder();
        for (Scope scope : scopes) {
            if (joinedScopes.length() != 0) {
                joinedScopes.append(",");
            }
            String prefix = scope.getPrefix();
            if (!TextUtils.isEmpty(prefix)) {
                joinedScopes.append(prefix);
                joinedScopes.append('.');
            }
            joinedScopes.append(scope.getName());
        }
        return joinedScopes.toString();
    }
}
