/*
 * Stand-in for Firebase Messaging's FcmBroadcastProcessor: its two task continuations; c gives
 * the task's result, d the result as text.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FcmBroadcastProcessor {
  private FcmBroadcastProcessor() {}

  public static Object c(Task task) {
    return task.getResult();
  }

  public static Object d(Task task) {
    return String.valueOf(task.getResult());
  }
}
