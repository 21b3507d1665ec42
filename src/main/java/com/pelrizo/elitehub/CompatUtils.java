/*
 * Static helpers that wrap Android platform calls: building accessibility collection descriptors
 * for single-row or single-column lists, removing a view's insets animation callback, reading
 * process exit records and reading the SDK extension version.
 */
package com.pelrizo.elitehub;

import android.app.ActivityManager;
import android.os.Build.VERSION_CODES;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;

import java.util.List;

public abstract class CompatUtils {
  public static CollectionInfo newCollectionInfoForRows(int count) {
    // Arguments are rows, columns and hierarchical: count rows in one column, not a tree.
    return new CollectionInfo(count, 1, false);
  }

  public static CollectionItemInfo newCollectionItemInfoForRow(int row, boolean selected) {
    // Arguments are row index, row span, column index, column span, heading and selected: the item
    // sits at column 0, spans one cell and is no heading.
    return new CollectionItemInfo(row, 1, 0, 1, false, selected);
  }

  public static CollectionInfo newCollectionInfoForColumns(int count) {
    return new CollectionInfo(1, count, false);
  }

  public static CollectionItemInfo newCollectionItemInfoForColumn(int column, boolean selected) {
    return new CollectionItemInfo(0, 1, column, 1, false, selected);
  }

  public static void clearInsetsAnimationCallback(View view) {
    view.setWindowInsetsAnimationCallback(null);
  }

  public static List getProcessExitReasons(ActivityManager am) {
    // Null package, pid 0 and a limit of 0 request the exit records without filtering by process
    // or capping the count.
    return am.getHistoricalProcessExitReasons(null, 0, 0);
  }

  public static int getSdkExtensionVersion() {
    // Reads the extension level for the R (API 30) platform release.
    return SdkExtensions.getExtensionVersion(VERSION_CODES.R);
  }
}
