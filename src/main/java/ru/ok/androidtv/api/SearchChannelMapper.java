package ru.ok.androidtv.api;

import g.a.l.c_2;

import java.util.ArrayList;

public final class SearchChannelMapper implements c_2 {
    public static final SearchChannelMapper INSTANCE = new SearchChannelMapper();

    private SearchChannelMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        // Returns the same object cast to ArrayList; anything else throws ClassCastException.
        return (ArrayList) obj;
    }
}
