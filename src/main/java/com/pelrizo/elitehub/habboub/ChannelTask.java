/*
 * A Runnable that stores a channel, a request and a task type, then on run forwards the channel
 * and request to one of three static HabboubDeviceChannel handlers selected by the type.
 */
package com.pelrizo.elitehub.habboub;

import device.DeviceRequest;

public final class ChannelTask implements Runnable {
  public final int taskType;
  public final HabboubDeviceChannel channel;
  public final DeviceRequest payload;

  public ChannelTask(HabboubDeviceChannel channel, DeviceRequest payload, int taskType) {
    this.taskType = taskType;
    this.channel = channel;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (taskType) {
        case 0:
            HabboubDeviceChannel.runMicLevel(channel, payload);
            break;
        case 1:
            HabboubDeviceChannel.runMicStop(channel, payload);
            break;
        // Every taskType other than 0 or 1, negative values included, runs the discard handler.
        default:
           HabboubDeviceChannel.runMicDiscard(channel, payload);
           break;
    }
  }
}
