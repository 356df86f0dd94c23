// Stand-in for the maker's SDK: how a request is signed. A request without UNSIGNED carries the
// stored session key and a signature; UNSIGNED carries the application key only.
package ru.ok.android.sdk;

public enum c_2 {
    SIGNED,
    UNSIGNED
}
