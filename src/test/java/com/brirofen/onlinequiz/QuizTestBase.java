package com.brirofen.onlinequiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import quizserver.QuizServer;

/**
 * Does the host's part for each test: serves the quiz server replacement with its data file on
 * the address that the "quiz.root" setting names, and tells the media player about the raw sounds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestBase {

    /**
     * Relative, so it resolves against the directory the tests run in.
     */
    static final Path DATA = Paths.get("stubs/server/quiz-data.tsv");
    HttpServer server;

    @Before
    public void startHost() throws IOException {
        server = startServer(DATA);
        registerSounds();
        // a new process starts with the quiz screen's static state unset
        MainActivity.isRunning = false;
        MainActivity.countDownTimer = null;
        MainActivity.lastMillisUntilFinished = 0;
        MainActivity.showed_ad_question = 0;
    }

    @After
    public void stopServer() {
        // A delay of 0 closes at once, freeing the port for the next test's server.
        server.stop(0);
    }

    static HttpServer startServer(Path data) throws IOException {
        // The URI must carry an explicit port; getPort gives -1 when it has none.
        return QuizServer.start(URI.create(System.getProperty("quiz.root")).getPort(), data);
    }

    static void registerSounds() {
        // ShadowMediaPlayer needs media info for each data source it is given; each sound lasts 50
        // ms with no preparation delay.
        for (int id : new int[]{R.raw.ads, R.raw.finish, R.raw.wrong, R.raw.correct, R.raw.tick, R.raw.timeout, R.raw.click})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brirofen.onlinequiz/" + id),
                    new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    /** Asks the quiz server directly, as the test's own client. */
    static String serverPost(String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // The form is name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < form.length; i += 2)
            body.add(form[i], form[i + 1]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return response.body().string();
        }
    }

    /** Lets the answers of the app's requests arrive on the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about 5 seconds, before failing.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The app's callbacks are posted to the main looper and run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
