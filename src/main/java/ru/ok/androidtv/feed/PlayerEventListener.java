package ru.ok.androidtv.feed;

import f.b.a.b.b3.l_2;
import f.b.a.b.l1;
import f.b.a.b.l2;
import f.b.a.b.m1;
import f.b.a.b.t1;
import f.b.a.b.v1;
import f.b.a.b.w1;
import f.b.a.b.w2.a;
import f.b.a.b.x1;
import f.b.a.b.z2.y0;

import java.util.List;

/**
 * Base listener meant to be overridden. Callbacks with empty bodies ignore their event, and the
 * rest pass this listener and the same arguments on to x1.
 */
public class PlayerEventListener implements w1.c_2 {

  @Override
  public void e(y0 y0, l_2 l_2) {

  }

  @Override
  public void c0(w1 player, w1.d_2 events) {
    x1.b(this, player, events);
  }


  @Override
  public void l(int reason) {
  }


  @Override
  public void B(t1 t1) {

  }

  @Override
  public void l0(boolean shuffleModeEnabled) {
    x1.d(this, shuffleModeEnabled);
  }

  @Override
  @Deprecated
  public void q(List<a> cues) {
    x1.r(this, cues);
  }

  @Override
  public void y() {
  }

  @Override
  public void Q(int repeatMode) {
    x1.j(this, repeatMode);
  }

  @Override
  public void v(boolean playWhenReady) {
    x1.c(this, playWhenReady);
  }

  @Override
  public void g(w1.f_2 oldPosition, w1.f_2 newPosition, int reason) {
    x1.p(this, oldPosition, newPosition, reason);
  }

  @Override
  public void V(m1 playbackParameters) {
    x1.g(this, playbackParameters);
  }

  @Override
  public void h(int playbackState) {
    x1.k(this, playbackState);
  }

  @Override
  public void f(v1 metadata) {
  }

  @Override
  public void R(boolean playWhenReady, int playbackState) {
    x1.h(this, playWhenReady, playbackState);
  }

  @Override
  public void k(boolean isLoading) {
  }

  @Override
  public void C(w1.b events) {
    x1.a(this, events);
  }


  @Override
  public void J(l2 timeline, int reason) {
  }


  @Override
  public void f0(t1 error) {
    x1.m(this, error);
  }


  @Override
  public void z(l1 mediaItem, int reason) {
    x1.f(this, mediaItem, reason);
  }

}
