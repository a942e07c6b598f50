/*
 * On creation, wires the leaderboard button and the list's row clicks, then fetches the category
 * array from URLs.URL_CATEGORIES with OkHttp. The reply is parsed on the main thread into the
 * shared categories field, and its titles fill the list. A tapped row's position indexes back into
 * that same array to build the extras for LevelsActivity. Network failures and bad JSON are only
 * logged, which leaves the list empty.
 */
package com.brirofen.onlinequiz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: lists the quiz server's categories. A category opens its levels; the
 * leaderboard button opens the leaderboard.
 */
public class CategoriesActivity extends AppCompatActivity {

    ListView categoriesList;
    /**
     * Holds the server's category objects in list order. Row N maps to element N because the
     * adapter's titles are built from this array in the same loop order. The whole array is
     * replaced when a reply is parsed.
     */
    JSONArray categories = new JSONArray();
    private OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        categoriesList = findViewById(R.id.list);

        findViewById(R.id.leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesActivity.this, LeaderBoardActivity.class));
            }
        });

        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position works as an index only because the titles were added in the array's
                // order.
                JSONObject category = categories.optJSONObject(position);
                Intent intent = new Intent(CategoriesActivity.this, LevelsActivity.class);
                // "id", "levels" and "title" are the keys LevelsActivity reads back. optInt gives
                // 0 for a missing key, so a category without "levels" opens a screen whose loop
                // from 1 to 0 adds no rows.
                intent.putExtra("id", category.optInt("id"));
                intent.putExtra("levels", category.optInt("levels"));
                intent.putExtra("title", category.optString("title"));
                startActivity(intent);
            }
        });

        // The client must exist before getAPIRequest runs, since that method uses it at once.
        client = new OkHttpClient();
        getAPIRequest(URLs.URL_CATEGORIES);
    }

    private void getAPIRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer YOUR_API_TOKEN")
                .build();

        // enqueue runs the call and both callbacks on OkHttp's thread. That is why each callback
        // switches to the main thread with runOnUiThread before it touches a view or the
        // categories field.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:", e.toString());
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
                            // The array is replaced on the main thread, the same thread the click
                            // handler reads it on, so it stays in step with the adapter set just
                            // below.
                            categories = new JSONArray(body);
                            ArrayList<String> titles = new ArrayList<>();
                            for (int i = 0; i < categories.length(); i++)
                                titles.add(categories.getJSONObject(i).getString("title"));
                            categoriesList.setAdapter(new ArrayAdapter<>(CategoriesActivity.this, android.R.layout.simple_list_item_1, titles));
                        } catch (JSONException e) {
                            Log.d("error>", e.toString());
                        }
                    }
                });
            }
        });
    }
}
