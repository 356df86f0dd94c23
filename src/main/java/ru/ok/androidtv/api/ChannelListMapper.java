/*
 * Casts each value to ArrayList so that fetchChannel's flatMapIterable emits the parsed channels
 * one by one.
 */
package ru.ok.androidtv.api;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class ChannelListMapper implements Function {
    public static final ChannelListMapper INSTANCE = new ChannelListMapper();

    private ChannelListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return (ArrayList) obj;
    }
}
