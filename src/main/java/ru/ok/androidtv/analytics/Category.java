/*
 * Lists category identifiers; ChannelCategories uses the names bloggers through news as its
 * default channel ids, so renaming those constants changes what it matches.
 */
package ru.ok.androidtv.analytics;

public enum Category {
    top,
    top_channels,
    search,
    okLive,
    games,
    liveNews,
    liveTv,
    liveMusic,
    entertaiments,
    webcam,
    myliked,
    myvideo,
    watch_later,
    history,
    purchases,
    subscriptions,

    bloggers,
    tvshow,
    serial,
    humor ,
    cookery ,
    children,
    beauty,
    news
}
