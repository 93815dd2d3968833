/*
 * Gives the two distance-calculation modes fixed integer codes from declaration order, 0 for
 * edcWaypoints and 1 for edcFixes, and converts between those objects and codes for native calls.
 */
package com.brividex.cloud;

public final class eDistanceCalculation {
  public final static eDistanceCalculation edcWaypoints = new eDistanceCalculation("edcWaypoints");
  public final static eDistanceCalculation edcFixes = new eDistanceCalculation("edcFixes");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * A code of 1 passes the bounds check and matches position 1, returning edcFixes; 2 or any
   * negative value ends in IllegalArgumentException.
   */
  public static eDistanceCalculation swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eDistanceCalculation.class + " with value " + swigValue);
  }

  private eDistanceCalculation(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eDistanceCalculation(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eDistanceCalculation(String swigName, eDistanceCalculation swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  /**
   * Listed in the same order as declared, which keeps each constant at the index equal to its
   * code.
   */
  private static eDistanceCalculation[] swigValues = { edcWaypoints, edcFixes };
}
