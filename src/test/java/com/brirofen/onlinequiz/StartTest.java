/*
 * Walks from the category list through the level list to the quiz screen, building each screen
 * with Robolectric from the intent the screen before it started. The category list fills only
 * after the server answers, so it is waited for, while the level list is checked straight after
 * setup. The quiz screen's first question is waited for too, and then its header, question text,
 * score and coins are compared with the server's data file.
 */
package com.brirofen.onlinequiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Categories, then levels, then the first question of the level. */
public class StartTest extends QuizTestBase {

    @Test
    public void categoryAndLevelOpenTheQuizScreenOnItsFirstQuestion() {
        CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView categoryList = categories.findViewById(R.id.list);
        waitFor(() -> categoryList.getAdapter() != null);
        assertEquals(2, categoryList.getAdapter().getCount());
        assertEquals("General", categoryList.getAdapter().getItem(0));
        assertEquals("Science", categoryList.getAdapter().getItem(1));

        // Position 0 is "General", as asserted above.
        categoryList.performItemClick(null, 0, 0);
        Intent toLevels = shadowOf(categories).getNextStartedActivity();
        assertEquals(LevelsActivity.class.getName(), toLevels.getComponent().getClassName());
        // The started intent is handed on, so the level screen gets whatever the category screen
        // put into it.
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, toLevels).setup().get();
        ListView levelList = levels.findViewById(R.id.list);
        assertEquals(2, levelList.getAdapter().getCount());
        assertEquals("Level 2", levelList.getAdapter().getItem(1));

        levelList.performItemClick(null, 0, 0);
        Intent toQuiz = shadowOf(levels).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toQuiz.getComponent().getClassName());
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class, toQuiz).setup().get();
        TextView number = quiz.findViewById(R.id.questionNumber);
        // "1/4" is question 1 of the level's 4, and it is set only after the server answers.
        waitFor(() -> "1/4".contentEquals(number.getText()));
        // The header joins the chosen category and level, "General" and 1 here.
        assertEquals("General - 1", ((TextView) quiz.findViewById(R.id.level_number)).getText().toString());
        assertEquals("Capital of France?", ((TextView) quiz.findViewById(R.id.questionText)).getText().toString());
        // Score and coins both show 0 before any answer is given.
        assertEquals("0", ((TextView) quiz.findViewById(R.id.score)).getText().toString());
        assertEquals("0", ((TextView) quiz.findViewById(R.id.coins)).getText().toString());
    }
}
