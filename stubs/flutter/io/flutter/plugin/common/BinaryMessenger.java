/*
 * Stand-in for Flutter's BinaryMessenger: no Dart engine and no message codec. It keeps the
 * method-call handler and stream handler set for each channel name, and lets the Dart side (the
 * start driver and tests) send a method call by channel name and get the answer back, and listen
 * to or cancel an event channel and receive its events.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> methods = new TreeMap<>();
  private final Map<String, EventChannel.StreamHandler> streams = new TreeMap<>();

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) methods.remove(channel); else methods.put(channel, handler);
  }

  void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    if (handler == null) streams.remove(channel); else streams.put(channel, handler);
  }

  /** The names of every channel that has a handler. */
  public Set<String> channels() {
    Set<String> names = new TreeSet<>(methods.keySet());
    names.addAll(streams.keySet());
    return names;
  }

  /** Dart side: calls method on channel; an unknown channel or a thrown exception answers as Flutter does. */
  public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = methods.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), null);
    }
  }

  /** Dart side: starts listening to an event channel. */
  public void listen(String channel, Object arguments, EventChannel.EventSink events) {
    EventChannel.StreamHandler handler = streams.get(channel);
    if (handler == null) events.error("error", "No stream handler on " + channel, null);
    else handler.onListen(arguments, events);
  }

  /** Dart side: cancels an event channel's stream. */
  public void cancel(String channel, Object arguments) {
    EventChannel.StreamHandler handler = streams.get(channel);
    if (handler != null) handler.onCancel(arguments);
  }
}
