/*
 * Represents seven contestant states as singleton objects that the name-only constructor numbers
 * in declaration order, starting at zero. Java code uses the objects, while native calls exchange
 * the integer through swigValue() and swigToEnum.
 */
package com.brividex.cloud;

public final class eContestantStatus {
  public final static eContestantStatus ecsPending = new eContestantStatus("ecsPending");
  public final static eContestantStatus ecsPreliminary = new eContestantStatus("ecsPreliminary");
  public final static eContestantStatus ecsWaitingForPayment = new eContestantStatus("ecsWaitingForPayment");
  public final static eContestantStatus ecsReserve = new eContestantStatus("ecsReserve");
  public final static eContestantStatus ecsCancelled = new eContestantStatus("ecsCancelled");
  public final static eContestantStatus ecsRejected = new eContestantStatus("ecsRejected");
  public final static eContestantStatus ecsConfirmed = new eContestantStatus("ecsConfirmed");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Because the codes here equal the array positions, any code from 0 to 6 is served by the index
   * check; for example, 6 returns ecsConfirmed, and 7 falls through the scan to the exception.
   */
  public static eContestantStatus swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + eContestantStatus.class + " with value " + swigValue);
  }

  private eContestantStatus(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private eContestantStatus(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private eContestantStatus(String swigName, eContestantStatus swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * The constants above are built before this initialiser runs, counting up from the field's
   * default of 0; this line then resets the counter to 0 without changing their codes.
   */
  private static int swigNext = 0;
  private static eContestantStatus[] swigValues = { ecsPending, ecsPreliminary, ecsWaitingForPayment, ecsReserve, ecsCancelled, ecsRejected, ecsConfirmed };
}
