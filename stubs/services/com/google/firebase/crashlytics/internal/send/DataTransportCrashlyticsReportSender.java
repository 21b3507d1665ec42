/*
 * Stand-in for Crashlytics' DataTransportCrashlyticsReportSender: nothing is sent; a encodes a
 * report for transport as its session id in UTF-8.
 */
package com.google.firebase.crashlytics.internal.send;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import java.nio.charset.StandardCharsets;

public final class DataTransportCrashlyticsReportSender {
  private DataTransportCrashlyticsReportSender() {}

  public static byte[] a(CrashlyticsReport report) {
    return report.sessionId.getBytes(StandardCharsets.UTF_8);
  }
}
