/*
 * Examples of the library parts that the app itself does not call: CompatUtils, KindedDelegate
 * and SemaphoreSegment. -Dexample=compat, kinded or semaphore picks one (none runs all three);
 * each prints one line per call with what it gave. Runs under Robolectric for Android's classes.
 */
package examples;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo.CollectionInfo;
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo;
import bytesource.ByteSource;
import bytesource.SourceResult;
import cancellation.Cancellable;
import com.facebook.CallbackManager;
import com.facebook.login.widget.KindedDelegate;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.pelrizo.elitehub.CompatUtils;
import credentials.StoredCredential;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import media.StreamParser;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import semaphore.SemaphoreConstants;
import semaphore.SemaphoreSegment;

@RunWith(RobolectricTestRunner.class)
public class Examples {
  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(Examples.class);
    for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    String example = System.getProperty("example");
    if (example != null && !List.of("compat", "kinded", "semaphore").contains(example)) {
      throw new IllegalArgumentException("Unknown example " + example + "; use compat, kinded or semaphore");
    }
    if (example == null || example.equals("compat")) compat();
    if (example == null || example.equals("kinded")) kinded();
    if (example == null || example.equals("semaphore")) semaphore();
  }

  private static void print(String call, Object gave) {
    System.out.println(call + " -> " + gave);
  }

  private static String info(CollectionInfo info) {
    return "rows=" + info.getRowCount() + " columns=" + info.getColumnCount() + " hierarchical=" + info.isHierarchical();
  }

  private static String item(CollectionItemInfo item) {
    return "row=" + item.getRowIndex() + " column=" + item.getColumnIndex() + " heading=" + item.isHeading()
        + " selected=" + item.isSelected();
  }

  private static String text(Object bytes) {
    return "bytes of \"" + new String((byte[]) bytes, StandardCharsets.UTF_8) + "\"";
  }

  static void compat() {
    Application app = RuntimeEnvironment.getApplication();
    print("CompatUtils.newCollectionInfoForRows(5)", info(CompatUtils.newCollectionInfoForRows(5)));
    print("CompatUtils.newCollectionInfoForColumns(3)", info(CompatUtils.newCollectionInfoForColumns(3)));
    print("CompatUtils.newCollectionItemInfoForRow(2, true)", item(CompatUtils.newCollectionItemInfoForRow(2, true)));
    print("CompatUtils.newCollectionItemInfoForColumn(4, false)",
        item(CompatUtils.newCollectionItemInfoForColumn(4, false)));
    CompatUtils.clearInsetsAnimationCallback(new View(app));
    print("CompatUtils.clearInsetsAnimationCallback(view)", "cleared");
    print("CompatUtils.getProcessExitReasons(activityManager)",
        CompatUtils.getProcessExitReasons(app.getSystemService(ActivityManager.class)));
    print("CompatUtils.getSdkExtensionVersion()", CompatUtils.getSdkExtensionVersion());
  }

  static void kinded() {
    Application context = RuntimeEnvironment.getApplication();
    for (int kind = 14; kind <= 22; kind++) {
      print("kind " + kind + " construct()", new KindedDelegate(kind).construct().getClass().getName());
    }
    for (int kind : new int[] {12, 0}) {
      StreamParser[] parsers = new KindedDelegate(kind).createParsers();
      print("kind " + kind + " createParsers()", Arrays.stream(parsers).map(p -> p.getClass().getName()).toList());
    }
    for (int kind = 0; kind <= 3; kind++) {
      print("kind " + kind + " extract(context)", "\"" + new KindedDelegate(kind).extract(context) + "\"");
    }
    Task task = new Task(42);
    for (int kind : new int[] {7, 0}) {
      Object gave = new KindedDelegate(kind).then(task);
      print("kind " + kind + " then(task with result 42)", gave + " (" + gave.getClass().getSimpleName() + ")");
    }
    print("matches(1, 2, 3, 4, 5)", new KindedDelegate(0).matches(1, 2, 3, 4, 5));
    print("handle(byteSource) is SourceResult.DEFAULT",
        new KindedDelegate(0).handle(new ByteSource()) == SourceResult.DEFAULT);
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.ENGLISH);
    try {
      new KindedDelegate(10).accept(new ByteSource());
    } catch (IllegalArgumentException | IOException e) {
      print("kind 10 accept(byteSource)", e);
    } finally {
      Locale.setDefault(locale);
    }
    IOException given = new IOException("disk gone");
    try {
      new KindedDelegate(0).accept(given);
    } catch (IOException e) {
      print("kind 0 accept(ioException)", "rethrew " + (e == given ? "the given " : "another ") + e);
    }
    print("kind 6 apply(report session-1)", text(new KindedDelegate(6).apply(new CrashlyticsReport("session-1"))));
    print("kind 0 apply(event message-1)",
        text(new KindedDelegate(0).apply(new MessagingClientEventExtension("message-1"))));
    new KindedDelegate(0).onResult(new CallbackManager.ActivityResultParameters(1, Activity.RESULT_OK, new Intent()));
    print("onResult(request 1, RESULT_OK)", "passed to LoginButton.d");
    new KindedDelegate(0).onFailure(new IllegalStateException("task failed"));
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseCrashlytics");
    print("onFailure(task failed)", "logged: " + logs.get(logs.size() - 1).throwable);
    print("create(context)", "AuthorizationClient for " + new KindedDelegate(0).create(context).context.getPackageName());
    print("create_2(context)", "CredentialClient for " + new KindedDelegate(0).create_2(context).context.getPackageName());
    print("createFrom(credential token-1)",
        "IdTokenCredential " + new KindedDelegate(0).createFrom(new StoredCredential("token-1")).idToken);
  }

  static void semaphore() {
    SemaphoreSegment first = new SemaphoreSegment(0, null, 0);
    SemaphoreSegment second = new SemaphoreSegment(1, first, 1);
    SemaphoreSegment third = new SemaphoreSegment(2, second, 1);
    print("chain third.getPrev(), .getPrev()", third.getPrev() + ", " + third.getPrev().getPrev());
    print("third.getSize() (SEGMENT_SIZE " + SemaphoreConstants.SEGMENT_SIZE + ")", third.getSize());
    print("third.slots.length()", third.slots.length());
    third.clearSlot(0, new Cancellable() {});
    print("third.clearSlot(0, handler): slot 0", third.slots.get(0));
    print("third.getPrev() after clearSlot", third.getPrev());
    print("third.toString()", third);
  }
}
