/*
 * Stand-in for Facebook's CallbackManager: only its ActivityResultParameters, the request code,
 * result code and data of one activity result.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
  final class ActivityResultParameters {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultParameters(int requestCode, int resultCode, Intent data) {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.data = data;
    }
  }
}
