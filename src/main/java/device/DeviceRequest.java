/*
 * A queued device-channel request: carries the MethodChannel.Result that the task answers.
 */
package device;

import io.flutter.plugin.common.MethodChannel;

public final class DeviceRequest {
  public final MethodChannel.Result result;

  public DeviceRequest(MethodChannel.Result result) {
    this.result = result;
  }
}
