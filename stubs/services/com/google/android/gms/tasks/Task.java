/*
 * Stand-in for Play services' Task: an already finished task holding its result.
 */
package com.google.android.gms.tasks;

public final class Task {
  private final Object result;

  public Task(Object result) {
    this.result = result;
  }

  public Object getResult() {
    return result;
  }
}
