/*
 * Names one scope as an optional prefix plus a name, which ScopeJoiner writes as prefix.name.
 */
package ru.ok.androidtv.util;

public interface Scope {

    String getPrefix();
    String getName();
}
