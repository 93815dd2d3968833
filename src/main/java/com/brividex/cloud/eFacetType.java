/*
 * Names three facet kinds as singleton objects with codes 0, 1 and 2 assigned in declaration
 * order, so swigToEnum(1) resolves efHistogram through the direct index.
 */
package com.brividex.cloud;

public final class eFacetType {
  public final static eFacetType efRange = new eFacetType("efRange");
  public final static eFacetType efHistogram = new eFacetType("efHistogram");
  public final static eFacetType efTerm = new eFacetType("efTerm");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eFacetType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eFacetType.class + " with value " + swigValue);
  }

  /**
   * Takes the current shared counter as the code and advances it, so each new name-only constant
   * gets the next integer after the previous one.
   */
  private eFacetType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eFacetType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eFacetType(String swigName, eFacetType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The integer handed to and from native code; toString reports swigName instead.
   */
  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eFacetType[] swigValues = { efRange, efHistogram, efTerm };
}
