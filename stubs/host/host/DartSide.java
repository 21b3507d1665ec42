/*
 * The start driver: plays Flutter's Dart side for the app under Robolectric, Android's host here.
 * It starts MainActivity (with -Dtool=NAME as the habboub_tool extra), then reads the file named by
 * -Dcalls=FILE, one call a line, and prints each answer and event:
 *   CHANNEL METHOD [JSON-ARGUMENTS]   a method call, e.g. com.pelrizo.elitehub/habboub_power state
 *   listen CHANNEL / cancel CHANNEL   an event channel's stream
 *   send ACTION [JSON-EXTRAS]         a system broadcast, e.g. android.intent.action.BATTERY_CHANGED
 * As the host it also starts the services that the app asks for (PowerWatchService). Tests use
 * start, call and pump in the same way.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.pelrizo.elitehub.MainActivity;
import com.pelrizo.elitehub.habboub.PowerWatchService;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DartSide {
  private static ServiceController<PowerWatchService> service;

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(DartSide.class);
    for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    BinaryMessenger messenger = start(System.getProperty("tool")).get()
        .getFlutterEngine().getDartExecutor().getBinaryMessenger();
    String calls = System.getProperty("calls");
    List<String> lines = calls == null ? List.of() : Files.readAllLines(Path.of(calls));
    for (String line : lines) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      String[] part = line.split("\\s+", 3);
      Object arguments = part.length > 2 ? plain(new JSONTokener(part[2]).nextValue()) : null;
      switch (part[0]) {
        case "listen":
          messenger.listen(part[1], arguments, new Events(part[1]));
          break;
        case "cancel":
          messenger.cancel(part[1], arguments);
          break;
        case "send":
          send(part[1], arguments);
          break;
        default:
          System.out.println(call(messenger, part[0], part.length > 1 ? part[1] : "", arguments));
      }
      pump();
    }
    if (service != null) service.destroy();
    service = null;
  }

  /** Starts MainActivity, with tool as its habboub_tool extra when given. */
  public static ActivityController<MainActivity> start(String tool) {
    // The host plays any sound the app opens, for a second.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    if (tool != null) intent.putExtra("habboub_tool", tool);
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
    pump();
    return activity;
  }

  /** Sends a method call and waits up to three seconds for its answer. */
  public static Answer call(BinaryMessenger messenger, String channel, String method, Object arguments)
      throws InterruptedException {
    Answer answer = new Answer();
    messenger.invokeMethod(channel, method, arguments, answer);
    for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
      pump();
      if (answer.done) break;
      Thread.sleep(10);
    }
    return answer;
  }

  /** Delivers a broadcast; a battery reading stays sticky, as Android keeps it. */
  @SuppressWarnings("deprecation")
  public static void send(String action, Object extras) {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = new Intent(action);
    if (extras instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) extras).entrySet()) {
        String key = String.valueOf(e.getKey());
        if (e.getValue() instanceof Integer) intent.putExtra(key, (Integer) e.getValue());
        else if (e.getValue() instanceof Boolean) intent.putExtra(key, (Boolean) e.getValue());
        else intent.putExtra(key, String.valueOf(e.getValue()));
      }
    }
    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) app.sendStickyBroadcast(intent);
    else app.sendBroadcast(intent);
    pump();
  }

  /** Runs the main looper and starts, feeds and ends the service as Android would. */
  public static PowerWatchService pump() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(Looper.getMainLooper()).idle();
    if (service != null && service.get().getApplication() != app) service = null;
    Intent next;
    while ((next = shadowOf(app).getNextStartedService()) != null) {
      if (service == null) service = Robolectric.buildService(PowerWatchService.class, next).create();
      service.withIntent(next).startCommand(0, 1);
      if (shadowOf(service.get()).isStoppedBySelf()) {
        service.destroy();
        service = null;
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    return service == null ? null : service.get();
  }

  /** JSON values as the plain maps, lists and values that Flutter's codec hands over. */
  static Object plain(Object value) {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, plain(object.opt(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(plain(((JSONArray) value).opt(i)));
      return list;
    }
    return value == JSONObject.NULL ? null : value;
  }

  static String json(Object value) {
    Object wrapped = JSONObject.wrap(value);
    return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
  }

  /** One method call's answer, as Dart would get it. */
  public static final class Answer implements MethodChannel.Result {
    public volatile boolean done;
    public Object value;
    public String error;
    public boolean notImplemented;

    @Override public void success(Object result) {
      value = result;
      done = true;
    }

    @Override public void error(String code, String message, Object details) {
      error = code + ": " + message;
      done = true;
    }

    @Override public void notImplemented() {
      notImplemented = true;
      done = true;
    }

    @Override public String toString() {
      if (!done) return "no answer";
      if (error != null) return "error " + error;
      return notImplemented ? "not implemented" : json(value);
    }
  }

  private static final class Events implements EventChannel.EventSink {
    private final String channel;

    Events(String channel) {
      this.channel = channel;
    }

    @Override public void success(Object event) {
      System.out.println("event " + channel + " " + json(event));
    }

    @Override public void error(String code, String message, Object details) {
      System.out.println("event " + channel + " error " + code + ": " + message);
    }

    @Override public void endOfStream() {
      System.out.println("event " + channel + " end of stream");
    }
  }
}
