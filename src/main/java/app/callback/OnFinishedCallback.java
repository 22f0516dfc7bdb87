/*
 * Callback contract with one no-argument, no-result method for signalling completion.
 */
package app.callback;

public interface OnFinishedCallback {
  public void onFinished();
}
