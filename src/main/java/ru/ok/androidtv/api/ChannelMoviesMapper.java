/*
 * Casts each value to ArrayList so that fetchChannelMovies' flatMapIterable emits each parsed
 * ChannelMovies entry separately.
 */
package ru.ok.androidtv.api;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class ChannelMoviesMapper implements Function {
    public static final ChannelMoviesMapper INSTANCE = new ChannelMoviesMapper();

    private ChannelMoviesMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return (ArrayList) obj;
    }
}
