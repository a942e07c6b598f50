/*
 * Reads the category id, level count and title from the starting intent and shows one row per
 * level. It forwards the same category data, plus the tapped level number, to MainActivity.
 */
package com.brirofen.onlinequiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the levels 1..levels of one category; a level opens the quiz screen.
 */
public class LevelsActivity extends AppCompatActivity {

    int code, levels;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        Bundle bundle = getIntent().getExtras();
        // Without extras the fields stay 0 and null, so the loop below adds no rows.
        if (bundle != null) {
            code = bundle.getInt("id");
            levels = bundle.getInt("levels");
            title = bundle.getString("title");
        }

        ArrayList<String> names = new ArrayList<>();
        // Levels are numbered from 1. For levels = 3 the rows are the level string followed by "
        // 1", " 2" and " 3".
        for (int i = 1; i <= levels; i++)
            names.add(getString(R.string.level) + " " + i);
        ListView levelsList = findViewById(R.id.list);
        levelsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        levelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LevelsActivity.this, MainActivity.class);
                intent.putExtra("category", code);
                // The position is 0-based, so the first row sends level 1. "levels" and "title"
                // travel along so MainActivity can send the same data back when it reopens this
                // screen.
                intent.putExtra("level", position + 1);
                intent.putExtra("title", title);
                intent.putExtra("levels", levels);
                startActivity(intent);
            }
        });
    }
}
