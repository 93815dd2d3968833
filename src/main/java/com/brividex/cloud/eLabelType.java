/*
 * Defines three label kinds, each a single shared object whose code is fixed by declaration order:
 * eltLabel 0, eltChannel 1, eltFeaturedChannel 2. Every constructor is private, so no other
 * instances can exist and a reference comparison identifies a label type.
 */
package com.brividex.cloud;

public final class eLabelType {
  public final static eLabelType eltLabel = new eLabelType("eltLabel");
  public final static eLabelType eltChannel = new eLabelType("eltChannel");
  public final static eLabelType eltFeaturedChannel = new eLabelType("eltFeaturedChannel");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eLabelType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eLabelType.class + " with value " + swigValue);
  }

  private eLabelType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eLabelType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Builds an alias that copies another constant's code, so two names would share one integer;
   * swigToEnum would then return whichever one its lookup reaches first.
   */
  private eLabelType(String swigName, eLabelType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eLabelType[] swigValues = { eltLabel, eltChannel, eltFeaturedChannel };
}
