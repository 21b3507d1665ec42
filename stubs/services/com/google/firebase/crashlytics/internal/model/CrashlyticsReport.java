/*
 * Stand-in for Crashlytics' CrashlyticsReport: a report that carries only its session id.
 */
package com.google.firebase.crashlytics.internal.model;

public final class CrashlyticsReport {
  public final String sessionId;

  public CrashlyticsReport(String sessionId) {
    this.sessionId = sessionId;
  }
}
