/*
 * Defines a fixed set of three RPC parameter kinds as singleton constants. Their integer codes are
 * read from cloudJNI when the class initializes. swigValue() gives a constant's code, and
 * swigToEnum maps a code back to its constant.
 */
package com.brividex.cloud;

public final class eRpcParameterType {
  public final static eRpcParameterType erpt_STRING = new eRpcParameterType("erpt_STRING", cloudJNI.erpt_STRING_get());
  public final static eRpcParameterType erpt_INT = new eRpcParameterType("erpt_INT", cloudJNI.erpt_INT_get());
  public final static eRpcParameterType erpt_UNKNOWN = new eRpcParameterType("erpt_UNKNOWN", cloudJNI.erpt_UNKNOWN_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * First tries the code as an array index, then scans every constant. An unknown code, including
   * a negative one, throws IllegalArgumentException instead of returning null.
   */
  public static eRpcParameterType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eRpcParameterType.class + " with value " + swigValue);
  }

  private eRpcParameterType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eRpcParameterType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eRpcParameterType(String swigName, eRpcParameterType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * This must stay below the constants, because static fields initialize in textual order;
   * declared any earlier, the array would capture nulls.
   */
  private static eRpcParameterType[] swigValues = { erpt_STRING, erpt_INT, erpt_UNKNOWN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
