/*
 * Gives five result states fixed integer codes from declaration order, ersCancelled 0 through
 * ersPractice 4, and converts between those codes and the shared objects.
 */
package com.brividex.cloud;

public final class eResultStatus {
  public final static eResultStatus ersCancelled = new eResultStatus("ersCancelled");
  public final static eResultStatus ersPreliminary = new eResultStatus("ersPreliminary");
  public final static eResultStatus ersUnofficial = new eResultStatus("ersUnofficial");
  public final static eResultStatus ersOfficial = new eResultStatus("ersOfficial");
  public final static eResultStatus ersPractice = new eResultStatus("ersPractice");

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the constant's name, such as "ersOfficial", rather than its code, so logs show the
   * name while native calls need swigValue().
   */
  public String toString() {
    return swigName;
  }

  public static eResultStatus swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eResultStatus.class + " with value " + swigValue);
  }

  private eResultStatus(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Sets this code directly and moves the counter past it, so a code of 10 here would make the
   * next name-only constant 11.
   */
  private eResultStatus(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eResultStatus(String swigName, eResultStatus swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eResultStatus[] swigValues = { ersCancelled, ersPreliminary, ersUnofficial, ersOfficial, ersPractice };
}
