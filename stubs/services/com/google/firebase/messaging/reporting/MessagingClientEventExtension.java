/*
 * Stand-in for Firebase Messaging's MessagingClientEventExtension: no protobuf; it serializes its
 * message id as UTF-8.
 */
package com.google.firebase.messaging.reporting;

import java.nio.charset.StandardCharsets;

public final class MessagingClientEventExtension {
  private final String messageId;

  public MessagingClientEventExtension(String messageId) {
    this.messageId = messageId;
  }

  public byte[] toByteArray() {
    return messageId.getBytes(StandardCharsets.UTF_8);
  }
}
