/*
 * Reads a name and an e-mail address, checks that both are non-blank, and POSTs a registerUser
 * request with them and the mode string of the tapped button. On a reply with a User object, every
 * field is copied into UserSession and the login flag is set last. goOn then picks the next screen
 * from flags in the starting intent and passes that intent's extras along. Any failure, network or
 * missing key, only shows a toast and leaves the screen open.
 */
package com.quanelio.selfieexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;

/**
 * Signs the user in with a name and an e-mail address under login type "0" (Facebook) or "1"
 * (Google): the backend registers the user and its reply fills the session. Then it goes on to
 * the upload or contest screen that sent the user here, or back.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameField, emailField;
    private UserSession userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.sign_in));
        userSession = new UserSession(this);
        new AnalyticsTracker(this).trackScreen(this, "Login_Screen");
        nameField = findViewById(R.id.name_field);
        emailField = findViewById(R.id.email_field);
        findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn("0");
            }
        });
        findViewById(R.id.google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn("1");
            }
        });
    }

    private void signIn(String mode) {
        // Trimming first means a field holding only spaces counts as empty and sends no request.
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        if (name.isEmpty() || email.isEmpty()) {
            Toast.makeText(this, "Please enter your name and e-mail address", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "registerUser");
        params.put("name", name);
        params.put("email", email);
        params.put("mode", mode);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.server_url),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key throws partway through. If "city" is missing, the id, login
                    // id, name, e-mail address and mode have already been set, but the login flag
                    // has not.
                    JSONObject user = response.getJSONObject("User");
                    userSession.setUserId(user.getString("user_id"));
                    userSession.setUserLoginId(user.getString("user_login_id"));
                    userSession.setUserName(user.getString("name"));
                    userSession.setUserEmail(user.getString("email"));
                    userSession.setMode(user.getString("mode"));
                    userSession.setUserCity(user.getString("city"));
                    userSession.setUserCountry(user.getString("country"));
                    userSession.setProfilePictureUrl(user.getString("profile_picture_url"));
                    // This reply sets the flag only after every field above was read without an
                    // exception.
                    userSession.setLoginStatus(true);
                    goOn();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        });
        GlobalApplication.getInstance().getRequestQueue().add(request);
    }

    private void goOn() {
        Class<?> next = null;
        // "image_upload" is checked first, so an intent carrying both flags opens the upload
        // screen.
        if (getIntent().getBooleanExtra("image_upload", false)) {
            next = UploadSelfieActivity.class;
        } else if (getIntent().getBooleanExtra("contest", false)) {
            next = ContestActivity.class;
        }
        if (next != null) {
            // Every extra of the starting intent, the flags included, is copied to the next
            // screen.
            startActivity(new Intent(this, next).putExtras(getIntent()));
        }
        // Finishing in every case keeps the sign-in screen off the back stack; with no flag set,
        // the user returns to whichever screen opened it.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen without signing in.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
