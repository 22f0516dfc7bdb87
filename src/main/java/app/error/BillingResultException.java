/*
 * Checked exception wrapping a BillingResult. All four constructors funnel into the last one,
 * which takes its message from that result and keeps the result for getError.
 */
package app.error;

public class BillingResultException extends Exception {

  BillingResult error;

  public BillingResultException(int errorCode, String message) {
    this(new BillingResult(errorCode, message));
  }

  public BillingResultException(int errorCode, String message, Exception e) {
    this(new BillingResult(errorCode, message), e);
  }

  public BillingResultException(BillingResult error) {
    // A null cause leaves the exception with no cause.
    this(error, null);
  }

  public BillingResultException(BillingResult error, Exception e) {
    // error must be non-null, because getMessage is called on it here.
    super(error.getMessage(), e);
    this.error = error;
  }

  public BillingResult getError() {
    return error;
  }
}
