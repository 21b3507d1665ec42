/*
 * A widget provider variant whose getLook always returns the GRAPHITE look.
 */
package com.pelrizo.elitehub.habboub;

public final class RateWidgetGraphiteProvider extends RateWidgetProvider {
  @Override
  public RateWidgetLook getLook() {
    return RateWidgetLook.GRAPHITE;
  }
}
