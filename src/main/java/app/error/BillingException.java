/*
 * Checked exception that carries only a message string, handed to Exception.
 */
package app.error;

public class BillingException extends Exception {

  private static final long serialVersionUID = 1L;

  public BillingException(String string) {
    super(string);
  }
}
