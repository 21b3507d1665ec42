/*
 * Stand-in for Firebase's FirebaseCommonRegistrar: its four platform facts, each read from the
 * Context: a the target SDK, b the min SDK, c the device kind (the UI mode type), d the installer
 * package ("" when none is recorded).
 */
package com.google.firebase;

import android.content.Context;
import android.content.res.Configuration;

public final class FirebaseCommonRegistrar {
  private static final String[] UI_MODE_TYPES =
      {"undefined", "normal", "desk", "car", "television", "appliance", "watch", "vrheadset"};

  private FirebaseCommonRegistrar() {}

  public static String a(Context context) {
    return String.valueOf(context.getApplicationInfo().targetSdkVersion);
  }

  public static String b(Context context) {
    return String.valueOf(context.getApplicationInfo().minSdkVersion);
  }

  public static String c(Context context) {
    int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    return type < UI_MODE_TYPES.length ? UI_MODE_TYPES[type] : String.valueOf(type);
  }

  @SuppressWarnings("deprecation")
  public static String d(Context context) {
    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    return installer == null ? "" : installer;
  }
}
