/*
 * Enumerates ten task shapes whose codes are assigned in Java rather than read from cloudJNI.
 * Their order in this file fixes each constant's code, and swigToEnum reverses swigValue().
 */
package com.brividex.cloud;

public final class eTaskType {
  /**
   * Each name-only constructor takes swigNext, still at its default 0 when initialization starts,
   * and then increments it. So ettUnknown is 0, ettStraightDistance is 1 and ettUnknownTriangle is
   * 9, and inserting a constant shifts every later code.
   */
  public final static eTaskType ettUnknown = new eTaskType("ettUnknown");
  public final static eTaskType ettStraightDistance = new eTaskType("ettStraightDistance");
  public final static eTaskType ettBrokenLeg = new eTaskType("ettBrokenLeg");
  public final static eTaskType ettOutAndReturn = new eTaskType("ettOutAndReturn");
  public final static eTaskType ettPolygon = new eTaskType("ettPolygon");
  public final static eTaskType ettAssignedArea = new eTaskType("ettAssignedArea");
  public final static eTaskType ettRandomOrder = new eTaskType("ettRandomOrder");
  public final static eTaskType ettTriangle = new eTaskType("ettTriangle");
  public final static eTaskType ettFaiTriangle = new eTaskType("ettFaiTriangle");
  public final static eTaskType ettUnknownTriangle = new eTaskType("ettUnknownTriangle");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eTaskType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eTaskType.class + " with value " + swigValue);
  }

  private eTaskType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eTaskType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eTaskType(String swigName, eTaskType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Listed in the same order as the codes, so code n sits at index n and swigToEnum never needs
   * its loop for codes 0 to 9.
   */
  private static eTaskType[] swigValues = { ettUnknown, ettStraightDistance, ettBrokenLeg, ettOutAndReturn, ettPolygon, ettAssignedArea, ettRandomOrder, ettTriangle, ettFaiTriangle, ettUnknownTriangle };
  /**
   * Runs after all constants exist, so it resets the counter without changing any code already
   * assigned.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
