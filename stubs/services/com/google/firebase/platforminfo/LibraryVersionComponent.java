/*
 * Stand-in for Firebase's LibraryVersionComponent: only its VersionExtractor, which reads a
 * version string from a context object.
 */
package com.google.firebase.platforminfo;

public final class LibraryVersionComponent {
  private LibraryVersionComponent() {}

  public interface VersionExtractor {
    String extract(Object context);
  }
}
