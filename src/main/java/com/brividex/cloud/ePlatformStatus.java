/*
 * Models three platform states, SC_DISABLED, SC_NEEDS_UPDATE and SC_ENABLED, as objects numbered
 * 0, 1 and 2 by declaration order, and converts them to and from those integers for native calls.
 */
package com.brividex.cloud;

public final class ePlatformStatus {
  public final static ePlatformStatus SC_DISABLED = new ePlatformStatus("SC_DISABLED");
  public final static ePlatformStatus SC_NEEDS_UPDATE = new ePlatformStatus("SC_NEEDS_UPDATE");
  public final static ePlatformStatus SC_ENABLED = new ePlatformStatus("SC_ENABLED");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * swigToEnum(1) returns SC_NEEDS_UPDATE straight from the array; since every code here lies in
   * 0..2, the scan only runs for values that end in IllegalArgumentException.
   */
  public static ePlatformStatus swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ePlatformStatus.class + " with value " + swigValue);
  }

  private ePlatformStatus(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private ePlatformStatus(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private ePlatformStatus(String swigName, ePlatformStatus swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * The constants above already counted up from the default zero; this field is reassigned after
   * them, so it does not affect their codes.
   */
  private static int swigNext = 0;
  private static ePlatformStatus[] swigValues = { SC_DISABLED, SC_NEEDS_UPDATE, SC_ENABLED };
}
