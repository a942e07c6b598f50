/*
 * Robolectric tests that launch LeaderBoardActivity against the local server held in the inherited
 * server field. They check the podium, the ranked list, the thirty-entry limit, the empty and
 * offline cases, and the back button. Data arrives asynchronously, so the tests poll with waitFor
 * until the adapter or a toast appears. servePlayers swaps the server for one that reads a
 * generated data file.
 */
package com.brirofen.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The leaderboard from the quiz server's totals. */
public class LeaderBoardActivityTest extends QuizTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Serves a data file with the given number of players instead of the usual one. */
    void servePlayers(int count) throws IOException {
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= count; i++)
            data.append("player\tP").append(i).append("\tp").append(i).append("@example.com\t").append(i).append('\n');
        // TemporaryFolder deletes the file after each test.
        Path file = folder.newFile().toPath();
        Files.write(file, data.toString().getBytes());
        // The running server is stopped and the field replaced, so the activity built afterwards
        // reads the new file.
        server.stop(0);
        server = startServer(file);
    }

    static String text(LeaderBoardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void podiumShowsTheTopThreeAndTheListRanksFromFour() {
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The podium texts are checked as soon as the adapter appears. The test therefore expects
        // both to be filled in the same main-thread step.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Alice", text(activity, R.id.first_name));
        assertEquals("12", text(activity, R.id.first_score));
        assertEquals("Bruno", text(activity, R.id.second_name));
        assertEquals("Chen", text(activity, R.id.third_name));
        assertEquals("7", text(activity, R.id.third_score));

        // Idling the main looper lets RecyclerView lay out its children before getChildAt. The
        // child at index 3 is expected to show rank "4." and Dana.
        shadowOf(Looper.getMainLooper()).idle();
        TextView rank = list.getChildAt(3).findViewById(R.id.user_rank);
        assertEquals("4.", rank.getText().toString());
        assertEquals("Dana", ((TextView) list.getChildAt(3).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void moreThanThirtyPlayersLeaveThirty() throws IOException {
        servePlayers(31);
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // With 31 players the adapter is expected to hold 30 items. The podium still shows P31,
        // which has the highest total, 31.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("P31", text(activity, R.id.first_name));
    }

    @Test
    public void noPlayersShowTheNoWinnerToast() throws IOException {
        servePlayers(0);
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        // The toast follows the asynchronous reply, so the test polls for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.nowinner), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsCheckInternetAndSendsNothing() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the activity see no connection. The toast is expected
        // during setup itself, with no waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        assertEquals(activity.getString(R.string.checkInternet), ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request that was sent time to come back and post to the main
        // thread. A null adapter afterwards shows that nothing was loaded.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) activity.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void backOpensTheCategories() {
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        activity.findViewById(R.id.backButton).performClick();
        Intent categories = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), categories.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the categories screen starts a fresh
        // task in place of the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, categories.getFlags());
    }
}
