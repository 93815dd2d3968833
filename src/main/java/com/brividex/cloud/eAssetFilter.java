/*
 * Wraps the native integer codes for three asset filter options as fixed singleton objects, each
 * pairing a display name with a code read from cloudJNI during class initialisation. Callers pass
 * swigValue() to native code and turn codes coming back into objects with swigToEnum, which tries
 * a direct array index before a linear scan.
 */
package com.brividex.cloud;

public final class eAssetFilter {
  public final static eAssetFilter afFlights = new eAssetFilter("afFlights", cloudJNI.afFlights_get());
  public final static eAssetFilter afWaypoints = new eAssetFilter("afWaypoints", cloudJNI.afWaypoints_get());
  public final static eAssetFilter afAirspaces = new eAssetFilter("afAirspaces", cloudJNI.afAirspaces_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eAssetFilter swigToEnum(int swigValue) {
    // The direct index only hits when a constant's code equals its position in swigValues;
    // otherwise the scan below finds it, and a code that matches nothing throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eAssetFilter.class + " with value " + swigValue);
  }

  private eAssetFilter(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eAssetFilter(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eAssetFilter(String swigName, eAssetFilter swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eAssetFilter[] swigValues = { afFlights, afWaypoints, afAirspaces };
}
