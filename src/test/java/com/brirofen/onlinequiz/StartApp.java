package com.brirofen.onlinequiz;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric, Android's stand-in host here: serves the quiz server
 * replacement, opens the launcher and prints what it shows. Left out of the test run; the
 * README's start command runs it.
 */
public class StartApp extends QuizTestBase {

    /**
     * Run as a test so the base class starts the server and registers the sounds first.
     */
    @Test
    public void start() {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list gets its adapter only once the categories arrive from the server.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter categories = list.getAdapter();
        System.out.println(activity.getString(R.string.app_name) + " - categories:");
        for (int i = 0; i < categories.getCount(); i++)
            System.out.println("  " + categories.getItem(i));
        System.out.println("[" + activity.getString(R.string.leaderboard) + "]");
    }
}
