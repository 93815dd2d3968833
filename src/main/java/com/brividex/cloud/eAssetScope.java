/*
 * Maps the two asset scope codes that cloudJNI reports to singleton objects carrying a name and
 * that code, so Java code compares references while native calls get the integer back from
 * swigValue().
 */
package com.brividex.cloud;

public final class eAssetScope {
  public final static eAssetScope atPrivate = new eAssetScope("atPrivate", cloudJNI.atPrivate_get());
  public final static eAssetScope atPublic = new eAssetScope("atPublic", cloudJNI.atPublic_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eAssetScope swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eAssetScope.class + " with value " + swigValue);
  }

  private eAssetScope(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eAssetScope(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Leaves the counter one past this code, so a later name-only constant would take the next
    // integer.
    swigNext = swigValue+1;
  }

  private eAssetScope(String swigName, eAssetScope swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  /**
   * Must stay after the constants, because static fields initialise in textual order and an
   * earlier array would hold nulls.
   */
  private static eAssetScope[] swigValues = { atPrivate, atPublic };
}
