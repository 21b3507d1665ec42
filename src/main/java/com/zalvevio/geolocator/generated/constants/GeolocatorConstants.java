/*
 * Holds two fixed integer constants and no other code or state.
 */
package com.zalvevio.geolocator.generated.constants;

public final class GeolocatorConstants {

  public static final int FIRST_VALUE = -1524678471;
  public static final int SECOND_VALUE = -496774408;
}
