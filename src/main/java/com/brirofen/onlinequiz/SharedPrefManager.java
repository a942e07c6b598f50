package com.brirofen.onlinequiz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-up player in the app's preferences. A player counts as logged in once an
 * email is stored; getUser() still answers a User when nobody is, with null fields.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "onlinequizuser";
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        // Keeps the application context rather than the caller's, so a kept manager does not hold
        // on to an activity.
        mCtx = context.getApplicationContext();
    }

    public static SharedPrefManager getInstance(Context context) {
        // A new manager per call; every manager reads and writes the same preferences file.
        return new SharedPrefManager(context);
    }

    public void userLogin(User user) {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("id", user.getId());
        editor.putString("username", user.getUsername());
        editor.putString("email", user.getEmail());
        editor.putString("image", user.getImageURL());
        // apply writes to disk in the background, but the values can be read at once in this
        // process.
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Only the email counts, so a stored user whose email is null reads as logged out.
        return getUser().getEmail() != null;
    }

    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return new User(
                sharedPreferences.getInt("id", -1),
                sharedPreferences.getString("username", null),
                sharedPreferences.getString("email", null),
                sharedPreferences.getString("image", null)
        );
    }
}
