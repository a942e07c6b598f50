/*
 * The register button trims and checks three fields, then registerUser posts them as a form to
 * URLs.URL_REGISTER. The JSON reply is handled on the main thread. A true "error" flag shows the
 * server's message; otherwise the "user" object is stored through SharedPrefManager.userLogin and
 * the categories screen replaces this one. A network failure shows the check-internet toast, while
 * malformed JSON is only logged and the user sees nothing.
 */
package com.brirofen.onlinequiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the player up on the quiz server, stores the returned user and opens the categories.
 */
public class RegistrationActivity extends AppCompatActivity {

    EditText editTextUsername, editTextEmail, editTextPassword;
    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        editTextUsername = findViewById(R.id.username);
        editTextEmail = findViewById(R.id.email);
        editTextPassword = findViewById(R.id.password);
        client = new OkHttpClient();

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a field of only spaces count as empty. The password is
                // trimmed too, so "  pw " is sent as "pw".
                String username = editTextUsername.getText().toString().trim();
                String email = editTextEmail.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                // If any one field is empty, a toast is shown and no request is made.
                if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RegistrationActivity.this, getString(R.string.checkInputs), Toast.LENGTH_SHORT).show();
                    return;
                }
                registerUser(username, email, password);
            }
        });
    }

    private void registerUser(String username, String email, String password) {
        // FormBody URL-encodes the values, so characters such as & or = in a field arrive intact.
        RequestBody formBody = new FormBody.Builder()
                .add("username", username)
                .add("email", email)
                .add("password", password)
                .build();
        Request request = new Request.Builder()
                .url(URLs.URL_REGISTER)
                .post(formBody)
                .build();

        // Both callbacks run on OkHttp's thread, so toasts and activity changes are made only
        // inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegistrationActivity.this, getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                // The body is read here, on OkHttp's thread: the main thread may not use the network.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(body);
                            // getBoolean throws JSONException when "error" is missing. The reply
                            // then falls through to the log below, so every reply needs that flag.
                            if (obj.getBoolean("error")) {
                                Toast.makeText(RegistrationActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject userJson = obj.getJSONObject("user");
                            // If any of the four keys is missing, the reply throws before
                            // userLogin is called, so nothing is stored. userLogin uses apply(),
                            // which updates the in-memory preferences at once, so isLoggedIn on
                            // the next screen already sees the email.
                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(new User(
                                    userJson.getInt("id"),
                                    userJson.getString("username"),
                                    userJson.getString("email"),
                                    userJson.getString("image")
                            ));
                            startActivity(new Intent(RegistrationActivity.this, CategoriesActivity.class));
                            // finish() removes registration from the back stack, so pressing Back
                            // on the categories screen does not return here.
                            finish();
                        } catch (JSONException e) {
                            Log.d("error>", e.toString());
                        }
                    }
                });
            }
        });
    }
}
