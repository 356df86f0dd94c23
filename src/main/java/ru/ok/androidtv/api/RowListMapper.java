/*
 * Casts each value to ArrayList so that loadHomeRows' flatMapIterable emits each Selection row on
 * its own.
 */
package ru.ok.androidtv.api;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class RowListMapper implements Function {
    public static final RowListMapper INSTANCE = new RowListMapper();

    private RowListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return (ArrayList) obj;
    }
}
