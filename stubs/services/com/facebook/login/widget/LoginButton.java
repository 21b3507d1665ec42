/*
 * Stand-in for Facebook's LoginButton: no login flow. d takes an activity result and reports
 * whether it came back as RESULT_OK.
 */
package com.facebook.login.widget;

import android.app.Activity;
import com.facebook.CallbackManager;

public class LoginButton {
  public static boolean d(CallbackManager.ActivityResultParameters parameters) {
    return parameters.resultCode == Activity.RESULT_OK;
  }
}
