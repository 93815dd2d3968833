/*
 * Wraps nine device type codes read from cloudJNI, from eot_UNKNOWN through eot_LAST, as singleton
 * objects holding a name and the native integer. The native getters set these codes at class
 * initialisation, so swigToEnum relies on the direct index only when a code happens to equal its
 * array position, and scans otherwise.
 */
package com.brividex.cloud;

public final class eOudieType {
  public final static eOudieType eot_UNKNOWN = new eOudieType("eot_UNKNOWN", cloudJNI.eot_UNKNOWN_get());
  public final static eOudieType eot_OUDIE_1 = new eOudieType("eot_OUDIE_1", cloudJNI.eot_OUDIE_1_get());
  public final static eOudieType eot_OUDIE_2 = new eOudieType("eot_OUDIE_2", cloudJNI.eot_OUDIE_2_get());
  public final static eOudieType eot_OUDIE_3 = new eOudieType("eot_OUDIE_3", cloudJNI.eot_OUDIE_3_get());
  public final static eOudieType eot_OUDIE_IGC = new eOudieType("eot_OUDIE_IGC", cloudJNI.eot_OUDIE_IGC_get());
  public final static eOudieType eot_OUDIE_DROPLET = new eOudieType("eot_OUDIE_DROPLET", cloudJNI.eot_OUDIE_DROPLET_get());
  public final static eOudieType eot_OUDIE_4_BASIC = new eOudieType("eot_OUDIE_4_BASIC", cloudJNI.eot_OUDIE_4_BASIC_get());
  public final static eOudieType eot_OUDIE_4 = new eOudieType("eot_OUDIE_4", cloudJNI.eot_OUDIE_4_get());
  public final static eOudieType eot_LAST = new eOudieType("eot_LAST", cloudJNI.eot_LAST_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static eOudieType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eOudieType.class + " with value " + swigValue);
  }

  private eOudieType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Takes the code as given and sets swigNext to one past it, so a following name-only constant
   * would continue the numbering from there.
   */
  private eOudieType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eOudieType(String swigName, eOudieType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  /**
   * Lookups scan in this order, so the first matching constant wins when none sits at its own
   * index.
   */
  private static eOudieType[] swigValues = { eot_UNKNOWN, eot_OUDIE_1, eot_OUDIE_2, eot_OUDIE_3, eot_OUDIE_IGC, eot_OUDIE_DROPLET, eot_OUDIE_4_BASIC, eot_OUDIE_4, eot_LAST };
}
