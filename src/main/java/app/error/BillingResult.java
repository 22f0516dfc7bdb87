/*
 * Holds an error code and a message, both fixed at construction; callers read the message through
 * getMessage.
 */
package app.error;

/**
 * A billing error: its code and message.
 */
public class BillingResult {

  private final int errorCode;
  private final String message;

  public BillingResult(int errorCode, String message) {
    this.errorCode = errorCode;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
