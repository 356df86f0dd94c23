package ru.ok.androidtv.autoplay

import android.view.View

// The view calls of the Kotlin autoplay code, each done by ViewFadeKt; fades default to 200 ms as
// its $default variants do.

fun View.fadeIn(duration: Long = 200L) = ViewFadeKt.fadeIn(this, duration)

fun View.fadeOut(duration: Long = 200L) = ViewFadeKt.fadeOut(this, duration)

fun View.makeGone() = ViewFadeKt.makeGone(this)

fun View.makeInvisible() = ViewFadeKt.makeInvisible(this)

fun View.makeVisible() = ViewFadeKt.makeVisible(this)
