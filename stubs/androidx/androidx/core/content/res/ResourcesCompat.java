/*
 * Stand-in for androidx.core's ResourcesCompat: hands on to the platform call (API 26 and up).
 */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {
  private ResourcesCompat() {}

  public static Typeface getFont(Context context, int id) {
    return context.getResources().getFont(id);
  }
}
