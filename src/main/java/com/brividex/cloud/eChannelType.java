/*
 * Holds four channel type constants whose integer codes come from cloudJNI when the class is first
 * initialised, so loading the class calls those native getters. swigToEnum turns a code back into
 * the matching constant, and swigValue() gives the code for native calls.
 */
package com.brividex.cloud;

public final class eChannelType {
  public final static eChannelType ctSubscribed = new eChannelType("ctSubscribed", cloudJNI.ctSubscribed_get());
  public final static eChannelType ctFeatured = new eChannelType("ctFeatured", cloudJNI.ctFeatured_get());
  public final static eChannelType ctChannel = new eChannelType("ctChannel", cloudJNI.ctChannel_get());
  public final static eChannelType ctAll = new eChannelType("ctAll", cloudJNI.ctAll_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Example: if ctFeatured's code were 1, position 1 matches and is returned at once; a code of -1
   * fails the range test, matches nothing in the scan and raises IllegalArgumentException.
   */
  public static eChannelType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eChannelType.class + " with value " + swigValue);
  }

  private eChannelType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eChannelType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eChannelType(String swigName, eChannelType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eChannelType[] swigValues = { ctSubscribed, ctFeatured, ctChannel, ctAll };
}
