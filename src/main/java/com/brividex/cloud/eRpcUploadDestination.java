/*
 * Maps four upload-destination codes from cloudJNI onto singleton constants, so callers compare by
 * reference. Callers convert with swigValue() and swigToEnum(), and toString returns the
 * constant's own name.
 */
package com.brividex.cloud;

public final class eRpcUploadDestination {
  public final static eRpcUploadDestination erud_SEEYOUCLOUD = new eRpcUploadDestination("erud_SEEYOUCLOUD", cloudJNI.erud_SEEYOUCLOUD_get());
  public final static eRpcUploadDestination erud_OLC = new eRpcUploadDestination("erud_OLC", cloudJNI.erud_OLC_get());
  public final static eRpcUploadDestination erud_SOARINGSPOT = new eRpcUploadDestination("erud_SOARINGSPOT", cloudJNI.erud_SOARINGSPOT_get());
  public final static eRpcUploadDestination erud_UNKNOWN = new eRpcUploadDestination("erud_UNKNOWN", cloudJNI.erud_UNKNOWN_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The index shortcut works only when a code equals its position in swigValues, such as code 2 at
   * index 2. Otherwise the loop finds the code, and if nothing matches the method throws.
   */
  public static eRpcUploadDestination swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eRpcUploadDestination.class + " with value " + swigValue);
  }

  private eRpcUploadDestination(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Stores value+1 in swigNext for any later name-only constant. The swigNext field initializer
   * runs after all constants exist and sets it back to 0.
   */
  private eRpcUploadDestination(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eRpcUploadDestination(String swigName, eRpcUploadDestination swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static eRpcUploadDestination[] swigValues = { erud_SEEYOUCLOUD, erud_OLC, erud_SOARINGSPOT, erud_UNKNOWN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
