/*
 * Represents the mail modes mailNoSSL, mailSSL and mailTLS as objects numbered 0, 1 and 2 in
 * declaration order, exchanged with native code by that number.
 */
package com.brividex.cloud;

public final class eMailSSL {
  public final static eMailSSL mailNoSSL = new eMailSSL("mailNoSSL");
  public final static eMailSSL mailSSL = new eMailSSL("mailSSL");
  public final static eMailSSL mailTLS = new eMailSSL("mailTLS");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Example: swigToEnum(2) returns mailTLS from the index check; swigToEnum(3) is out of range,
   * the loop finds no match, and an IllegalArgumentException naming the class and value is thrown.
   */
  public static eMailSSL swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eMailSSL.class + " with value " + swigValue);
  }

  private eMailSSL(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eMailSSL(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eMailSSL(String swigName, eMailSSL swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  private static int swigNext = 0;
  private static eMailSSL[] swigValues = { mailNoSSL, mailSSL, mailTLS };
}
