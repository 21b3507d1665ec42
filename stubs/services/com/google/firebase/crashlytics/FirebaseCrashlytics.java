/*
 * Stand-in for FirebaseCrashlytics: nothing is reported; a records the exception in the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
  private FirebaseCrashlytics() {}

  public static void a(Exception exception) {
    Log.e("FirebaseCrashlytics", "Recorded exception", exception);
  }
}
