package com.pelrizo.elitehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
  @Test
  public void collectionInfosCarryRowsColumnsAndSelection() {
    CollectionInfo rows = CompatUtils.newCollectionInfoForRows(5);
    assertEquals(5, rows.getRowCount());
    assertEquals(1, rows.getColumnCount());
    assertFalse(rows.isHierarchical());
    CollectionInfo columns = CompatUtils.newCollectionInfoForColumns(3);
    assertEquals(1, columns.getRowCount());
    assertEquals(3, columns.getColumnCount());
    CollectionItemInfo row = CompatUtils.newCollectionItemInfoForRow(2, true);
    assertEquals(2, row.getRowIndex());
    assertEquals(0, row.getColumnIndex());
    assertFalse(row.isHeading());
    assertTrue(row.isSelected());
    CollectionItemInfo column = CompatUtils.newCollectionItemInfoForColumn(4, false);
    assertEquals(0, column.getRowIndex());
    assertEquals(4, column.getColumnIndex());
    assertFalse(column.isHeading());
    assertTrue(CompatUtils.newCollectionItemInfoForColumn(4, true).isSelected());
  }

  @Test
  public void platformCallsRun() {
    Application app = RuntimeEnvironment.getApplication();
    CompatUtils.clearInsetsAnimationCallback(new View(app));
    assertNotNull(CompatUtils.getProcessExitReasons(app.getSystemService(ActivityManager.class)));
  }
}
