/*
 * Represents seven point kinds as singleton objects numbered in declaration order: eptNone 0,
 * eptStart 1, eptTakeoff 2, eptPoint 3, eptMarker 4, eptLanding 5, eptFinish 6. swigValue() yields
 * that number for native calls, and swigToEnum maps it back.
 */
package com.brividex.cloud;

public final class ePointType {
  public final static ePointType eptNone = new ePointType("eptNone");
  public final static ePointType eptStart = new ePointType("eptStart");
  public final static ePointType eptTakeoff = new ePointType("eptTakeoff");
  public final static ePointType eptPoint = new ePointType("eptPoint");
  public final static ePointType eptMarker = new ePointType("eptMarker");
  public final static ePointType eptLanding = new ePointType("eptLanding");
  public final static ePointType eptFinish = new ePointType("eptFinish");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * With codes matching positions, swigToEnum(5) returns eptLanding on the first test, and
   * anything outside 0..6 throws after an empty scan.
   */
  public static ePointType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ePointType.class + " with value " + swigValue);
  }

  private ePointType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private ePointType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private ePointType(String swigName, ePointType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  /**
   * Reordering this array would still give correct lookups through the scan, but would lose the
   * direct-index shortcut.
   */
  private static ePointType[] swigValues = { eptNone, eptStart, eptTakeoff, eptPoint, eptMarker, eptLanding, eptFinish };
}
