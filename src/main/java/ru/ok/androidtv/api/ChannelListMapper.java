package ru.ok.androidtv.api;

import g.a.l.c_2;

import java.util.ArrayList;

public final class ChannelListMapper implements c_2 {
    public static final ChannelListMapper INSTANCE = new ChannelListMapper();

    private ChannelListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        // Returns the same object cast to ArrayList; anything else throws ClassCastException.
        return (ArrayList) obj;
    }
}
