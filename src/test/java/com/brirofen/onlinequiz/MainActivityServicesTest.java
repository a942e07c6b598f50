/*
 * Robolectric tests for the quiz screen's banner, video reward, coin purchase, Ask AI sheet and
 * progress upload. They reuse MainActivityTest's helpers to open a question, click and read
 * dialogs. logInAlice stores a player so uploads happen, and serverPoints reads the points the
 * server holds for that email. openAskAI and send drive the bottom sheet. Server-side results are
 * checked by polling with waitFor.
 */
package com.brirofen.onlinequiz;

import static com.brirofen.onlinequiz.MainActivityTest.click;
import static com.brirofen.onlinequiz.MainActivityTest.clickInDialog;
import static com.brirofen.onlinequiz.MainActivityTest.dialogText;
import static com.brirofen.onlinequiz.MainActivityTest.open;
import static com.brirofen.onlinequiz.MainActivityTest.tapLetters;
import static com.brirofen.onlinequiz.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Ads, buying coins, Ask AI and the progress upload, through the stand-ins and the quiz server replacement. */
@Config(qualifiers = "w360dp-h900dp")
public class MainActivityServicesTest extends QuizTestBase {

    /**
     * Writes the account straight into preferences with an empty image string. isLoggedIn is then
     * true without a sign-up request.
     */
    static void logInAlice() {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(new User(1, "Alice", "alice@example.com", ""));
    }

    static int serverPoints() {
        try {
            // Any failure, whether network or JSON, is wrapped in AssertionError. That lets this
            // method be called inside a waitFor lambda, which cannot throw checked exceptions.
            return new JSONObject(serverPost(URLs.URL_RETRIEVE_POINTS, "email", "alice@example.com")).getInt("points");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MainActivity.BottomSheetFragment openAskAI(MainActivity activity) {
        click(activity, R.id.askAI);
        // Assumes the sheet is the only fragment, at index 0, once the click has been idled.
        return (MainActivity.BottomSheetFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    static void send(MainActivity.BottomSheetFragment sheet) {
        // The send action is the TextInputLayout's end icon, found by Material's
        // text_input_end_icon id.
        click(sheet.inputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon));
    }

    @Test
    public void bannerShowsUnlessPurchased() {
        assertEquals(View.VISIBLE, open(1, 0, 0, 0).findViewById(R.id.adView).getVisibility());
        // commit() writes synchronously, so the second open already reads "purchased" and hides
        // the banner.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("purchased", "yes").commit();
        assertEquals(View.GONE, open(1, 0, 0, 0).findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adsDialogAfterAdsCounterQuestionsPaysACoinForTheVideo() {
        // Opens the true/false question at index 2 with 0 coins. After the first continue, the
        // next dialog's title is expected to mention 75%.
        MainActivity activity = open(1, 2, 0, 0);
        click(activity, R.id.true_option);
        click(activity, R.id.done);
        clickInDialog(R.id.continue_button);
        assertTrue(dialogText(R.id.rest_title).contains("75%"));

        // The player logs in only between the two continues, so the coin from the video is
        // uploaded. Coins go from 0 to 1, and the server is polled until it also reports 1.
        logInAlice();
        clickInDialog(R.id.continue_button);
        assertEquals("1", text(activity, R.id.coins));
        assertEquals(activity.getString(R.string.oneCoin), ShadowToast.getTextOfLatestToast());
        waitFor(() -> serverPoints() == 1);
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestMakesTheFlowDeliverAPurchase() {
        logInAlice();
        MainActivity activity = open(1, 0, 0, 0);
        // Reveal with 0 coins opens a dialog with a pay button. The first pay leaves the coins at
        // 0 because no purchase is delivered.
        click(activity, R.id.reveal);
        clickInDialog(R.id.pay);
        assertEquals("0", text(activity, R.id.coins));

        // After deliverNextPurchase, skip with 0 coins opens the pay dialog again. Paying this
        // time gives 50 coins, which are uploaded and logged as consumed under the "Billing" tag.
        BillingClient.deliverNextPurchase();
        click(activity, R.id.skip);
        clickInDialog(R.id.pay);
        assertEquals("50", text(activity, R.id.coins));
        waitFor(() -> serverPoints() == 50);
        assertTrue(ShadowLog.getLogsForTag("Billing").stream().anyMatch(log -> log.msg.equals("Purchase consumed successfully.")));
    }

    @Test
    public void askAIShowsTheModelsReplyForItsCoins() {
        // Opens with 4 coins. The sheet is prefilled with the question, the reply echoes it
        // followed by ", brief answer", and the coins fall from 4 to 0.
        MainActivity activity = open(1, 0, 4, 0);
        MainActivity.BottomSheetFragment sheet = openAskAI(activity);
        assertEquals("Capital of France?", sheet.editTextQuestion.getText().toString());
        send(sheet);
        assertEquals(View.VISIBLE, sheet.aiLayout.getVisibility());
        assertTrue(sheet.aiTextView.getText().toString().contains("Capital of France?, brief answer"));
        assertEquals("0", text(activity, R.id.coins));
    }

    @Test
    public void askAIRefusesAnEmptyQuestionAndNeedsItsCoins() {
        MainActivity activity = open(1, 0, 4, 0);
        MainActivity.BottomSheetFragment sheet = openAskAI(activity);
        // An empty question is refused with the check-inputs toast. The answer area stays hidden
        // and the 4 coins are untouched.
        sheet.editTextQuestion.setText("");
        send(sheet);
        assertEquals(activity.getString(R.string.checkInputs), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sheet.aiLayout.getVisibility());
        assertEquals("4", text(activity, R.id.coins));

        sheet.dismiss();
        // With 3 coins, one fewer than the ask above took, the Ask AI button opens the warning
        // dialog instead of the sheet.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("points", 3).commit();
        click(activity, R.id.askAI);
        assertTrue(dialogText(R.id.text).startsWith(activity.getString(R.string.ai_point_warning)));
    }

    @Test
    public void answerUploadsTheProgressOfAPlayerWhoSignedUp() throws IOException {
        // Signs up through the registration screen against the local server, then waits until the
        // stored user makes isLoggedIn true.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        RegistrationActivityTest.signUp(registration, "erin", "erin@example.com", "secret");
        waitFor(SharedPrefManager.getInstance(registration)::isLoggedIn);

        MainActivity activity = open(1, 0, 0, 0);
        tapLetters(activity, "PARIS");
        click(activity, R.id.done);
        waitFor(() -> {
            try {
                // One right answer is expected to put erin on the leaderboard with total 1 and an
                // empty image.
                return serverPost(URLs.URL_LEADERBOARD).contains("{\"username\":\"erin\",\"image\":\"\",\"total\":1}");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        String scores = serverPost(URLs.URL_RETRIEVE_SCORES, "email", "erin@example.com");
        // Level total and current question come back as the strings "1". The scores text is passed
        // as the failure message so a mismatch shows what the server returned.
        assertTrue(scores, scores.contains("\"levelTotal\":\"1\"") && scores.contains("\"levelCurrentQuestion\":\"1\""));
        waitFor(() -> ShadowLog.getLogsForTag("Full Response:").size() == 3);
    }

    @Test
    public void answerUploadsNothingForAPlayerWhoIsNotLoggedIn() throws InterruptedException {
        MainActivity activity = open(1, 0, 0, 0);
        tapLetters(activity, "PARIS");
        click(activity, R.id.done);
        // The sleep and idle let any request complete. An empty "Full Response:" log then shows
        // that nothing was sent for a player who is not logged in.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Full Response:").isEmpty());
    }
}
