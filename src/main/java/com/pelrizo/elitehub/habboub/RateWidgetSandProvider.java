/*
 * A widget provider variant whose getLook always returns the SAND look.
 */
package com.pelrizo.elitehub.habboub;

public final class RateWidgetSandProvider extends RateWidgetProvider {
  @Override
  public RateWidgetLook getLook() {
    return RateWidgetLook.SAND;
  }
}
