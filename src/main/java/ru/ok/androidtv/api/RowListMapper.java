package ru.ok.androidtv.api;

import g.a.l.c_2;

import java.util.ArrayList;

public final class RowListMapper implements c_2 {
    public static final RowListMapper INSTANCE = new RowListMapper();

    private RowListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        // Returns the same object cast to ArrayList; anything else throws ClassCastException.
        return (ArrayList) obj;
    }
}
