/*
 * Wraps five SQLite error codes, elNone through elMissing, as singleton constants whose values
 * come from cloudJNI. A code converts to a constant with swigToEnum and back with swigValue(), and
 * a code with no constant throws.
 */
package com.brividex.cloud;

public final class eSQLiteErrors {
  public final static eSQLiteErrors elNone = new eSQLiteErrors("elNone", cloudJNI.elNone_get());
  public final static eSQLiteErrors elExe = new eSQLiteErrors("elExe", cloudJNI.elExe_get());
  public final static eSQLiteErrors elNaming = new eSQLiteErrors("elNaming", cloudJNI.elNaming_get());
  public final static eSQLiteErrors elTyping = new eSQLiteErrors("elTyping", cloudJNI.elTyping_get());
  public final static eSQLiteErrors elMissing = new eSQLiteErrors("elMissing", cloudJNI.elMissing_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * If the native codes are 0 to 4 in declaration order, every lookup hits the index shortcut; any
   * other layout falls through to the linear scan.
   */
  public static eSQLiteErrors swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eSQLiteErrors.class + " with value " + swigValue);
  }

  private eSQLiteErrors(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eSQLiteErrors(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Aliases an existing constant: the new instance shares its code, so the scan in swigToEnum
   * would return whichever of the two appears first in swigValues.
   */
  private eSQLiteErrors(String swigName, eSQLiteErrors swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static eSQLiteErrors[] swigValues = { elNone, elExe, elNaming, elTyping, elMissing };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
