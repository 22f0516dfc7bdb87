/*
 * Stores user profile data and app flags as key-value pairs in the private
 * selfie_expert_preference file, through setters and getters that share one preferences instance
 * and one editor. Each setter writes a single key and commits at once, so the value is on disk
 * when the call returns and no separate flush is needed. Getters read directly with fixed
 * fallbacks: false for most flags, true for notifications, an empty string for most text, and the
 * literal text null for the winner picture.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSession {

  private SharedPreferences prefs;
  private Editor editor;
  /**
   * This field is the file access mode. It is separate from the string stored under the mode key
   * by setMode.
   */
  private int mode = Activity.MODE_PRIVATE;

  // Constructor
  public UserSession(Context context) {
    prefs = context.getSharedPreferences("selfie_expert_preference", mode);
    editor = prefs.edit();
  }

  /**
   * The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
   */
  public void setCheckFeedback(Boolean checkFeedback) {
    editor.putBoolean("check_feedback", checkFeedback);
    editor.commit();
  }

  public void setMode(String mode) {
    editor.putString("mode", mode);
    editor.commit();
  }

  public void setLoginStatus(boolean status) {
    editor.putBoolean("login_status", status);
    editor.commit();
  }

  public boolean isCheckFeedback() {
    return prefs.getBoolean("check_feedback", false);
  }

  /**
   * This also unboxes its Boolean argument, so null throws NullPointerException.
   */
  public void setCheckRemoveAds(Boolean checkRemoveAds) {
    editor.putBoolean("check_remove_ads", checkRemoveAds);
    editor.commit();
  }

  public void setProfilePictureUrl(String url) {
    editor.putString("profile_picture_url", url);
    editor.commit();
  }

  public void setNotification(boolean notification) {
    editor.putBoolean("notification", notification);
    editor.commit();
  }

  public boolean isCheckRemoveAds() {
    return prefs.getBoolean("check_remove_ads", false);
  }

  /**
   * Returns a boxed Boolean, unlike the primitive is-getters. It is never null, because getBoolean
   * yields a primitive.
   */
  public Boolean getLoginStatus() {
    return prefs.getBoolean("login_status", false);
  }

  public void setUserCity(String city) {
    editor.putString("user_city", city);
    editor.commit();
  }

  public void setUserFeedback(boolean isfeedback) {
    editor.putBoolean("user_feedback", isfeedback);
    editor.commit();
  }

  public String getMode() {
    return prefs.getString("mode", "");
  }

  public void setUserCountry(String country) {
    editor.putString("user_country", country);
    editor.commit();
  }

  public void setUserEmail(String email) {
    editor.putString("user_email", email);
    editor.commit();
  }

  public boolean isNotification() {
    // Defaults to true, so notifications count as on until they are set to false.
    return prefs.getBoolean("notification", true);
  }

  public String getProfilePictureUrl() {
    return prefs.getString("profile_picture_url", "");
  }

  public void setUserId(String id) {
    editor.putString("user_id", id);
    editor.commit();
  }

  public String getUserCity() {
    return prefs.getString("user_city", "");
  }

  public void setUserLoginId(String id) {
    editor.putString("user_login_id", id);
    editor.commit();
  }

  public String getUserCountry() {
    return prefs.getString("user_country", "");
  }

  public void setUserName(String name) {
    editor.putString("user_name", name);
    editor.commit();
  }

  public void setWinnerPictureUrl(String url) {
    editor.putString("winner_picture_url", url);
    editor.commit();
  }

  public boolean isUserFeedback() {
    return prefs.getBoolean("user_feedback", false);
  }

  public String getUserId() {
    return prefs.getString("user_id", "");
  }

  public String getUserLoginId() {
    return prefs.getString("user_login_id", "");
  }

  public String getUserName() {
    return prefs.getString("user_name", "");
  }

  public String getWinnerPictureUrl() {
    // The fallback is the four-letter text null, not a null reference, so a caller checking for an
    // empty string will not see this value as unset.
    return prefs.getString("winner_picture_url", "null");
  }
}
