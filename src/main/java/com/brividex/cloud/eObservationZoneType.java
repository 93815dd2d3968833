/*
 * Turns six observation zone kinds into singleton objects numbered 0 to 5 in declaration order,
 * from eoztUnknown to eoztSymmetric. Java callers hold these objects; native calls receive
 * swigValue(), and results come back through swigToEnum.
 */
package com.brividex.cloud;

public final class eObservationZoneType {
  public final static eObservationZoneType eoztUnknown = new eObservationZoneType("eoztUnknown");
  public final static eObservationZoneType eoztStart = new eObservationZoneType("eoztStart");
  public final static eObservationZoneType eoztNext = new eObservationZoneType("eoztNext");
  public final static eObservationZoneType eoztPrevious = new eObservationZoneType("eoztPrevious");
  public final static eObservationZoneType eoztFixed = new eObservationZoneType("eoztFixed");
  public final static eObservationZoneType eoztSymmetric = new eObservationZoneType("eoztSymmetric");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The first test guards the array access: without the bounds check, a code such as 6 or -1 would
   * raise an index exception instead of reaching the scan and the descriptive
   * IllegalArgumentException.
   */
  public static eObservationZoneType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eObservationZoneType.class + " with value " + swigValue);
  }

  private eObservationZoneType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eObservationZoneType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eObservationZoneType(String swigName, eObservationZoneType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  /**
   * Array order must match the codes for the direct index to hit; eoztFixed, code 4, sits at index
   * 4.
   */
  private static eObservationZoneType[] swigValues = { eoztUnknown, eoztStart, eoztNext, eoztPrevious, eoztFixed, eoztSymmetric };
}
