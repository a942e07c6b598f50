/*
 * Robolectric tests of MainActivity, driven through the helpers at the top of the class. open
 * seeds the default preferences with coins, a start question and a level score, starts the
 * activity as LevelsActivity would, and waits until the counter shows that question. click
 * performs a click and drains the main looper, so the resulting views, dialogs and toasts exist
 * before the asserts. tapLetters, row, dialogWith and dialogText drive and read the letter grids
 * and the latest dialog, and MainActivityServicesTest reuses them too.
 */
package com.brirofen.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The quiz screen, on level 1 (word, choice, true/false, word with a space and a timer) and level 2 (timer). */
@Config(qualifiers = "w360dp-h900dp")
public class MainActivityTest extends QuizTestBase {

    /** Opens the quiz screen as LevelsActivity does, at a question index, with coins and a level score. */
    static MainActivity open(int level, int question, int points, int score) {
        // The keys embed category 1 and the level, so level 2 uses "currentLevelQuestion1_2" and
        // "total1_2", matching the "category" extra of 1 below. commit() writes before the
        // activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("points", points).putInt("currentLevelQuestion1_" + level, question)
                .putInt("total1_" + level, score).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("category", 1).putExtra("level", level).putExtra("title", "General").putExtra("levels", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The question index is 0-based and the counter 1-based, so question = 1 waits for "2/".
        waitFor(() -> text(activity, R.id.questionNumber).startsWith((question + 1) + "/"));
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        // Idling runs everything the click posted, so its effects can be checked right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        click(activity.findViewById(id));
    }

    static void tapLetters(MainActivity activity, String letters) {
        RecyclerView grid = activity.findViewById(R.id.choicesGridview);
        for (char letter : letters.toCharArray()) {
            View found = null;
            // Takes the first tile whose text equals the letter. If none matches, found stays null
            // and click throws, which fails the test.
            for (int i = 0; i < grid.getChildCount() && found == null; i++)
                if (((TextView) grid.getChildAt(i)).getText().toString().equals(String.valueOf(letter)))
                    found = grid.getChildAt(i);
            click(found);
        }
    }

    /** The letters in the answer row, "_" for an empty slot. */
    static String row(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.answerGridview);
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Trimming makes a blank slot count as empty and show as "_". For example, "PA___"
            // means two letters placed in a five-slot row.
            String letter = ((TextView) grid.getChildAt(i)).getText().toString().trim();
            row.append(letter.isEmpty() ? "_" : letter);
        }
        return row.toString();
    }

    static Dialog dialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is showing and contains the view, so a closed or
        // different dialog is not read by mistake.
        assertTrue(dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null);
        return dialog;
    }

    static String dialogText(int viewId) {
        return ((TextView) dialogWith(viewId).findViewById(viewId)).getText().toString();
    }

    static void clickInDialog(int viewId) {
        // Unlike dialogWith, this does not check that the dialog is showing.
        click(ShadowDialog.getLatestDialog().findViewById(viewId));
    }

    @Test
    public void wordQuestionTakesLettersGivesThemBackAndScoresARightWord() {
        MainActivity activity = open(1, 0, 0, 0);
        tapLetters(activity, "P");
        // Keeps the first click's player. After more taps it is expected to be in the END state,
        // released once it has been replaced.
        MediaPlayer firstClick = activity.clickPlayer;
        tapLetters(activity, "AR");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstClick).getState());
        assertEquals("PAR__", row(activity));
        // Tapping answer slot index 2, which holds the R, is expected to take that letter back,
        // leaving "PA___".
        click(((RecyclerView) activity.findViewById(R.id.answerGridview)).getChildAt(2));
        assertEquals("PA___", row(activity));
        tapLetters(activity, "RIS");
        assertEquals("PARIS", row(activity));

        click(activity, R.id.done);
        assertEquals("PARIS", dialogText(R.id.answer));
        clickInDialog(R.id.continue_button);
        // A right answer moves to question 2 of 4 and raises the score from 0 to 1.
        assertEquals("2/4", text(activity, R.id.questionNumber));
        assertEquals("Largest planet?", text(activity, R.id.questionText));
        assertEquals("1", text(activity, R.id.score));
    }

    @Test
    public void wordWithASpaceIsSpelledWithoutIt() {
        MainActivity activity = open(1, 3, 0, 0);
        // "NEW YORK" gets seven slots with no slot for the space, yet the dialog shows the answer
        // with its space.
        assertEquals("_______", row(activity));
        tapLetters(activity, "NEWYORK");
        click(activity, R.id.done);
        assertEquals("NEW YORK", dialogText(R.id.answer));
    }

    @Test
    public void wrongWordCostsAPointOnlyWhileAboveZeroAndAFullRowRefusesLetters() {
        MainActivity activity = open(1, 0, 0, 1);
        // The reversed spelling fills all five slots wrongly. firstFreeLetter then finds an unused
        // tile, and tapping it on a full row raises the select_any_letter toast.
        tapLetters(activity, "SIRAP");
        tapLetters(activity, String.valueOf(firstFreeLetter(activity)));
        assertEquals(activity.getString(R.string.select_any_letter), ShadowToast.getTextOfLatestToast());

        // The first wrong check lowers the score from 1 to 0. The second leaves it at 0, and the
        // question stays at 1/4.
        click(activity, R.id.done);
        dialogWith(R.id.try_again_button);
        assertEquals("0", text(activity, R.id.score));
        clickInDialog(R.id.try_again_button);
        click(activity, R.id.done);
        dialogWith(R.id.try_again_button);
        assertEquals("0", text(activity, R.id.score));
        assertEquals("1/4", text(activity, R.id.questionNumber));
    }

    static char firstFreeLetter(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.choicesGridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String letter = ((TextView) grid.getChildAt(i)).getText().toString();
            // Used tiles are taken to show something other than a single character, so a
            // one-character text marks a tile still free.
            if (letter.length() == 1)
                return letter.charAt(0);
        }
        throw new AssertionError("no letter left");
    }

    @Test
    public void multipleChoiceScoresThePickedRightOptionAndIgnoresDoneWithNonePicked() {
        MainActivity activity = open(1, 1, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionsLayout).getVisibility());
        // Done with no option picked opens no dialog and leaves the score unchanged.
        click(activity, R.id.done);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("0", text(activity, R.id.score));

        // The test does not fix the option order, so it finds Jupiter by its text.
        for (int id : new int[]{R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4})
            if (text(activity, id).equals("Jupiter"))
                click(activity, id);
        click(activity, R.id.done);
        assertEquals("Jupiter", dialogText(R.id.answer));
        clickInDialog(R.id.continue_button);
        assertEquals("1", text(activity, R.id.score));
    }

    @Test
    public void trueFalseJudgesThePickAndIgnoresDoneWithNonePicked() {
        MainActivity activity = open(1, 2, 0, 0);
        click(activity, R.id.done);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("0", text(activity, R.id.score));

        click(activity, R.id.false_option);
        click(activity, R.id.done);
        dialogWith(R.id.try_again_button);
        clickInDialog(R.id.try_again_button);

        click(activity, R.id.true_option);
        click(activity, R.id.done);
        assertEquals("True", dialogText(R.id.answer));
        clickInDialog(R.id.continue_button);
        assertEquals("1", text(activity, R.id.score));
        // the next question has a timer: its countdown shows, though this one's had hidden it
        assertTrue(MainActivity.isRunning);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void revealFillsALetterHidesTwoWrongOptionsOrPointsToTheAI() {
        // With 10 coins, a reveal costs 2 on both the word and the choice question. The word gets
        // its first letter P, and the choice hides exactly two options, neither of them Jupiter.
        // On true/false the reveal only raises the toast pointing to the AI hints.
        MainActivity word = open(1, 0, 10, 0);
        click(word, R.id.reveal);
        assertEquals("P____", row(word));
        assertEquals("8", text(word, R.id.coins));

        MainActivity choice = open(1, 1, 10, 0);
        click(choice, R.id.reveal);
        int hidden = 0;
        for (int id : new int[]{R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4})
            if (choice.findViewById(id).getVisibility() == View.GONE) {
                hidden++;
                assertFalse(text(choice, id).equals("Jupiter"));
            }
        assertEquals(2, hidden);
        assertEquals("8", text(choice, R.id.coins));

        MainActivity trueFalse = open(1, 2, 10, 0);
        click(trueFalse, R.id.reveal);
        assertEquals(trueFalse.getString(R.string.useAIHints), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void revealAndSkipWithTooFewCoinsOpenTheirDialogs() {
        // With 1 coin, reveal and skip each open their warning dialog, and neither the question
        // nor the coins change.
        MainActivity activity = open(1, 0, 1, 0);
        click(activity, R.id.reveal);
        assertTrue(dialogText(R.id.text).startsWith(activity.getString(R.string.reveal_point_warning)));
        clickInDialog(R.id.back);
        click(activity, R.id.skip);
        assertTrue(dialogText(R.id.text).startsWith(activity.getString(R.string.skip_point_warning)));
        assertEquals("1/4", text(activity, R.id.questionNumber));
        assertEquals("1", text(activity, R.id.coins));
    }

    @Test
    public void skipShowsTheNextQuestionForItsCoins() {
        // A skip costs 3 coins here, 10 to 7, and shows question 2.
        MainActivity activity = open(1, 0, 10, 0);
        click(activity, R.id.skip);
        assertEquals("2/4", text(activity, R.id.questionNumber));
        assertEquals("Largest planet?", text(activity, R.id.questionText));
        assertEquals("7", text(activity, R.id.coins));
    }

    @Test
    public void resetShowsTheCurrentQuestionAgain() {
        MainActivity activity = open(1, 0, 0, 0);
        tapLetters(activity, "PA");
        // Reset empties the row but keeps the same question.
        click(activity, R.id.reset);
        assertEquals("_____", row(activity));
        assertEquals("1/4", text(activity, R.id.questionNumber));
        assertEquals("Capital of France?", text(activity, R.id.questionText));
    }

    @Test
    public void timeoutShowsTheAnswerTakesAPointAndMovesOn() {
        MainActivity activity = open(2, 0, 0, 1);
        // Advancing the main looper 21 seconds lets the first countdown of level 2 run out. The
        // dialog shows CAT, the score falls from 1 to 0, and continue moves to 2/2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("CAT", dialogText(R.id.correct_answer));
        assertEquals("0", text(activity, R.id.score));
        clickInDialog(R.id.continue_button);
        assertEquals("2/2", text(activity, R.id.questionNumber));
        assertEquals("Water boils at 50 degrees at sea level.", text(activity, R.id.questionText));
    }

    @Test
    public void passedLevelOffersReplayForCoinsAndBackToTheLevels() {
        // Starts on the last question of level 2 with score 1. Answering false there and
        // continuing is expected to end the level with the finish dialog.
        MainActivity activity = open(2, 1, 0, 1);
        click(activity, R.id.false_option);
        click(activity, R.id.done);
        clickInDialog(R.id.continue_button);
        Dialog finish = dialogWith(R.id.loginTitle);

        // With 0 coins, replay shows the warning and starts nothing. With 10 coins it uses all 10,
        // resets the level's question key to 0 and restarts MainActivity for level 2.
        click(finish.findViewById(R.id.replay_button));
        assertTrue(dialogText(R.id.text).startsWith(activity.getString(R.string.replay_point_warning)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("points", 10).commit();
        click(finish.findViewById(R.id.replay_button));
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(2, replay.getIntExtra("level", 0));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("points", -1));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("currentLevelQuestion1_2", -1));

        // back_button starts LevelsActivity for category 1.
        click(finish.findViewById(R.id.back_button));
        Intent levels = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getIntExtra("id", 0));
    }

    @Test
    public void levelBelowThePassAverageShowsTheFailedDialog() {
        // With score 0 and 3 coins, enough for one skip, skipping level 2's last question ends the
        // level at 0.00%, which brings up the failed dialog.
        MainActivity activity = open(2, 1, 3, 0);
        click(activity, R.id.skip);
        assertTrue(dialogText(R.id.failed_average).contains("0.00%"));
    }

    @Test
    public void askFriendsSharesAScreenshotWithTheStoreLink() {
        MainActivity activity = open(1, 0, 0, 0);
        click(activity, R.id.ask);
        // The screenshot is expected as exactly one non-empty PNG in the "Online Quiz" folder
        // under Pictures. The shared text must end with the app's store link.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Online Quiz");
        File[] shots = folder.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.brirofen.onlinequiz"));
    }

    @Test
    public void systemBackStopsTheTimerAndOpensTheLevelsWhileTheBackControlCloses() {
        MainActivity activity = open(2, 0, 0, 0);
        // Two seconds let the countdown start. System back then stops it, clears the static timer
        // and opens LevelsActivity with the id, levels and title from open. The on-screen back
        // control, by contrast, only finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MainActivity.isRunning);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(MainActivity.isRunning);
        assertNull(MainActivity.countDownTimer);
        Intent levels = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getIntExtra("id", 0));
        assertEquals(2, levels.getIntExtra("levels", 0));
        assertEquals("General", levels.getStringExtra("title"));

        MainActivity other = open(1, 0, 0, 0);
        click(other, R.id.back);
        assertTrue(other.isFinishing());
    }
}
