/*
 * A two-valued enumeration, minimum or maximum, numbered by declaration order from 0 and mapped
 * back from a code by swigToEnum.
 */
package com.brividex.cloud;

public final class eUncompletedCalculation {
  /**
   * eucMinimum gets 0 and eucMaximum gets 1 from swigNext, so swapping these two lines swaps their
   * codes.
   */
  public final static eUncompletedCalculation eucMinimum = new eUncompletedCalculation("eucMinimum");
  public final static eUncompletedCalculation eucMaximum = new eUncompletedCalculation("eucMaximum");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * A code of 1 returns eucMaximum through the index check; 2 or -1 fails both paths and throws
   * IllegalArgumentException.
   */
  public static eUncompletedCalculation swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eUncompletedCalculation.class + " with value " + swigValue);
  }

  private eUncompletedCalculation(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eUncompletedCalculation(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eUncompletedCalculation(String swigName, eUncompletedCalculation swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The order must match codes 0 and 1 for the index shortcut, and the array must follow the
   * constants or it would capture nulls.
   */
  private static eUncompletedCalculation[] swigValues = { eucMinimum, eucMaximum };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
