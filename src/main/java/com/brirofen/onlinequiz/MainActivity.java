/*
 * Runs one quiz level. It fetches the level's questions over HTTP and shows each one as a
 * letter-spelling puzzle, a four-option choice or a true/false choice, timed by an optional
 * countdown. It grades each Done press and keeps progress, scores and coins in the default
 * SharedPreferences, mirroring them to the server when the user is online and logged in. Control
 * runs from onCreate through getAPIRequest, whose response fills questionsList and calls
 * retrieveData; retrieveData loads the question at currentLevelQuestion and hands off to
 * NextQuestion, which lays it out or grades the finished level. Hints, skips, replays and AI
 * answers cost coins; rewarded ads and an in-app purchase add them. Many fields are static, so
 * they outlive an instance and are shared with the nested bottom sheet.
 */
package com.brirofen.onlinequiz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bumptech.glide.Glide;
import com.google.ai.client.generativeai.GenerativeModel;
import com.google.ai.client.generativeai.java.GenerativeModelFutures;
import com.google.ai.client.generativeai.type.Content;
import com.google.ai.client.generativeai.type.GenerateContentResponse;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Indexes into the space-stripped answer whose tile gets a wide right margin, drawn as a word
     * gap. NextQuestion fills this list, retrieveData clears it and RecyclerAnswersAdapter reads
     * it. For "AB CD" the space at index 2 stores 2 - 0 - 1 = 1, so the gap follows 'B' in "ABCD".
     */
    public static List<Integer> spacePosition = new ArrayList<>();
    /**
     * Static handle to the running activity, set in onCreate; NewCountDown's tick sound and
     * Timeout_Dialog build their players and dialog from it.
     */
    public static Context context;
    /**
     * Id of the single in-app product that queryProduct looks up and makePurchase sells.
     */
    public static final String PRODUCT_ID = "get.coins";
    /**
     * Set to true in onStop.
     */
    public static boolean readyForReview;
    Boolean skipPressed;
    /**
     * The chained assignment starts both flags at false. Skip_Dialog's ad button sets skipPressed;
     * NextQuestion and the back handler clear it, and onResume only flips skipped back when the
     * timer is stopped.
     */
    Boolean skipped = skipPressed = false;
    Boolean showAnswer;
    /**
     * Static so the timer callbacks and the bottom sheet can reach the same bar. Its max is the
     * question's seconds and it drops by one each tick.
     */
    static ProgressBar progressBar;
    /**
     * True once the countdown has ticked, and false after it finishes or a question is graded.
     * Pause paths cancel the timer but leave this true, so NewCountDown can later resume from
     * lastMillisUntilFinished.
     */
    static boolean isRunning = false;
    /**
     * Milliseconds left on the last tick. NewCountDown resumes from this value when it is above
     * zero; retrieveData zeroes it so each new question gets its full time.
     */
    static long lastMillisUntilFinished = 0;
    static CountDownTimer countDownTimer;
    public static MediaPlayer timeoutPlayer, tickPlayer;
    /**
     * Default shared preferences. "points" holds coins, "total" the overall score, "total"+code
     * the category score and "total"+code+"_"+level the level score. "CurrentQuestion"+code and
     * "currentLevelQuestion"+code+"_"+level hold progress, "done_"+code+"_"+level marks a passed
     * level, and "purchased" and "sounds" are flags.
     */
    static SharedPreferences preferences;
    static TextView scoreTV, coinsTV;
    Typeface font;
    /**
     * Count of questions in this level; retrieveNumberOfQuestions sets it to questionsList.size().
     */
    static int NumberOfQuestionsInLevel;
    /**
     * CurrentQuestion counts answered questions across the category. currentLevelQuestion is the
     * index into questionsList of the question shown now. showed_ad_question records the index at
     * which Ads_Dialog last opened, so that dialog is not repeated for the same index.
     */
    static int CurrentQuestion, currentLevelQuestion, showed_ad_question;
    ImageButton skipButton, resetButton, askAI;
    MaterialButton revealButton;
    MaterialButton askButton;
    MaterialButton doneButton;
    /**
     * One shared editor; every change below is written with apply().
     */
    static SharedPreferences.Editor editor;
    /**
     * Fields of the current question. retrieveData resets them to empty and then copies them from
     * questionsList.
     */
    static String QuestionText;
    static String AnswerText;
    /**
     * Text shown as the answer in the correct and timeout dialogs. In option mode it is the first
     * "|||" part; in true/false mode it is the label of the true or false button.
     */
    static String OriginalAnswer;
    static String ImageURL;
    static String VoiceURL;
    /**
     * A timeInSeconds of 0 means the question has no timer and the progress bar is hidden.
     * isMultiple selects the mode: 0 is spelling, 1 is four options and 2 is true/false.
     */
    static int timeInSeconds, isMultiple;
    static final String TAG = "InAppPurchaseTag";
    /**
     * Static so Timeout_Dialog can close a wrong-answer dialog that is still on screen when time
     * runs out.
     */
    static Dialog dialogWrong;
    static MaterialButton option_1;
    MaterialButton option_2, option_3, option_4, true_option, false_option;
    static User user;
    /**
     * Index of the answer slot that the next letter tile or hint fills.
     */
    static int currentLetter;
    static Animation clockwiseAnimation;
    /**
     * Category id, read from the "category" extra and used in every preference key and upload.
     */
    static int code;
    static int level;
    /**
     * Number of levels in the category; it is only passed back to LevelsActivity.
     */
    int levels;
    /**
     * Letters placed in each spelling slot, one per character of answer. Unfilled slots hold '\0'
     * or ' '; trim() strips both, so the tile handler treats either as empty.
     */
    public static char[] user_submit_answer;
    /**
     * Pool from R.array.alphabet from which decoy letter tiles are drawn.
     */
    String[] alphabet_character;
    RecyclerView answerGridview;
    TextView questionTV, questionNumberTV, LevelNumberTV;
    ShapeableImageView questionImage;
    ImageButton voiceImage;
    AdView mAdView;
    MediaPlayer wrongPlayer, mediaPlayer, clickPlayer, correctPlayer, adPlayer, finishPlayer;
    Animation blinkAnimation;
    /**
     * Expected reply for the Done check. In spelling mode it is the space-free answer after its
     * last "/"; in option mode the first "|||" part; in true/false mode the raw "0" or "1".
     */
    String correct_answer;
    String title;
    RecyclerView choicesGridview;
    /**
     * Questions for this category and level, in server order. It is filled only by getAPIRequest's
     * response.
     */
    ArrayList<QuestionsModelClass> questionsList;
    boolean isTablet = false;
    boolean isLoading;
    /**
     * Loaded rewarded ad, or null when none is ready. It is cleared after each show or show
     * failure, so each ad is used once.
     */
    private RewardedAd rewardedAd;
    private OkHttpClient client;
    DisplayMetrics dm;
    /**
     * Screen size in dp and the dp-to-pixel factor; scale converts fixed dp sizes such as 230 and
     * 50 into pixels.
     */
    float screenWidth, screenHeight;
    float scale;
    /**
     * selectedOption is 1 to 4 for the highlighted option button and 0 for none. selectedTrueFalse
     * is 0 for true, 1 for false and -1 for none; Done grades nothing while it is 0 or -1
     * respectively.
     */
    int selectedOption = 0, selectedTrueFalse = 0;
    LinearLayout optionsLayout, trueFalseLayout;
    RelativeLayout imageLayout;
    private BillingClient billingClient;
    private ProductDetails productDetails;
    private Purchase purchase;
    RecyclerChoicesAdapter recyclerChoicesAdapter;
    RecyclerAnswersAdapter recyclerAnswersAdapter;
    /**
     * Letters of the spelling answer, with spaces removed.
     */
    public char[] answer;
    /**
     * Letter tiles on screen. A used tile is replaced by the string "null" so its cell stays in
     * place but draws empty.
     */
    public List<String> choicesLetters = new ArrayList<>();
    /**
     * For each answer slot, the index in choicesLetters of the tile that filled it. An answer slot
     * tap uses it to put that letter back on its tile.
     */
    public List<Integer> user_selected_choices_positions = new ArrayList<>();
    String fontPath = "fonts/WorkSans-Regular.ttf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        /** Display metrics of the screen */
        dm = getResources().getDisplayMetrics();

        /** Width and height of the screen in dp */
        screenWidth = dm.widthPixels / dm.density;
        // Example: 1080 by 2400 px at density 2.75 gives about 392.7 by 872.7 dp.
        screenHeight = dm.heightPixels / dm.density;

        /** Density factor for converting dp to pixels */
        scale = getResources().getDisplayMetrics().density;

        // Stored before anything else that might read the static context.
        context = this;

        // getDeviceInfo returns "Tablet" only when the screen is in the large size class and at
        // least 7 inches across the diagonal; taller images are used only on such devices.
        if (getDeviceInfo(getApplicationContext(), Device.DEVICE_TYPE).equals("Tablet"))
            isTablet = true;
        else
            isTablet = false;

        // Without extras, code, level, title and levels keep their previous static values, or 0
        // and null on a first launch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getInt("category");
            level = bundle.getInt("level");
            title = bundle.getString("title");
            levels = bundle.getInt("levels");
        }

        // The decoy letters come from a resource array, so their alphabet follows the app's locale
        // resources.
        alphabet_character = getResources().getStringArray(R.array.alphabet);

        preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        editor = preferences.edit();

        // Restores saved progress for this category and level. For category 3, level 2, the keys
        // are "CurrentQuestion3" and "currentLevelQuestion3_2", each defaulting to 0.
        CurrentQuestion = preferences.getInt("CurrentQuestion" + code, 0);
        currentLevelQuestion = preferences.getInt("currentLevelQuestion" + code + "_" + level, 0);

        // Starts the Mobile Ads SDK; the completion listener does nothing, and ad loads below do
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Marks every later ad request as child-directed and limited to G-rated content. It is set
        // before the banner and rewarded loads below so they carry these settings.
        RequestConfiguration.Builder requestBuilder = MobileAds.getRequestConfiguration().toBuilder();
        requestBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        requestBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(requestBuilder.build());

        mAdView = findViewById(R.id.adView);

        // The banner is loaded only while no "purchased" value is stored; otherwise it is removed
        // from layout.
        if (preferences.getString("purchased", null) == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Preloads a rewarded ad so the coin dialogs can show one at once.
        loadRewardedAd();

        questionNumberTV = findViewById(R.id.questionNumber);
        scoreTV = findViewById(R.id.score);
        questionTV = findViewById(R.id.questionText);
        LevelNumberTV = findViewById(R.id.level_number);
        coinsTV = findViewById(R.id.coins);
        revealButton = findViewById(R.id.reveal);
        askButton = findViewById(R.id.ask);
        resetButton = findViewById(R.id.reset);
        askAI = findViewById(R.id.askAI);
        skipButton = findViewById(R.id.skip);
        doneButton = findViewById(R.id.done);
        questionImage = findViewById(R.id.questionImage);
        voiceImage = findViewById(R.id.voiceImage);
        answerGridview = findViewById(R.id.answerGridview);
        choicesGridview = findViewById(R.id.choicesGridview);
        optionsLayout = findViewById(R.id.optionsLayout);
        trueFalseLayout = findViewById(R.id.trueFalseLayout);
        option_1 = findViewById(R.id.option_1);
        option_2 = findViewById(R.id.option_2);
        option_3 = findViewById(R.id.option_3);
        option_4 = findViewById(R.id.option_4);
        true_option = findViewById(R.id.true_option);
        false_option = findViewById(R.id.false_option);
        imageLayout = findViewById(R.id.imageLayout);
        progressBar = findViewById(R.id.progressBar);

        // Both grids change size with each answer, so fixed sizing is turned off.
        choicesGridview.setHasFixedSize(false);
        answerGridview.setHasFixedSize(false);

        // Flexbox managers wrap tiles onto new rows and centre each row, so answers of any length
        // fit the screen width.
        FlexboxLayoutManager layoutManager1 = new FlexboxLayoutManager(MainActivity.this);
        layoutManager1.setFlexWrap(FlexWrap.WRAP);
        layoutManager1.setAlignItems(AlignItems.CENTER);
        layoutManager1.setJustifyContent(JustifyContent.CENTER);
        choicesGridview.setLayoutManager(layoutManager1);

        FlexboxLayoutManager layoutManager2 = new FlexboxLayoutManager(MainActivity.this);
        layoutManager2.setFlexWrap(FlexWrap.WRAP);
        layoutManager2.setAlignItems(AlignItems.CENTER);
        layoutManager2.setJustifyContent(JustifyContent.CENTER);
        answerGridview.setLayoutManager(layoutManager2);

        // Loads the font from assets once and applies it to the main views.
        font = Typeface.createFromAsset(getAssets(), fontPath);
        questionNumberTV.setTypeface(font);
        scoreTV.setTypeface(font, Typeface.BOLD);
        coinsTV.setTypeface(font, Typeface.BOLD);
        questionTV.setTypeface(font, Typeface.BOLD);
        LevelNumberTV.setTypeface(font, Typeface.BOLD);
        doneButton.setTypeface(font, Typeface.BOLD);
        option_1.setTypeface(font, Typeface.BOLD);
        option_2.setTypeface(font, Typeface.BOLD);
        option_3.setTypeface(font, Typeface.BOLD);
        option_4.setTypeface(font, Typeface.BOLD);
        true_option.setTypeface(font, Typeface.BOLD);
        false_option.setTypeface(font, Typeface.BOLD);

        // Long question text scrolls inside its view instead of growing the layout.
        questionTV.setMovementMethod(new ScrollingMovementMethod());

        // HTTP client for the quiz API
        client = new OkHttpClient();
        // Created before the request because the asynchronous response callback adds to it.
        questionsList = new ArrayList<>();
        // Asynchronous, so nothing is shown yet. Button listeners are attached only when the
        // response reaches retrieveNumberOfQuestions, so taps before then do nothing.
        getAPIRequest(URLs.URL_QUESTIONS);
        // Uses title and level from the extras read above.
        retrieveQuestionTile();


        // Back stops the countdown and clears the static timer state, which would otherwise
        // survive into the next MainActivity. It then returns to LevelsActivity with the extras it
        // needs to list this category's levels.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = null;
                lastMillisUntilFinished = 0;
                isRunning = false;
                skipPressed = false;
                Intent intent = new Intent(
                        MainActivity.this,
                        LevelsActivity.class
                );
                intent.putExtra(
                        "id",
                        code
                );
                intent.putExtra(
                        "levels",
                        levels
                );
                intent.putExtra(
                        "title",
                        title
                );
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }
        };
        // Registering with this activity as owner ties the callback to its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * Single click handler for every control registered in enableViews. score is the level total
     * as it was before this press; it decides whether a wrong answer may deduct a point.
     */
    @Override
    public void onClick(View view) {
        String purchased = preferences.getString("purchased", null);
        int score = preferences.getInt("total" + code + "_" + level, 0);

        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.reveal) {
            // Spelling hint: costs hint_point coins and writes the correct letter into the slot at
            // currentLetter.
            if (isMultiple == 0) {
                if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.hint_point))) {
                    // Acts only while currentLetter is inside the answer and the slot does not
                    // already hold the right letter, so coins are not spent on a correct slot.
                    if (currentLetter < answer.length && user_submit_answer[currentLetter] != answer[currentLetter]) {
                        Log.d("testtesttest",currentLetter+"");
                        char charAt = answer[currentLetter];
                        user_submit_answer[currentLetter] = charAt;
                        // currentLetter advances only when a later slot exists, so on the last
                        // slot it stays put. The position list is grown along with it, because the
                        // tile handler compares currentLetter with that list's size before
                        // accepting a letter.
                        if (currentLetter + 1 < answer.length) {
                            currentLetter = currentLetter + 1;
                            if (currentLetter < user_selected_choices_positions.size())
                                user_selected_choices_positions.set(currentLetter, currentLetter);
                            else
                                user_selected_choices_positions.add(currentLetter);
                        }

                        // Rebuilds the answer grid from user_submit_answer, then deducts the hint
                        // cost, syncs points to the server and refreshes the coin label.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerAnswersAdapter = new RecyclerAnswersAdapter(user_submit_answer, getApplicationContext());
                                answerGridview.setAdapter(recyclerAnswersAdapter);
                                recyclerAnswersAdapter.notifyDataSetChanged();
                                editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.hint_point)));
                                editor.apply();
                                postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                                coinsTV.setText(preferences.getInt("points", 0) + "");
                            }
                        });

                    }
                } else {
                    // Too few coins: the countdown is cancelled and the tick sound stopped, but
                    // isRunning stays true. The dialog's back button can then resume from
                    // lastMillisUntilFinished through NewCountDown.
                    if (isRunning) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                    }
                    Reveal_Answer_Dialog();
                }
            } else if (isMultiple == 1) {
                // Fifty-fifty hint for option mode. Part 0 of AnswerText is the correct answer,
                // and getTwoDistinctRandomNumbers picks two different parts from 1 to 3, so only
                // wrong options are hidden. Example: a=2 and b=3 hide whichever buttons show parts
                // 2 and 3.
                if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.hint_point))) {

                    // Disabled until NextQuestion re-enables it, so each question can use this
                    // hint once.
                    revealButton.setEnabled(false);
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    int[] random_answers = getTwoDistinctRandomNumbers();
                    int a = random_answers[0];
                    int b = random_answers[1];

                    if (array_q[a].equalsIgnoreCase(option_1.getText().toString())) {
                        option_1.setVisibility(View.GONE);
                    }
                    if (array_q[a].equalsIgnoreCase(option_2.getText().toString())) {
                        option_2.setVisibility(View.GONE);
                    }
                    if (array_q[a].equalsIgnoreCase(option_3.getText().toString())) {
                        option_3.setVisibility(View.GONE);
                    }
                    if (array_q[a].equalsIgnoreCase(option_4.getText().toString())) {
                        option_4.setVisibility(View.GONE);
                    }
                    if (array_q[b].equalsIgnoreCase(option_1.getText().toString())) {
                        option_1.setVisibility(View.GONE);
                    }
                    if (array_q[b].equalsIgnoreCase(option_2.getText().toString())) {
                        option_2.setVisibility(View.GONE);
                    }
                    if (array_q[b].equalsIgnoreCase(option_3.getText().toString())) {
                        option_3.setVisibility(View.GONE);
                    }
                    if (array_q[b].equalsIgnoreCase(option_4.getText().toString())) {
                        option_4.setVisibility(View.GONE);
                    }

                    // The cost is charged after hiding, whether or not a button text matched.
                    editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.hint_point)));
                    editor.apply();
                    postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                    coinsTV.setText(preferences.getInt("points", 0) + "");

                } else {
                    if (isRunning) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                    }
                    Reveal_Answer_Dialog();
                }
            } else if (isMultiple == 2) {
                // True/false questions have no coin hint; the toast points to the AI helper.
                Toast.makeText(this, getString(R.string.useAIHints), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.ask) {
            // Shares a screenshot of the screen so friends can help.
            ShareScreenshot();
        } else if (view.getId() == R.id.askAI) {
            // Stops the countdown while the AI sheet or the coin dialog is open. Leaving isRunning
            // true lets the sheet's onDismiss, or AI_Dialog's back button, resume it.
            if (isRunning) {
                countDownTimer.cancel();
                if (tickPlayer != null) {
                    if (tickPlayer.isPlaying())
                        tickPlayer.stop();
                }
            }
            // Only checks that enough coins are held; the bottom sheet deducts ai_point only when
            // a reply arrives.
            if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.ai_point))) {
                BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
            } else
                AI_Dialog();
        } else if (view.getId() == R.id.reset) {
            // Lays out the same question again without fetching. Spelling tiles are reshuffled and
            // slots cleared, option and true/false selections are cleared, and hidden options
            // reappear.
            NextQuestion();
        } else if (view.getId() == R.id.skip) {
            // Paid skip: advances both counters, saves them and the reduced coin count, and loads
            // the next question. No score is added or taken.
            if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.skip_point))) {
                CurrentQuestion = CurrentQuestion + 1;
                currentLevelQuestion = currentLevelQuestion + 1;
                editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.skip_point)));
                editor.apply();
                postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                coinsTV.setText(preferences.getInt("points", 0) + "");
                retrieveData();
                scoreTV.setText(String.valueOf(preferences.getInt("total" + code + "_" + level, 0)));
                coinsTV.setText(preferences.getInt("points", 0) + "");
            } else {
                // Too few coins: pause as for hints and offer a rewarded ad or purchase instead.
                if (isRunning) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                    if (tickPlayer != null) {
                        if (tickPlayer.isPlaying())
                            tickPlayer.stop();
                    }
                }
                Skip_Dialog();
            }
        } else if (view.getId() == R.id.done) {
            // Spelling check: joins every slot into one string and compares it with
            // correct_answer, ignoring case. A '\0' left in an unfilled slot makes the strings
            // differ.
            if (isMultiple == 0) {
                String user_answer = "";

                for (int i = 0; i < user_submit_answer.length; i++)
                    user_answer = user_answer + String.valueOf(user_submit_answer[i]);


                // Correct: stops timer and tick sound, advances both counters and adds one to the
                // overall, category and level totals. Correct_Dialog's continue button then loads
                // the next question.
                if (user_answer.equalsIgnoreCase(correct_answer)) {
                    if (isRunning) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    if (tickPlayer != null) {
                        if (tickPlayer.isPlaying())
                            tickPlayer.stop();
                    }
                    isRunning = false;
                    // New empty slots sized to the answer just solved; retrieveData and
                    // NextQuestion replace them for the next question.
                    user_submit_answer = new char[correct_answer.length()];
                    CurrentQuestion = CurrentQuestion + 1;
                    currentLevelQuestion = currentLevelQuestion + 1;
                    editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                    editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                    editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                    editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                    editor.putInt("total", preferences.getInt("total", 0) + 1);
                    editor.apply();

                    Correct_Dialog();
                } else {
                    // Wrong: the three totals drop by one only when the level total was above
                    // zero, so it never goes negative here. The question index stays the same, so
                    // the user can try again. Example: level total 2 becomes 1.
                    if (score > 0) {
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                        editor.putInt("total", preferences.getInt("total", 0) - 1);
                        editor.apply();
                        scoreTV.setText(String.valueOf(preferences.getInt("total" + code + "_" + level, 0)));
                    }
                    Wrong_Dialog();
                }
            } else if (isMultiple == 1) {
                // Option mode: the highlighted button's text is compared, ignoring case, with part
                // 0 of AnswerText. Each branch below repeats the correct and wrong handling used
                // for spelling; with no button highlighted, none runs.
                if (selectedOption == 1) {
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    if (option_1.getText().toString().equalsIgnoreCase(array_q[0])) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
                if (selectedOption == 2) {
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    if (option_2.getText().toString().equalsIgnoreCase(array_q[0])) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
                if (selectedOption == 3) {
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    if (option_3.getText().toString().equalsIgnoreCase(array_q[0])) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
                if (selectedOption == 4) {
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    if (option_4.getText().toString().equalsIgnoreCase(array_q[0])) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
                // Clears the choice so a second Done press without a new pick grades nothing.
                selectedOption = 0;
            } else if (isMultiple == 2) {
                // True/false mode: AnswerText holds "0" for true or "1" for false, matching
                // selectedTrueFalse. With nothing chosen (-1), neither branch runs.
                if (selectedTrueFalse == 0) {
                    if (AnswerText.equalsIgnoreCase(String.valueOf(selectedTrueFalse))) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
                if (selectedTrueFalse == 1) {
                    if (AnswerText.equalsIgnoreCase(String.valueOf(selectedTrueFalse))) {
                        if (isRunning) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        if (tickPlayer != null) {
                            if (tickPlayer.isPlaying())
                                tickPlayer.stop();
                        }
                        isRunning = false;
                        CurrentQuestion = CurrentQuestion + 1;
                        currentLevelQuestion = currentLevelQuestion + 1;
                        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
                        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
                        editor.putInt("total" + code, preferences.getInt("total" + code, 0) + 1);
                        editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) + 1);
                        editor.putInt("total", preferences.getInt("total", 0) + 1);
                        editor.apply();
                        Correct_Dialog();
                    } else {
                        if (score > 0) {
                            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
                            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
                            editor.putInt("total", preferences.getInt("total", 0) - 1);
                            editor.apply();
                            scoreTV.setText(preferences.getInt("total" + code + "_" + level, 0) + "");
                        }
                        Wrong_Dialog();
                    }
                }
            }
            // After an option or true/false check, the true/false choice is cleared so it cannot
            // be graded twice.
            if (isMultiple != 0)
                selectedTrueFalse = -1;
            // Sends level and category scores, the overall total and coins to the server, only
            // when a network is up and a user is logged in.
            if (isOnline() && SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                postScoresAPIRequest(URLs.URL_UPLOAD_SCORES);
                postTotalAPIRequest(URLs.URL_UPLOAD_TOTAL);
                postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
            }
        } else if (view.getId() == R.id.option_1) {
            // Highlights the chosen option in the primary colour with white text and returns the
            // other three to white with dark text; only selectedOption decides what Done grades.
            selectedOption = 1;
            option_1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            option_1.setTextColor(getResources().getColor(R.color.white));
            option_2.setBackgroundColor(getResources().getColor(R.color.white));
            option_2.setTextColor(getResources().getColor(R.color.grayDark));
            option_3.setBackgroundColor(getResources().getColor(R.color.white));
            option_3.setTextColor(getResources().getColor(R.color.grayDark));
            option_4.setBackgroundColor(getResources().getColor(R.color.white));
            option_4.setTextColor(getResources().getColor(R.color.grayDark));
        } else if (view.getId() == R.id.option_2) {
            selectedOption = 2;
            option_2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            option_2.setTextColor(getResources().getColor(R.color.white));
            option_1.setBackgroundColor(getResources().getColor(R.color.white));
            option_1.setTextColor(getResources().getColor(R.color.grayDark));
            option_3.setBackgroundColor(getResources().getColor(R.color.white));
            option_3.setTextColor(getResources().getColor(R.color.grayDark));
            option_4.setBackgroundColor(getResources().getColor(R.color.white));
            option_4.setTextColor(getResources().getColor(R.color.grayDark));
        } else if (view.getId() == R.id.option_3) {
            selectedOption = 3;
            option_3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            option_3.setTextColor(getResources().getColor(R.color.white));
            option_1.setBackgroundColor(getResources().getColor(R.color.white));
            option_1.setTextColor(getResources().getColor(R.color.grayDark));
            option_2.setBackgroundColor(getResources().getColor(R.color.white));
            option_2.setTextColor(getResources().getColor(R.color.grayDark));
            option_4.setBackgroundColor(getResources().getColor(R.color.white));
            option_4.setTextColor(getResources().getColor(R.color.grayDark));
        } else if (view.getId() == R.id.option_4) {
            selectedOption = 4;
            option_4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            option_4.setTextColor(getResources().getColor(R.color.white));
            option_1.setBackgroundColor(getResources().getColor(R.color.white));
            option_1.setTextColor(getResources().getColor(R.color.grayDark));
            option_2.setBackgroundColor(getResources().getColor(R.color.white));
            option_2.setTextColor(getResources().getColor(R.color.grayDark));
            option_3.setBackgroundColor(getResources().getColor(R.color.white));
            option_3.setTextColor(getResources().getColor(R.color.grayDark));
        } else if (view.getId() == R.id.true_option) {
            // True is stored as 0 and filled green; false is stored as 1 and filled red. The other
            // button goes back to white with its own colour as text.
            selectedTrueFalse = 0;
            true_option.setBackgroundColor(getResources().getColor(R.color.green));
            true_option.setTextColor(getResources().getColor(R.color.white));
            false_option.setBackgroundColor(getResources().getColor(R.color.white));
            false_option.setTextColor(getResources().getColor(R.color.red));
        } else if (view.getId() == R.id.false_option) {
            selectedTrueFalse = 1;
            false_option.setBackgroundColor(getResources().getColor(R.color.red));
            false_option.setTextColor(getResources().getColor(R.color.white));
            true_option.setBackgroundColor(getResources().getColor(R.color.white));
            true_option.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Lays out the question that retrieveData loaded, or, once the index passes the last question,
     * grades the level. It also resets every selection, may show the ad break and starts the
     * countdown.
     */
    private void NextQuestion() {
        // Refreshes the question count and attaches the click listeners. Offline, this finishes
        // the activity.
        retrieveNumberOfQuestions();
        doneButton.setPressed(false);
        revealButton.setEnabled(true);
        showAnswer = false;
        skipPressed = false;
        selectedOption = 0;
        selectedTrueFalse = -1;
        option_1.setBackgroundColor(getResources().getColor(R.color.white));
        option_1.setTextColor(getResources().getColor(R.color.grayDark));
        option_2.setBackgroundColor(getResources().getColor(R.color.white));
        option_2.setTextColor(getResources().getColor(R.color.grayDark));
        option_3.setBackgroundColor(getResources().getColor(R.color.white));
        option_3.setTextColor(getResources().getColor(R.color.grayDark));
        option_4.setBackgroundColor(getResources().getColor(R.color.white));
        option_4.setTextColor(getResources().getColor(R.color.grayDark));
        option_1.setVisibility(View.VISIBLE);
        option_2.setVisibility(View.VISIBLE);
        option_3.setVisibility(View.VISIBLE);
        option_4.setVisibility(View.VISIBLE);
        true_option.setBackgroundColor(getResources().getColor(R.color.white));
        true_option.setTextColor(getResources().getColor(R.color.green));
        false_option.setBackgroundColor(getResources().getColor(R.color.white));
        false_option.setTextColor(getResources().getColor(R.color.red));
        // Ad break: if adsCounter were 5, it would open at indexes 5, 10 and so on, never at 0,
        // and only up to the question count. It also opens only when showed_ad_question is lower,
        // so a reset on the same index does not show it again.
        if (currentLevelQuestion % Integer.parseInt(getString(R.string.adsCounter)) == 0 && currentLevelQuestion > (Integer.parseInt(getString(R.string.adsCounter)) - 1) && !isFinishing() && (currentLevelQuestion < NumberOfQuestionsInLevel + 1))
            if (showed_ad_question < currentLevelQuestion) Ads_Dialog();
        scoreTV.setText(String.valueOf(preferences.getInt("total" + code + "_" + level, 0)));
        coinsTV.setText(preferences.getInt("points", 0) + "");
        // Question indexes run from 0 to NumberOfQuestionsInLevel - 1; any higher index means the
        // level is over.
        if (currentLevelQuestion < NumberOfQuestionsInLevel) {

            // Starts a countdown only when none is running, resuming from lastMillisUntilFinished
            // when that is above zero.
            if (!isRunning && !skipPressed) {
                NewCountDown();
            }

            // An empty answer means no question fields are loaded for this index. retrieveData is
            // asked to load them, and it calls back into this method.
            if (!(AnswerText == null) && !AnswerText.equals("")) {
                // Shown one-based: index 0 of 10 reads "1/10".
                if (currentLevelQuestion <= NumberOfQuestionsInLevel)
                    questionNumberTV.setText((currentLevelQuestion + 1) + "/" + NumberOfQuestionsInLevel);

                currentLetter = 0;
                // Re-read from storage so the category counter matches what was last saved.
                CurrentQuestion = preferences.getInt("CurrentQuestion" + code, 0);
                questionTV.setText(QuestionText);
                // Three layouts: image with text, text only, or image only. If both are empty, the
                // previous layout stays.
                if (!ImageURL.isEmpty() && !QuestionText.isEmpty()) {
                    Glide.with(getApplicationContext()).load(ImageURL).into(questionImage);
                    questionImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                    if (isTablet) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // 230 dp converted to pixels: at density 2.0 that is 460 px, doubled
                            // to 920 px on a tablet in portrait. A tablet in landscape keeps the
                            // current height.
                            int heightInDp = (int) (230 * scale);
                            imageparam.height = heightInDp * 2;
                            imageLayout.setLayoutParams(imageparam);
                        }
                    } else {
                        int heightInDp = (int) (230 * scale);
                        imageparam.height = heightInDp;
                        imageLayout.setLayoutParams(imageparam);
                    }
                    questionTV.setVisibility(View.VISIBLE);
                    questionTV.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // On density-3.0 screens under 2000 px tall, the image is set to half its
                    // measured width. Before the first layout that width is 0, so half the screen
                    // width is used: 1080 px gives 540.
                    if ((dm.density == 3.0) && (dm.heightPixels < 2000)) {
                        questionImage.getLayoutParams().height = questionImage.getMeasuredWidth() / 2;
                        if (questionImage.getMeasuredWidth() == 0)
                            questionImage.getLayoutParams().height = dm.widthPixels / 2;
                    }
                } else if (ImageURL.isEmpty() && !QuestionText.isEmpty()) {
                    questionTV.setVisibility(View.VISIBLE);
                    questionImage.setVisibility(View.GONE);
                    LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                    imageparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageLayout.setLayoutParams(imageparam);
                } else if (QuestionText.isEmpty() && !ImageURL.isEmpty()) {
                    questionImage.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                    if (isTablet) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            int heightInDp = (int) (230 * scale);
                            imageparam.height = heightInDp * 2;
                            imageLayout.setLayoutParams(imageparam);
                        }
                    } else {
                        int heightInDp = (int) (230 * scale);
                        imageparam.height = heightInDp;
                        imageLayout.setLayoutParams(imageparam);
                    }
                    Glide.with(getApplicationContext()).load(ImageURL).into(questionImage);
                    if ((dm.density == 3.0) && (dm.heightPixels < 2000)) {
                        questionImage.getLayoutParams().height = questionImage.getMeasuredWidth() / 2;
                        if (questionImage.getMeasuredWidth() == 0)
                            questionImage.getLayoutParams().height = dm.widthPixels / 2;
                    }
                    questionTV.setVisibility(View.GONE);
                }
                // Option mode: AnswerText holds "|||"-separated parts with the correct one first
                // and needs at least four parts. The correct answer is saved before shuffling,
                // because the list from Arrays.asList writes its order back into array_q. Example:
                // "Paris|||Rome|||Oslo|||Bern" yields "Paris".
                if (isMultiple == 1) {
                    choicesGridview.setVisibility(View.GONE);
                    answerGridview.setVisibility(View.GONE);
                    trueFalseLayout.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.VISIBLE);
                    revealButton.setText(getString(R.string.show_option));
                    String[] array_q = AnswerText.split("\\|\\|\\|");
                    correct_answer = array_q[0];
                    OriginalAnswer = array_q[0];
                    List<String> array_answers = Arrays.asList(array_q);
                    Collections.shuffle(array_answers);
                    option_1.setText(array_answers.get(0));
                    option_2.setText(array_answers.get(1));
                    option_3.setText(array_answers.get(2));
                    option_4.setText(array_answers.get(3));
                } else if (isMultiple == 2) {
                    choicesGridview.setVisibility(View.GONE);
                    answerGridview.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    trueFalseLayout.setVisibility(View.VISIBLE);
                    revealButton.setText(getString(R.string.show_option));
                    // In true/false mode, correct_answer keeps the raw "0" or "1", and the dialogs
                    // show the matching button label.
                    correct_answer = AnswerText;
                    if (AnswerText.equalsIgnoreCase("0"))
                        OriginalAnswer = true_option.getText().toString();
                    else
                        OriginalAnswer = false_option.getText().toString();
                } else {
                    // Spelling mode: shows the tile and slot grids and hides the option and
                    // true/false layouts.
                    choicesGridview.setVisibility(View.VISIBLE);
                    answerGridview.setVisibility(View.VISIBLE);
                    trueFalseLayout.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    revealButton.setText(getString(R.string.show_answer));
                    // Records where each space falls in the space-free answer. Subtracting the
                    // spaces already seen keeps each index aligned after removal: in "AB CD EF"
                    // the spaces give 1 and 3.
                    for (int i = 0; i < AnswerText.length(); i++) {
                        if (String.valueOf(AnswerText.charAt(i)).equals(" ")) {
                            int index = i - spacePosition.size() - 1;
                            spacePosition.add(index);
                        }
                    }
                    // Removes spaces, then keeps only the text after the last "/": "xy/ABC" gives
                    // "ABC", and text with no "/" is kept whole.
                    AnswerText = AnswerText.replace(" ", "");
                    correct_answer = AnswerText;
                    correct_answer = correct_answer.substring(correct_answer.lastIndexOf("/") + 1);
                    answer = correct_answer.toCharArray();
                    // The capacity hint does not fill the list; it starts empty, as the clear
                    // below also ensures.
                    user_selected_choices_positions = new ArrayList<>(answer.length);
                    user_submit_answer = new char[answer.length];
                    choicesLetters.clear();
                    user_selected_choices_positions.clear();

                    // One tile per answer letter plus the same number of random decoys, all
                    // shuffled. "CAT" yields six tiles, three of them drawn from
                    // alphabet_character.
                    for (char character : answer) {
                        choicesLetters.add(String.valueOf(character));
                    }
                    Random ran = new Random();
                    for (int j = answer.length; j < answer.length * 2; j++)
                        choicesLetters.add(alphabet_character[ran.nextInt(alphabet_character.length)]);

                    Collections.shuffle(choicesLetters);

                    // The slot grid starts from all-space placeholders, while user_submit_answer
                    // starts as '\0' and is shown once the first letter is placed.
                    recyclerAnswersAdapter = new RecyclerAnswersAdapter(answerFields(), this);
                    recyclerChoicesAdapter = new RecyclerChoicesAdapter(choicesLetters, this, this);
                    recyclerAnswersAdapter.notifyDataSetChanged();
                    recyclerChoicesAdapter.notifyDataSetChanged();
                    choicesGridview.setAdapter(recyclerChoicesAdapter);
                    answerGridview.setAdapter(recyclerAnswersAdapter);
                }

            } else {
                retrieveData();
            }
        } else {
            // Past the end: the counter shows the final count, such as "10/10".
            if (currentLevelQuestion <= NumberOfQuestionsInLevel)
                questionNumberTV.setText((currentLevelQuestion) + "/" + NumberOfQuestionsInLevel);

            // Pass mark: the level score as a percentage of the question count is compared with
            // pass_average. Example: 7 of 10 gives 70.0. The stored index defaults to 1 here, so a
            // missing key still leads to grading.
            if (preferences.getInt("currentLevelQuestion" + code + "_" + level, 1) >= 1) {
                float estimate = preferences.getInt("total" + code + "_" + level, 0) / (float) NumberOfQuestionsInLevel * 100;
                if (estimate >= Float.parseFloat(getString(R.string.pass_average))) {
                    coinsTV.setText(preferences.getInt("points", 0) + "");
                    Finish_Level_Dialog();
                    // Passing also uploads scores, totals and coins when online and logged in.
                    UploadData();
                } else Failed_Level_Dialog();
            }
        }
    }

    /**
     * One space per answer letter, used as the blank display for a freshly laid-out spelling
     * question.
     */
    private char[] answerFields() {
        char[] chars = new char[answer.length];

        for (int i = 0; i < answer.length; i++)
            chars[i] = ' ';

        return chars;
    }

    /**
     * Captures the screen with getLocalBitmapUri and opens a share chooser with the image and a
     * store-page text for this package. Nothing happens when the capture fails and returns null.
     */
    public void ShareScreenshot() {
        String shareBody;
        String package_name = getPackageName();
        Uri uri = getLocalBitmapUri();
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            shareBody = getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + package_name;
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.askfriends)));
        }
    }

    public Uri getLocalBitmapUri() {
        LinearLayout layout = findViewById(R.id.parent);
        layout.buildDrawingCache();
        Bitmap imageInternal = layout.getDrawingCache();
        Uri uri = null;
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + getString(R.string.app_name) + "/");
            file.mkdirs();
            String path;
            if (Build.VERSION.SDK_INT >= 29) {
                path = "/" + System.currentTimeMillis() + "share_image.png";
                file = new File(file, path);
            } else {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            imageInternal.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Ad break offered every adsCounter questions. It pauses the countdown but leaves isRunning
     * set, so the back button can resume it. The continue button plays a rewarded video, which
     * grants one coin.
     */
    public void Ads_Dialog() {

        if (isRunning) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Recorded before showing, so NextQuestion does not open this dialog again for the same
        // index.
        showed_ad_question = currentLevelQuestion;

        if (preferences.getBoolean("sounds", true)) {
            adPlayer = MediaPlayer.create(this, R.raw.ads);
            adPlayer.start();
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ads_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setCancelable(false);

        MaterialButton continueButton = dialog.findViewById(R.id.continue_button);
        MaterialButton backButton = dialog.findViewById(R.id.back_button);
        TextView mAdsTitle = dialog.findViewById(R.id.rest_title);

        ImageView background_image = dialog.findViewById(R.id.imageView);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        // Level progress as a whole percent, truncated: stored index 5 of 20 gives 25.
        int estimate = (int) (preferences.getInt("currentLevelQuestion" + code + "_" + level, 0) / (float) NumberOfQuestionsInLevel * 100);

        mAdsTitle.setText(getString(R.string.adsText1) + " " + estimate + "% " + getString(R.string.adsText2));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        mAdsTitle.setTypeface(typeface);
        continueButton.setTypeface(typeface, Typeface.BOLD);
        backButton.setTypeface(typeface, Typeface.BOLD);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (preferences.getBoolean("sounds", true) && adPlayer != null)
                    if (adPlayer.isPlaying()) adPlayer.stop();

                showRewardedVideo();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isRunning) {
                    NewCountDown();
                }
                dialog.dismiss();
                if (preferences.getBoolean("sounds", true) && adPlayer != null)
                    if (adPlayer.isPlaying()) adPlayer.stop();
            }
        });

        dialog.show();
    }

    /**
     * Sends level and category scores, the overall total and coins, only when a network is up and
     * a user is logged in.
     */
    public void UploadData() {

        if (isOnline() && SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
            postScoresAPIRequest(URLs.URL_UPLOAD_SCORES);
            postTotalAPIRequest(URLs.URL_UPLOAD_TOTAL);
            postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
        }

    }

    /**
     * Level passed: stores the done flag, which postScoresAPIRequest sends as levelDone, and shows
     * the score. Replay costs replay_point coins and clears the level's score and progress before
     * restarting this activity; back returns to LevelsActivity.
     */
    public void Finish_Level_Dialog() {

        // Set before the dialog opens, so the upload that UploadData sends right after includes
        // it.
        editor.putString("done_" + code + "_" + level, "yes");
        editor.apply();

        if (preferences.getBoolean("sounds", true)) {
            finishPlayer = MediaPlayer.create(this, R.raw.finish);
            finishPlayer.start();
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.finish_level_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(false);

        MaterialButton replay_button = dialog.findViewById(R.id.replay_button);
        MaterialButton back_button = dialog.findViewById(R.id.back_button);
        TextView loginTitle = dialog.findViewById(R.id.loginTitle);
        TextView line = dialog.findViewById(R.id.line);
        TextView mLevelTitle = dialog.findViewById(R.id.level_title);

        ImageView background_image = dialog.findViewById(R.id.imageView);
        ImageView animatedImage = dialog.findViewById(R.id.animatedImage);
        background_image.setImageResource(R.drawable.endlevel);
        Glide.with(getApplicationContext())
                .asGif()
                .load(R.drawable.party)
                .into(animatedImage);

        // The sign-in prompt and its divider are shown only to users who are not logged in.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            loginTitle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        // Two decimals in English format, so the separator is always a dot: 2 of 3 shows "66.67".
        float estimate = preferences.getInt("total" + code + "_" + level, 0) / (float) NumberOfQuestionsInLevel * 100;
        mLevelTitle.setText(getString(R.string.endLevel) + " " + String.format(Locale.ENGLISH, "%.2f", estimate) + "%");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        mLevelTitle.setTypeface(typeface, Typeface.BOLD);
        replay_button.setTypeface(typeface, Typeface.BOLD);
        back_button.setTypeface(typeface, Typeface.BOLD);

        replay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replay removes this level's points from the category and overall totals, rewinds
                // the category counter by one level's worth of questions, zeroes the level score
                // and index, and charges the replay cost. Example: category 30 and level 8 become
                // category 22 and level 0.
                if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.replay_point))) {
                    currentLevelQuestion = 1;
                    CurrentQuestion = 0;
                    if (preferences.getBoolean("sounds", true) && finishPlayer != null) {
                        if (finishPlayer.isPlaying())
                            finishPlayer.stop();
                    }

                    // apply() updates the in-memory values at once, so each later read already
                    // sees the earlier writes.
                    editor.putInt("CurrentQuestion" + code, preferences.getInt("CurrentQuestion" + code, 0) - NumberOfQuestionsInLevel);
                    editor.apply();
                    // The level total is read here and zeroed only in the next batch, so these
                    // subtractions use its old value.
                    editor.putInt("total" + code, preferences.getInt("total" + code, 0) - preferences.getInt("total" + code + "_" + level, 0));
                    editor.putInt("total", preferences.getInt("total", 0) - preferences.getInt("total" + code + "_" + level, 0));
                    editor.apply();
                    editor.putInt("total" + code + "_" + level, 0);
                    editor.putInt("currentLevelQuestion" + code + "_" + level, 0);
                    editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.replay_point)));
                    editor.apply();
                    postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                    coinsTV.setText(preferences.getInt("points", 0) + "");
                    // Both branches restart this activity with the same extras. The logged-in
                    // online branch first uploads the reset scores; the other sends only the coin
                    // update made above.
                    if (isOnline() && SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        postScoresAPIRequest(URLs.URL_UPLOAD_SCORES);
                        postTotalAPIRequest(URLs.URL_UPLOAD_TOTAL);
                        postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                        Intent intent = new Intent(
                                MainActivity.this,
                                MainActivity.class
                        );
                        intent.putExtra(
                                "category",
                                code
                        );
                        intent.putExtra(
                                "level",
                                level
                        );
                        intent.putExtra(
                                "title",
                                title
                        );
                        intent.putExtra(
                                "levels",
                                levels
                        );
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(intent);
                        overridePendingTransition(R.anim.goup, R.anim.godown);
                        dialog.dismiss();
                        // Disabling both buttons stops a second tap from starting the restart
                        // twice.
                        replay_button.setClickable(false);
                        back_button.setClickable(false);
                    } else {
                        Intent intent = new Intent(
                                MainActivity.this,
                                MainActivity.class
                        );
                        intent.putExtra(
                                "category",
                                code
                        );
                        intent.putExtra(
                                "level",
                                level
                        );
                        intent.putExtra(
                                "title",
                                title
                        );
                        intent.putExtra(
                                "levels",
                                levels
                        );
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(intent);
                        overridePendingTransition(R.anim.goup, R.anim.godown);
                        dialog.dismiss();
                        replay_button.setClickable(false);
                        back_button.setClickable(false);
                    }
                } else {
                    Coins_Dialog();
                }
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The in-memory counters change here, but the stored ones keep the finished
                // level's values.
                currentLevelQuestion = 1;
                CurrentQuestion = 0;
                dialog.dismiss();
                if (preferences.getBoolean("sounds", true) && finishPlayer != null)
                    if (finishPlayer.isPlaying()) finishPlayer.stop();
                Intent intent = new Intent(
                        MainActivity.this,
                        LevelsActivity.class
                );
                intent.putExtra(
                        "id",
                        code
                );
                intent.putExtra(
                        "levels",
                        levels
                );
                intent.putExtra(
                        "title",
                        title
                );
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }
        });

        // Sends a guest to registration, clearing the task so the quiz screens are left behind.
        loginTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(
                        MainActivity.this,
                        RegistrationActivity.class
                );
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK
                );
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }
        });

        dialog.show();
    }

    /**
     * Level failed: shows the level score as a percentage with two decimals. Replay and back
     * behave as in Finish_Level_Dialog, including the replay cost and the reset of this level's
     * totals, counters and index.
     */
    public void Failed_Level_Dialog() {

        // The player is created in any case but started only when sounds are on; the buttons stop
        // it only in that case.
        wrongPlayer = MediaPlayer.create(this, R.raw.wrong);

        if (preferences.getBoolean("sounds", true))
            wrongPlayer.start();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.failed_level_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setCancelable(false);

        MaterialButton replay_button = dialog.findViewById(R.id.replay_button);
        MaterialButton back_button = dialog.findViewById(R.id.back_button);
        TextView mLevelTitle = dialog.findViewById(R.id.level_title);
        TextView mFailedAverage = dialog.findViewById(R.id.failed_average);

        ImageView background_image = dialog.findViewById(R.id.imageView);
        background_image.setImageResource(R.drawable.wrong);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);


        float estimate = preferences.getInt("total" + code + "_" + level, 0) / (float) NumberOfQuestionsInLevel * 100;

        mLevelTitle.setText(getString(R.string.failedLevel) + " ");
        mFailedAverage.setText(getString(R.string.failedAverage) + " " + String.format(Locale.ENGLISH, "%.2f", estimate) + "%");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        mLevelTitle.setTypeface(typeface, Typeface.BOLD);
        mFailedAverage.setTypeface(typeface, Typeface.BOLD);
        replay_button.setTypeface(typeface, Typeface.BOLD);
        back_button.setTypeface(typeface, Typeface.BOLD);


        replay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getInt("points", 0) >= Integer.parseInt(getString(R.string.replay_point))) {
                    currentLevelQuestion = 1;
                    CurrentQuestion = 0;
                    if (preferences.getBoolean("sounds", true) && wrongPlayer != null) {
                        if (wrongPlayer.isPlaying())
                            wrongPlayer.stop();
                    }
                    editor.putInt("CurrentQuestion" + code, preferences.getInt("CurrentQuestion" + code, 0) - NumberOfQuestionsInLevel);
                    editor.apply();
                    editor.putInt("total" + code, preferences.getInt("total" + code, 0) - preferences.getInt("total" + code + "_" + level, 0));
                    editor.putInt("total", preferences.getInt("total", 0) - preferences.getInt("total" + code + "_" + level, 0));
                    editor.apply();
                    editor.putInt("total" + code + "_" + level, 0);
                    editor.putInt("currentLevelQuestion" + code + "_" + level, 0);
                    editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.replay_point)));
                    editor.apply();
                    postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                    coinsTV.setText(preferences.getInt("points", 0) + "");
                    if (isOnline() && SharedPrefManager.getInstance(getApplicationContext()).isLoggedIn()) {
                        postScoresAPIRequest(URLs.URL_UPLOAD_SCORES);
                        postTotalAPIRequest(URLs.URL_UPLOAD_TOTAL);
                        postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                        Intent intent = new Intent(
                                MainActivity.this,
                                MainActivity.class
                        );
                        intent.putExtra(
                                "category",
                                code
                        );
                        intent.putExtra(
                                "level",
                                level
                        );
                        intent.putExtra(
                                "title",
                                title
                        );
                        intent.putExtra(
                                "levels",
                                levels
                        );
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(intent);
                        overridePendingTransition(R.anim.goup, R.anim.godown);
                        dialog.dismiss();
                        replay_button.setClickable(false);
                        back_button.setClickable(false);
                    } else {
                        Intent intent = new Intent(
                                MainActivity.this,
                                MainActivity.class
                        );
                        intent.putExtra(
                                "category",
                                code
                        );
                        intent.putExtra(
                                "level",
                                level
                        );
                        intent.putExtra(
                                "title",
                                title
                        );
                        intent.putExtra(
                                "levels",
                                levels
                        );
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(intent);
                        overridePendingTransition(R.anim.goup, R.anim.godown);
                        dialog.dismiss();
                        replay_button.setClickable(false);
                        back_button.setClickable(false);
                    }
                } else {
                    Coins_Dialog();
                }
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentLevelQuestion = 1;
                CurrentQuestion = 0;
                dialog.dismiss();
                if (preferences.getBoolean("sounds", true) && wrongPlayer != null)
                    if (wrongPlayer.isPlaying()) wrongPlayer.stop();

                Intent intent = new Intent(
                        MainActivity.this,
                        LevelsActivity.class
                );
                intent.putExtra(
                        "id",
                        code
                );
                intent.putExtra(
                        "levels",
                        levels
                );
                intent.putExtra(
                        "title",
                        title
                );
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
                overridePendingTransition(R.anim.goup, R.anim.godown);
            }
        });

        dialog.show();
    }


    /**
     * Offered when the user cannot afford a hint. The show button plays a rewarded video for one
     * coin, the pay button starts the coin purchase, and back resumes the countdown.
     */
    public void Reveal_Answer_Dialog() {

        final Dialog dialogRevealLetter = new Dialog(this);
        dialogRevealLetter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRevealLetter.setContentView(R.layout.reveal_letter_dialog_layout);
        dialogRevealLetter.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRevealLetter.setCancelable(false);

        ImageView background_image = dialogRevealLetter.findViewById(R.id.imageView);
        MaterialButton showButton = dialogRevealLetter.findViewById(R.id.show);
        MaterialButton payButton = dialogRevealLetter.findViewById(R.id.pay);
        TextView back = dialogRevealLetter.findViewById(R.id.back);
        TextView reveal_coins_text = dialogRevealLetter.findViewById(R.id.text);

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        reveal_coins_text.setTypeface(mainFont, Typeface.BOLD);
        showButton.setTypeface(mainFont, Typeface.BOLD);
        payButton.setTypeface(mainFont, Typeface.BOLD);
        back.setTypeface(mainFont, Typeface.BOLD);

        // Spelling mode gets the reveal-letter text; option and true/false modes get the
        // fifty-fifty text. Both quote the hint_point cost.
        if (isMultiple == 0)
            reveal_coins_text.setText(getString(R.string.reveal_point_warning) + " " + getString(R.string.hint_point) + " " + getString(R.string.coin));
        else if (isMultiple == 1)
            reveal_coins_text.setText(getString(R.string.fifty_point_warning) + " " + getString(R.string.hint_point) + " " + getString(R.string.coin));
        else
            reveal_coins_text.setText(getString(R.string.fifty_point_warning) + " " + getString(R.string.hint_point) + " " + getString(R.string.coin));


        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on first tap so two taps cannot start two ads. If no ad is loaded yet,
                // a load starts and the dialog stays open with the button still disabled.
                showButton.setEnabled(false);
                skipPressed = false;
                showAnswer = true;
                if (isOnline()) {
                    if (rewardedAd != null) {
                        showRewardedVideo();
                        dialogRevealLetter.dismiss();
                    } else
                        loadRewardedAd();
                } else {
                    Snackbar.make(showButton, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase flow runs on its own after this: billing connects, queries the
                // product and launches the purchase sheet.
                billingSetup();
                dialogRevealLetter.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning) {
                    NewCountDown();
                }
                dialogRevealLetter.dismiss();
            }
        });

        dialogRevealLetter.show();
    }

    /**
     * Offered when the user cannot afford a skip. It works like Reveal_Answer_Dialog; the reward
     * is one coin, not a skip, and skipPressed is set before the ad.
     */
    public void Skip_Dialog() {

        final Dialog dialogRevealLetter = new Dialog(this);
        dialogRevealLetter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRevealLetter.setContentView(R.layout.skip_dialog_layout);
        dialogRevealLetter.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRevealLetter.setCancelable(false);

        ImageView background_image = dialogRevealLetter.findViewById(R.id.imageView);
        MaterialButton showButton = dialogRevealLetter.findViewById(R.id.show);
        MaterialButton payButton = dialogRevealLetter.findViewById(R.id.pay);
        TextView back = dialogRevealLetter.findViewById(R.id.back);
        TextView reveal_coins_text = dialogRevealLetter.findViewById(R.id.text);

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        reveal_coins_text.setTypeface(mainFont, Typeface.BOLD);
        showButton.setTypeface(mainFont, Typeface.BOLD);
        payButton.setTypeface(mainFont, Typeface.BOLD);
        back.setTypeface(mainFont, Typeface.BOLD);

        reveal_coins_text.setText(getString(R.string.skip_point_warning) + " " + getString(R.string.skip_point) + " " + getString(R.string.coin));

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showButton.setEnabled(false);
                skipPressed = true;
                showAnswer = false;
                if (isOnline()) {
                    if (rewardedAd != null) {
                        showRewardedVideo();
                        dialogRevealLetter.dismiss();
                    } else
                        loadRewardedAd();
                } else {
                    Snackbar.make(showButton, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingSetup();
                dialogRevealLetter.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning) {
                    NewCountDown();
                }
                dialogRevealLetter.dismiss();
            }
        });

        dialogRevealLetter.show();
    }

    /**
     * Shows the accepted answer after a correct Done. The counters have already moved on, so
     * continue makes retrieveData load the next question.
     */
    public void Correct_Dialog() {

        if (preferences.getBoolean("sounds", true)) {
            correctPlayer = MediaPlayer.create(this, R.raw.correct);
            correctPlayer.start();
        }

        final Dialog dialogCorrect = new Dialog(this);
        dialogCorrect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCorrect.setContentView(R.layout.correct_dialog_layout);
        dialogCorrect.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialogCorrect.setCancelable(false);

        ImageView background_image = dialogCorrect.findViewById(R.id.imageView);
        MaterialButton continueCorrect = dialogCorrect.findViewById(R.id.continue_button);
        TextView perfect = dialogCorrect.findViewById(R.id.perfect);
        TextView answer = dialogCorrect.findViewById(R.id.answer);

        answer.setText(OriginalAnswer);
        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        answer.setTypeface(mainFont);
        continueCorrect.setTypeface(mainFont, Typeface.BOLD);
        perfect.setTypeface(mainFont);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        continueCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retrieveData();
                if (correctPlayer != null && correctPlayer.isPlaying())
                    correctPlayer.stop();
                dialogCorrect.dismiss();
            }
        });
        dialogCorrect.show();
    }

    /**
     * Shown after a wrong Done. Try again only closes it; the question and the running countdown
     * carry on.
     */
    public void Wrong_Dialog() {

        wrongPlayer = MediaPlayer.create(this, R.raw.wrong);

        if (preferences.getBoolean("sounds", true))
            wrongPlayer.start();

        // Stored statically so Timeout_Dialog can dismiss it if time runs out while it is open.
        dialogWrong = new Dialog(this);
        dialogWrong.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWrong.setContentView(R.layout.wrong_dialog_layout);
        dialogWrong.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialogWrong.setCancelable(false);

        ImageView background_image = dialogWrong.findViewById(R.id.imageView);
        MaterialButton mTryAgainButton = dialogWrong.findViewById(R.id.try_again_button);
        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        mTryAgainButton.setTypeface(mainFont, Typeface.BOLD);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrongPlayer != null && wrongPlayer.isPlaying())
                    wrongPlayer.stop();
                dialogWrong.dismiss();
            }
        });
        dialogWrong.show();
    }

    /**
     * Shown when a replay cannot be afforded. It offers a rewarded video or the coin purchase;
     * back only closes it, since no countdown runs after a level ends.
     */
    public void Coins_Dialog() {

        final Dialog dialogRevealLetter = new Dialog(this);
        dialogRevealLetter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRevealLetter.setContentView(R.layout.coins_dialog_layout);
        dialogRevealLetter.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRevealLetter.setCancelable(false);

        ImageView background_image = dialogRevealLetter.findViewById(R.id.imageView);
        MaterialButton showButton = dialogRevealLetter.findViewById(R.id.show);
        MaterialButton payButton = dialogRevealLetter.findViewById(R.id.pay);
        TextView back = dialogRevealLetter.findViewById(R.id.back);
        TextView reveal_coins_text = dialogRevealLetter.findViewById(R.id.text);

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        reveal_coins_text.setTypeface(mainFont, Typeface.BOLD);
        showButton.setTypeface(mainFont, Typeface.BOLD);
        payButton.setTypeface(mainFont, Typeface.BOLD);
        back.setTypeface(mainFont, Typeface.BOLD);

        reveal_coins_text.setText(getString(R.string.replay_point_warning) + " " + getString(R.string.replay_point) + " " + getString(R.string.coin));

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showButton.setEnabled(false);
                if (isOnline()) {
                    if (rewardedAd != null) {
                        showRewardedVideo();
                        dialogRevealLetter.dismiss();
                    } else
                        loadRewardedAd();
                } else {
                    Snackbar.make(showButton, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingSetup();
                dialogRevealLetter.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRevealLetter.dismiss();
            }
        });

        dialogRevealLetter.show();
    }

    /**
     * Shown when an AI answer cannot be afforded. It reuses the coin dialog layout with the
     * ai_point cost text, and back resumes the countdown paused by the AI button.
     */
    public void AI_Dialog() {

        final Dialog dialogRevealLetter = new Dialog(this);
        dialogRevealLetter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRevealLetter.setContentView(R.layout.coins_dialog_layout);
        dialogRevealLetter.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogRevealLetter.setCancelable(false);

        ImageView background_image = dialogRevealLetter.findViewById(R.id.imageView);
        MaterialButton showButton = dialogRevealLetter.findViewById(R.id.show);
        MaterialButton payButton = dialogRevealLetter.findViewById(R.id.pay);
        TextView back = dialogRevealLetter.findViewById(R.id.back);
        TextView reveal_coins_text = dialogRevealLetter.findViewById(R.id.text);

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        background_image.setAnimation(blinkAnimation);

        Typeface mainFont = Typeface.createFromAsset(getAssets(), "fonts/WorkSans-Regular.ttf");
        reveal_coins_text.setTypeface(mainFont, Typeface.BOLD);
        showButton.setTypeface(mainFont, Typeface.BOLD);
        payButton.setTypeface(mainFont, Typeface.BOLD);
        back.setTypeface(mainFont, Typeface.BOLD);

        reveal_coins_text.setText(getString(R.string.ai_point_warning) + " " + getString(R.string.ai_point) + " " + getString(R.string.coin));

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showButton.setEnabled(false);
                if (isOnline()) {
                    if (rewardedAd != null) {
                        showRewardedVideo();
                        dialogRevealLetter.dismiss();
                    } else
                        loadRewardedAd();
                } else {
                    Snackbar.make(showButton, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingSetup();
                dialogRevealLetter.dismiss();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRevealLetter.dismiss();
                if (isRunning)
                    NewCountDown();
            }
        });

        dialogRevealLetter.show();
    }

    /**
     * True when the active network is connected or still connecting; false when there is none.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    /**
     * Sets the question count from the loaded list and attaches the click listeners. Offline, it
     * shows a toast and finishes the activity; with an empty list it only shows a toast.
     */
    public void retrieveNumberOfQuestions() {
        if (questionsList.size() > 0) {
            if (isOnline()) {
                NumberOfQuestionsInLevel = questionsList.size();
                Log.d("NumberOfQLevel", NumberOfQuestionsInLevel + "-");
                enableViews();
            } else {
                Toast.makeText(this, getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.nodata), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listeners are attached only here, after questions arrive, so controls stay inert until there
     * is something to answer.
     */
    public void enableViews() {
        if (NumberOfQuestionsInLevel > 0) {
            revealButton.setOnClickListener(this);
            askButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
            askAI.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            option_1.setOnClickListener(this);
            option_2.setOnClickListener(this);
            option_3.setOnClickListener(this);
            option_4.setOnClickListener(this);
            true_option.setOnClickListener(this);
            false_option.setOnClickListener(this);
        } else {
            Toast.makeText(this, getString(R.string.nodata), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the question at currentLevelQuestion into the static fields, places the voice button
     * and plays the question audio, then calls NextQuestion. Every field and the saved remaining
     * time are reset first, so a new question starts with its full timer. An index past the list
     * leaves them empty, and NextQuestion then grades the level.
     */
    public void retrieveData() {

        QuestionText = "";
        AnswerText = "";
        OriginalAnswer = "";
        ImageURL = "";
        VoiceURL = "";
        timeInSeconds = 0;
        isMultiple = 0;
        lastMillisUntilFinished = 0;
        spacePosition.clear();

        option_1.setBackgroundColor(context.getResources().getColor(R.color.white));
        option_1.setTextColor(context.getResources().getColor(R.color.grayDark));
        option_2.setBackgroundColor(context.getResources().getColor(R.color.white));
        option_2.setTextColor(context.getResources().getColor(R.color.grayDark));
        option_3.setBackgroundColor(getResources().getColor(R.color.white));
        option_3.setTextColor(getResources().getColor(R.color.grayDark));
        option_4.setBackgroundColor(getResources().getColor(R.color.white));
        option_4.setTextColor(getResources().getColor(R.color.grayDark));
        true_option.setBackgroundColor(getResources().getColor(R.color.white));
        true_option.setTextColor(getResources().getColor(R.color.green));
        false_option.setBackgroundColor(getResources().getColor(R.color.white));
        false_option.setTextColor(getResources().getColor(R.color.red));


        if (questionsList.size() > 0) {
            if (isOnline()) {
                // If the index has run past the list, nothing is loaded, and NextQuestion takes
                // its end-of-level branch.
                if (currentLevelQuestion < questionsList.size()) {
                    QuestionText = questionsList.get(currentLevelQuestion).getQuestion();
                    AnswerText = questionsList.get(currentLevelQuestion).getAnswer();
                    ImageURL = questionsList.get(currentLevelQuestion).getImage();
                    VoiceURL = questionsList.get(currentLevelQuestion).getSound();
                    timeInSeconds = questionsList.get(currentLevelQuestion).getTimer();
                    isMultiple = questionsList.get(currentLevelQuestion).getIsMultiple();
                    OriginalAnswer = AnswerText;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Without an image the voice button is centred (-1 is RelativeLayout.TRUE) and
                    // the image area shrinks to its content. With an image it is pinned to the
                    // image's start and bottom edges, and the area takes the same 230 dp sizing as
                    // in NextQuestion.
                    if (ImageURL.isEmpty()) {
                        questionImage.setVisibility(View.GONE);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        voiceImage.setBackgroundResource(R.drawable.choice_item);
                        LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                        imageparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageLayout.setLayoutParams(imageparam);
                    } else {
                        questionImage.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                        if (isTablet) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                int heightInDp = (int) (230 * scale);
                                imageparam.height = heightInDp * 2;
                                imageLayout.setLayoutParams(imageparam);
                            }
                        } else {
                            int heightInDp = (int) (230 * scale);
                            imageparam.height = heightInDp;
                            imageLayout.setLayoutParams(imageparam);
                        }
                        layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.questionImage);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.questionImage);
                        voiceImage.setBackgroundResource(R.drawable.border_background);
                    }

                    voiceImage.setLayoutParams(layoutParams);

                    // Audio plays only for a URL containing "http". A music volume below 3
                    // triggers a reminder toast.
                    if (!VoiceURL.isEmpty() && VoiceURL.contains("http")) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (currentVolume < 3) {
                            Toast.makeText(this, getString(R.string.volume), Toast.LENGTH_LONG).show();
                        }
                        try {
                            voiceImage.setVisibility(View.VISIBLE);
                            // The button stays disabled while the clip plays, and the completion
                            // listener enables it again.
                            voiceImage.setEnabled(false);
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(VoiceURL);
                            // prepare() loads the remote clip synchronously, holding the UI thread
                            // until the source is ready. Any failure is caught and printed,
                            // leaving the question without audio.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Restores the image area and button background to match
                                    // whether the question has an image, then re-enables replay.
                                    if (ImageURL.isEmpty()) {
                                        voiceImage.setBackgroundResource(R.drawable.choice_item);
                                        questionImage.setVisibility(View.GONE);
                                        LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                                        imageparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        imageLayout.setLayoutParams(imageparam);
                                    } else {
                                        voiceImage.setBackgroundResource(R.drawable.border_background);
                                        questionImage.setVisibility(View.VISIBLE);
                                        LinearLayout.LayoutParams imageparam = (LinearLayout.LayoutParams) imageLayout.getLayoutParams();
                                        int heightInDp = (int) (230 * scale);
                                        if (isTablet) {
                                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                imageparam.height = heightInDp * 2;
                                                imageLayout.setLayoutParams(imageparam);
                                            }
                                        } else {
                                            imageparam.height = heightInDp;
                                            imageLayout.setLayoutParams(imageparam);
                                        }
                                    }
                                    voiceImage.setEnabled(true);
                                }
                            });
                            // Replays the clip only when it is not already playing, switching to
                            // the playing-state background.
                            voiceImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!mediaPlayer.isPlaying()) {
                                        if (ImageURL.isEmpty())
                                            voiceImage.setBackgroundResource(R.drawable.background_nocorner);
                                        else
                                            voiceImage.setBackgroundResource(R.drawable.speaker_background);
                                        voiceImage.setEnabled(false);
                                        mediaPlayer.start();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        voiceImage.setVisibility(View.GONE);

                }
                NextQuestion();
            } else {
                Snackbar.make(doneButton, getString(R.string.checkInternet), Snackbar.LENGTH_SHORT).show();
                MainActivity.this.finish();
            }
        } else {
            Snackbar.make(doneButton, getString(R.string.nodata), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows "title - level", or the generic level label with category and level when no title was
     * passed.
     */
    public void retrieveQuestionTile() {
        if (title != null)
            LevelNumberTV.setText(title + " - " + level);
        else
            LevelNumberTV.setText(getString(R.string.level) + " " + code + " - " + level);
    }

    /**
     * Stops question audio and the tick sound whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        readyForReview = true;

        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (tickPlayer != null && tickPlayer.isPlaying())
            tickPlayer.stop();
    }

    /**
     * Starts the question countdown, which ticks once a second. A question with no time limit
     * hides the bar. When lastMillisUntilFinished is above zero, the timer resumes from it: a
     * 30-second question paused with 12,400 ms left sets the bar to 12 and runs 12,400 ms more.
     */
    public void NewCountDown() {

        if (timeInSeconds > 0) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(timeInSeconds);
            progressBar.setProgress(timeInSeconds);

            if (lastMillisUntilFinished > 0) {
                // The cast binds before the division, so the long is cast to int first; remaining
                // times are far below int range.
                progressBar.setProgress((int) lastMillisUntilFinished / 1000);
                countDownTimer = new CountDownTimer(lastMillisUntilFinished, 1000) {
                    @SuppressLint("NewApi")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // If a tick reports more time than was saved, it is reduced to one second
                        // below the saved value, so the remaining time never goes back up.
                        if (lastMillisUntilFinished > 0 && lastMillisUntilFinished < millisUntilFinished) {
                            millisUntilFinished = lastMillisUntilFinished - 1000;
                        }
                        lastMillisUntilFinished = millisUntilFinished;
                        Log.d("testtest>>>", (millisUntilFinished / 1000) + ">>>" + (lastMillisUntilFinished / 1000));
                        isRunning = true;
                        progressBar.setProgress(progressBar.getProgress() - 1);
                        // At five steps left, the tick sound starts if sounds are on.
                        if (progressBar.getProgress() == 5) {
                            tickPlayer = MediaPlayer.create(context, R.raw.tick);
                            if (preferences.getBoolean("sounds", true))
                                tickPlayer.start();
                        }
                    }

                    @Override
                    public void onFinish() {
                        isRunning = false;
                        // The timeout dialog is not opened on a finishing activity, which has no
                        // window to show it in.
                        if (!MainActivity.this.isFinishing())
                            Timeout_Dialog();
                    }
                }.start();
            } else {
                countDownTimer = new CountDownTimer(1000L * timeInSeconds, 1000) {
                    @SuppressLint("NewApi")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        lastMillisUntilFinished = millisUntilFinished;
                        Log.d("testtest>>>==", (millisUntilFinished / 1000) + ">>>" + (lastMillisUntilFinished / 1000));
                        isRunning = true;
                        progressBar.setProgress(progressBar.getProgress() - 1);
                        if (progressBar.getProgress() == 5) {
                            tickPlayer = MediaPlayer.create(context, R.raw.tick);
                            if (preferences.getBoolean("sounds", true))
                                tickPlayer.start();
                        }
                    }

                    @Override
                    public void onFinish() {
                        isRunning = false;
                        if (!MainActivity.this.isFinishing())
                            Timeout_Dialog();
                    }
                }.start();
            }
        } else
            progressBar.setVisibility(View.GONE);

    }

    /**
     * Time ran out: stops the timer, closes any open wrong-answer dialog and shows the correct
     * answer. The question counts as missed: both counters advance, and the three totals drop by
     * one when the level total is above zero. Continue loads the next question.
     */
    public void Timeout_Dialog() {
        if (isRunning) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        isRunning = false;

        timeoutPlayer = MediaPlayer.create(context, R.raw.timeout);
        if (preferences.getBoolean("sounds", true))
            timeoutPlayer.start();

        if (dialogWrong != null) {
            if (dialogWrong.isShowing())
                dialogWrong.dismiss();
        }

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.timeout_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setCancelable(false);

        MaterialButton continueButton = dialog.findViewById(R.id.continue_button);
        TextView mTimeoutText = dialog.findViewById(R.id.timeout_title);
        TextView mCorrectAnswer = dialog.findViewById(R.id.correct_answer);
        ImageView background_image = dialog.findViewById(R.id.imageView);
        clockwiseAnimation = AnimationUtils.loadAnimation(context, R.anim.clockwise);
        background_image.setAnimation(clockwiseAnimation);
        mCorrectAnswer.setText(OriginalAnswer);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/WorkSans-Regular.ttf");
        mTimeoutText.setTypeface(typeface);
        mCorrectAnswer.setTypeface(typeface, Typeface.BOLD);
        continueButton.setTypeface(typeface, Typeface.BOLD);

        CurrentQuestion = CurrentQuestion + 1;
        currentLevelQuestion = currentLevelQuestion + 1;
        editor.putInt("CurrentQuestion" + code, CurrentQuestion);
        editor.putInt("currentLevelQuestion" + code + "_" + level, currentLevelQuestion);
        editor.apply();

        if (preferences.getInt("total" + code + "_" + level, 0) > 0) {
            editor.putInt("total" + code, preferences.getInt("total" + code, 0) - 1);
            editor.putInt("total" + code + "_" + level, preferences.getInt("total" + code + "_" + level, 0) - 1);
            editor.putInt("total", preferences.getInt("total", 0) - 1);
            editor.apply();
            scoreTV.setText(String.valueOf(preferences.getInt("total" + code + "_" + level, 0)));
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retrieveData();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Cancels the countdown but leaves isRunning and lastMillisUntilFinished as they are, so
     * onResume continues from the remaining time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRunning) {
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = null;
            if (tickPlayer != null) {
                if (tickPlayer.isPlaying())
                    tickPlayer.stop();
            }
        }
    }


    /**
     * Restarts a paused countdown from the saved remaining milliseconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRunning) {
            NewCountDown();
        }
        if (!isRunning && skipped) {
            skipped = !skipped;
        }
    }


    /**
     * Loads one rewarded ad only when none is held; the callbacks store the ad or leave it null.
     * isLoading is true while a request is in flight.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            // use the ad unit id for rewarded ads.
            RewardedAd.load(this, getString(R.string.rewardedVideo_ad_unit_id), adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Shows the held ad once. After it is dismissed the reference is cleared and the next ad is
     * preloaded; a show failure only clears the reference. Each earned reward adds one coin,
     * whichever dialog opened the ad.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("InAppPurchaseTag", "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d("InAppPurchaseTag", "onAdFailedToShowFullScreenContent");
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                rewardedAd = null; // Clear the ad reference
                Log.d("InAppPurchaseTag", "onAdDismissedFullScreenContent");
                loadRewardedAd(); // Preload the next ad

            }
        });


        rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Log.d("TAG", "The user earned the reward.");

                editor.putInt("points", preferences.getInt("points", 0) + 1);
                editor.apply();
                postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                Toast.makeText(MainActivity.this, getString(R.string.oneCoin), Toast.LENGTH_SHORT).show();
                coinsTV.setText(preferences.getInt("points", 0) + "");

            }
        });
    }


    /**
     * Bottom sheet that sends a typed question to a generative model and shows its short reply. It
     * is static, so it reaches the activity only through static fields such as QuestionText, user,
     * coinsTV and isRunning, and through getActivity(). Coins are deducted only after a successful
     * reply.
     */
    public static class BottomSheetFragment extends BottomSheetDialogFragment {
        LinearLayout userLayout, aiLayout;
        TextView titleTextView, userTextView, aiTextView, buttonBack;
        TextInputLayout inputLayout;
        TextInputEditText editTextQuestion;
        CircleImageView userImage;
        Typeface tf;

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public int getTheme() {
            return R.style.AppBottomSheetDialogTheme;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opened fully expanded; touches outside do not close it, so only the back button or
            // system back do.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), getTheme());
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            return bottomSheetDialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/WorkSans-Regular.ttf");
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            titleTextView = view.findViewById(R.id.titleTextView);
            userTextView = view.findViewById(R.id.userTextView);
            aiTextView = view.findViewById(R.id.aiTextView);
            inputLayout = view.findViewById(R.id.inputLayout);
            editTextQuestion = view.findViewById(R.id.editTextQuestion);
            buttonBack = view.findViewById(R.id.buttonBack);
            userImage = view.findViewById(R.id.userImage);
            userLayout = view.findViewById(R.id.userLayout);
            aiLayout = view.findViewById(R.id.aiLayout);

            titleTextView.setTypeface(tf, Typeface.BOLD);
            userTextView.setTypeface(tf, Typeface.BOLD);
            aiTextView.setTypeface(tf, Typeface.BOLD);
            inputLayout.setTypeface(tf);
            editTextQuestion.setTypeface(tf);

            aiTextView.setMovementMethod(new ScrollingMovementMethod());

            // The current question text is pre-filled so the user can send it as is.
            if (!MainActivity.QuestionText.isEmpty())
                editTextQuestion.setText(MainActivity.QuestionText);

            // Loads the stored user into the static field; the avatar is fetched only for
            // logged-in users.
            MainActivity.user = SharedPrefManager.getInstance(getActivity()).getUser();
            if (SharedPrefManager.getInstance(getActivity()).isLoggedIn())
                Glide.with(getActivity().getApplicationContext())
                        .load(Uri.parse(user.getImageURL()))
                        .into(userImage);

            // The end icon sends the question. Empty input gets a toast; otherwise the keyboard
            // hides, the question moves into the user bubble and the input hides until the request
            // fails.
            inputLayout.setEndIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editTextQuestion.getText().toString().isEmpty())
                        Toast.makeText(getContext(), getString(R.string.checkInputs), Toast.LENGTH_SHORT).show();
                    else {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextQuestion.getWindowToken(), 0);
                        userLayout.setVisibility(View.VISIBLE);
                        userTextView.setText(editTextQuestion.getText().toString());
                        inputLayout.setVisibility(View.INVISIBLE);

                        try {
                            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
                            // The model key comes from the manifest meta-data entry "geminiKey";
                            // without it this throws a NullPointerException.
                            String myApiKey = ai.metaData.get("geminiKey").toString();
                            GenerativeModel gm = new GenerativeModel("gemini-1.5-flash", myApiKey);
                            GenerativeModelFutures model = GenerativeModelFutures.from(gm);
                            // The suffix asks the model for a short reply that fits the small text
                            // view.
                            Content content = new Content.Builder()
                                    .addText(editTextQuestion.getText().toString() + ", brief answer")
                                    .build();

                            // Callbacks run on the main executor, so they can update views
                            // directly.
                            Executor executor = getContext().getApplicationContext().getMainExecutor();
                            ListenableFuture<GenerateContentResponse> response = model.generateContent(content);
                            Futures.addCallback(response, new FutureCallback<GenerateContentResponse>() {
                                @Override
                                public void onSuccess(GenerateContentResponse result) {
                                    // Charges ai_point coins only once a reply has arrived, then
                                    // shows the reply in the AI bubble.
                                    editor.putInt("points", preferences.getInt("points", 0) - Integer.parseInt(getString(R.string.ai_point)));
                                    editor.apply();
                                    coinsTV.setText(preferences.getInt("points", 0) + "");
                                    String resultText = result.getText().toString().trim();
                                    ((MainActivity) getActivity()).postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
                                    aiLayout.setVisibility(View.VISIBLE);
                                    aiTextView.setText(resultText);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    t.printStackTrace();
                                    // On failure the input comes back so the user can resend; no
                                    // coins are taken.
                                    inputLayout.setVisibility(View.VISIBLE);
                                    Toast.makeText(inputLayout.getContext(), R.string.checkInternet, Toast.LENGTH_SHORT).show();
                                }
                            }, executor);

                        } catch (PackageManager.NameNotFoundException e) {
                            // The package always finds itself, so this wraps a checked exception
                            // that is not expected to occur.
                            throw new RuntimeException(e);
                        }
                    }
                }
            });

            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return view;
        }

        /**
         * Resumes the countdown that the AI button paused, using the saved remaining time.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            if (MainActivity.isRunning)
                ((MainActivity) getActivity()).NewCountDown();
            super.onDismiss(dialog);
        }
    }

    /**
     * Draws the letter tiles. A tile that is "null" or a space draws as an empty transparent cell
     * of the same size, so other tiles keep their places after one is used. Tapping a live tile
     * moves its letter into the slot at currentLetter.
     */
    public class RecyclerChoicesAdapter extends RecyclerView.Adapter<ChoicesAdapterHolder> {
        private final List<String> suggestSource;
        private final Context context;
        private final MainActivity mainActivity;
        private final LayoutInflater mInflater;

        public RecyclerChoicesAdapter(List<String> words, Context context, MainActivity mainActivity) {
            suggestSource = words;
            this.context = context;
            this.mainActivity = mainActivity;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public ChoicesAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.choice_answer_item, parent, false);
            return new ChoicesAdapterHolder(v);
        }

        @Override
        public void onBindViewHolder(ChoicesAdapterHolder holder, final int position) {
            if (!suggestSource.get(position).equals("null") && !suggestSource.get(position).equals(" ")) {
                holder.button.setPadding(0, 0, 0, 0);
                holder.button.setBackgroundResource(R.drawable.choice_item);
                holder.button.setBackgroundTintList(null);
                holder.button.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.button.setAllCaps(true);
                holder.button.setGravity(Gravity.CENTER);
                // 50 dp in pixels: at density 2.0 each tile is 100 by 100 px.
                int heightInPixel = (int) (50 * scale);
                holder.button.setAllCaps(true);
                holder.button.setGravity(Gravity.CENTER);
                holder.button.setMinimumHeight(heightInPixel);
                holder.button.setMinimumWidth(heightInPixel);
                holder.button.setTextSize(24);
                holder.button.setHeight(heightInPixel);
                holder.button.setWidth(heightInPixel);
                holder.button.setText(suggestSource.get(position));
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The previous click player is released before a new one is created, so
                        // players do not pile up.
                        if (clickPlayer != null)
                            clickPlayer.release();
                        clickPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);
                        // Accepts the tap only when the current slot is empty and the position
                        // list is not more than one behind currentLetter. Otherwise a toast asks
                        // the user to empty a slot or pick a slot.
                        if (String.valueOf(user_submit_answer[currentLetter]).trim().length() == 0 && currentLetter < user_selected_choices_positions.size() + 1) {
                            if (clickPlayer != null && clickPlayer.isPlaying())
                                clickPlayer.stop();
                            if (preferences.getBoolean("sounds", true))
                                clickPlayer.start();

                            // Example with "CAT": tapping tile 4 showing 'A' first puts 'A' in
                            // slot 0, records 4 for that slot, moves currentLetter to 1 and turns
                            // tile 4 into "null".
                            char charAt = suggestSource.get(position).charAt(0);
                            if (currentLetter < user_selected_choices_positions.size())
                                user_selected_choices_positions.set(currentLetter, position);
                            else
                                user_selected_choices_positions.add(position);
                            user_submit_answer[currentLetter] = charAt;

                            // On the last slot currentLetter stays put, so the next tap finds that
                            // slot full and gets the select-a-slot toast.
                            if (currentLetter + 1 < answer.length) {
                                currentLetter = currentLetter + 1;
                            }

                            // Both grids are rebuilt with new adapters so the placed letter and
                            // the spent tile show at once.
                            recyclerAnswersAdapter = new RecyclerAnswersAdapter(user_submit_answer, context);
                            answerGridview.setAdapter(recyclerAnswersAdapter);
                            recyclerAnswersAdapter.notifyDataSetChanged();
                            choicesLetters.set(position, "null");
                            recyclerChoicesAdapter = new RecyclerChoicesAdapter(choicesLetters, context, mainActivity);
                            choicesGridview.setAdapter(recyclerChoicesAdapter);
                            recyclerChoicesAdapter.notifyDataSetChanged();
                        } else {
                            if (currentLetter >= user_selected_choices_positions.size() + 1) {
                                Toast.makeText(context, getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.select_any_letter), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                holder.button.setPadding(0, 0, 0, 0);
                holder.button.setBackgroundColor(Color.TRANSPARENT);
                Log.d("dddddddd", dm.widthPixels + ">>" + dm.heightPixels);
                int heightInPixel = (int) (50 * scale);
                holder.button.setAllCaps(true);
                holder.button.setGravity(Gravity.CENTER);
                holder.button.setMinimumHeight(heightInPixel);
                holder.button.setMinimumWidth(heightInPixel);
                holder.button.setTextSize(24);
                holder.button.setHeight(heightInPixel);
                holder.button.setWidth(heightInPixel);
            }
        }

        @Override
        public int getItemCount() {
            return suggestSource.size();
        }
    }

    /**
     * Draws the answer slots from a char array. Slots listed in spacePosition get a 100 px right
     * margin that shows a word break. Tapping a filled slot puts its letter back on the tile it
     * came from and makes that slot the next to fill.
     */
    public class RecyclerAnswersAdapter extends RecyclerView.Adapter<AnswersAdapterHolder> {
        private final char[] answerCharacter;
        private final Context context;
        private final LayoutInflater mInflater;

        public RecyclerAnswersAdapter(char[] answerChar, Context context) {
            answerCharacter = answerChar;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public AnswersAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.choice_answer_item, parent, false);
            return new AnswersAdapterHolder(v);
        }

        @Override
        public void onBindViewHolder(AnswersAdapterHolder holder, final int position) {
            FlexboxLayoutManager.LayoutParams lp = new FlexboxLayoutManager.LayoutParams(
                    FlexboxLayoutManager.LayoutParams.WRAP_CONTENT,
                    FlexboxLayoutManager.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, 100, 0);

            // Layout params are applied only to gap slots; a recycled view that was a gap before
            // may keep its margin.
            for (int x = 0; x < spacePosition.size(); x++) {
                if (spacePosition.get(x) == position) {
                    holder.button.setLayoutParams(lp);
                    Log.d("fffffffff", String.valueOf(spacePosition.get(x)));
                }
            }
            holder.button.setPadding(0, 0, 0, 0);
            holder.button.setBackgroundResource(R.drawable.answer_item);
            holder.button.setBackgroundTintList(null);
            holder.button.setTextColor(getResources().getColor(R.color.white));
            int heightInPixel = (int) (50 * scale);
            holder.button.setAllCaps(true);
            holder.button.setGravity(Gravity.CENTER);
            holder.button.setMinimumHeight(heightInPixel);
            holder.button.setMinimumWidth(heightInPixel);
            holder.button.setTextSize(24);
            holder.button.setHeight(heightInPixel);
            holder.button.setWidth(heightInPixel);
            holder.button.setText(String.valueOf(answerCharacter[position]));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any tap makes this slot the next to fill, even an empty one.
                    currentLetter = position;
                    // Undo needs a recorded source tile for this slot, inside the tile list.
                    if (user_selected_choices_positions.size() > position) {
                        if (choicesLetters.size() > user_selected_choices_positions.get(position)) {
                            if (holder.button.getText().toString().trim().length() > 0 && !String.valueOf(answerCharacter[position]).equals(" ") && !String.valueOf(answerCharacter[position]).equals(null)) {

                                // Example: slot 0 holding 'A' from tile 4 restores "A" on tile 4
                                // and blanks slot 0, and the next tile tap fills slot 0 again.
                                choicesLetters.set(user_selected_choices_positions.get(position), String.valueOf(answerCharacter[position]));
                                choicesGridview.setAdapter(recyclerChoicesAdapter);
                                recyclerChoicesAdapter.notifyDataSetChanged();
                                holder.button.setText("");
                                currentLetter = position;
                                user_submit_answer[currentLetter] = ' ';
                                recyclerAnswersAdapter = new RecyclerAnswersAdapter(user_submit_answer, context);
                                answerGridview.setAdapter(recyclerAnswersAdapter);
                                recyclerAnswersAdapter.notifyDataSetChanged();

                            }
                        } else {
                            Log.d("Error", "Error****");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return answerCharacter.length;
        }
    }

    /**
     * View holder for one answer slot.
     */
    public class AnswersAdapterHolder extends RecyclerView.ViewHolder {

        Button button;

        public AnswersAdapterHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.choiceItem);
        }
    }

    /**
     * View holder for one letter tile.
     */
    public class ChoicesAdapterHolder extends RecyclerView.ViewHolder {
        Button button;

        public ChoicesAdapterHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.choiceItem);
        }
    }

    /**
     * Posts category and level as form fields with a bearer header. The reply is parsed as a JSON
     * array of question objects into questionsList. Each object needs question, image, sound,
     * answer, id, level, category, timer and isMultiple. A missing key or non-numeric number
     * throws a JSONException that stops parsing, so no question is shown. A network failure is
     * only logged.
     */
    private void getAPIRequest(String apiUrl) {
        questionsList.clear();
        RequestBody formBody = new FormBody.Builder()
                .add("category", String.valueOf(code))
                .add("level", String.valueOf(level))
                .build();
        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("Authorization", "Bearer " + "YOUR_API_TOKEN")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:", e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on OkHttp's thread: the main thread may not use the network.
                final String responseString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing and list changes run on the UI thread, the same thread that
                            // reads questionsList.
                            JSONArray jsonArray = new JSONArray(responseString);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject questionObject = new JSONObject(jsonArray.get(i).toString());
                                QuestionsModelClass qmc = new QuestionsModelClass();
                                qmc.setQuestion(questionObject.get("question").toString());
                                qmc.setImage(questionObject.get("image").toString());
                                qmc.setSound(questionObject.get("sound").toString());
                                qmc.setAnswer(questionObject.get("answer").toString());
                                qmc.setId(Integer.parseInt(questionObject.get("id").toString()));
                                qmc.setLevel(Integer.parseInt(questionObject.get("level").toString()));
                                qmc.setCategory(Integer.parseInt(questionObject.get("category").toString()));
                                qmc.setTimer(Integer.parseInt(questionObject.get("timer").toString()));
                                qmc.setIsMultiple(Integer.parseInt(questionObject.get("isMultiple").toString()));
                                questionsList.add(qmc);
                            }
                            // retrieveData shows the question at the saved index, and NextQuestion
                            // inside it counts the list first. The second count call here sets the
                            // same value again.
                            retrieveData();
                            retrieveNumberOfQuestions();
                        } catch (JSONException e) {
                            Log.d("error>", e.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Sends level and category totals, both progress counters and the done flag for the logged-in
     * user. An unset done flag goes as the text "null", since String.valueOf of a null String
     * gives "null". The reply is only logged.
     */
    private void postScoresAPIRequest(String apiUrl) {
        RequestBody formBody = new FormBody.Builder()
                .add("category", String.valueOf(code))
                .add("level", String.valueOf(level))
                .add("email", String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail()))
                .add("categoryTotal", String.valueOf(preferences.getInt("total" + code, 0)))
                .add("categoryCurrentQuestion", String.valueOf(CurrentQuestion))
                .add("levelTotal", String.valueOf(preferences.getInt("total" + code + "_" + level, 0)))
                .add("levelCurrentQuestion", String.valueOf(currentLevelQuestion))
                .add("levelDone", String.valueOf(preferences.getString("done_" + code + "_" + level, null)))
                .build();
        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("Authorization", "Bearer " + "YOUR_API_TOKEN")
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:", e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on OkHttp's thread: the main thread may not use the network.
                final String responseString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Full Response:", responseString);
                    }
                });
            }
        });
    }

    /**
     * Sends the overall score for the logged-in user; the reply is only logged.
     */
    private void postTotalAPIRequest(String apiUrl) {
        RequestBody formBody = new FormBody.Builder()
                .add("email", String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail()))
                .add("total", String.valueOf(preferences.getInt("total", 0)))
                .build();
        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("Authorization", "Bearer " + "YOUR_API_TOKEN")
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:", e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on OkHttp's thread: the main thread may not use the network.
                final String responseString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Full Response:", responseString);
                    }
                });
            }
        });
    }

    /**
     * Sends the current coin count for the logged-in user. It is called after every coin change,
     * and the reply is only logged.
     */
    private void postPointsAPIRequest(String apiUrl) {
        RequestBody formBody = new FormBody.Builder()
                .add("email", String.valueOf(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail()))
                .add("points", String.valueOf(preferences.getInt("points", 0)))
                .build();
        Request request = new Request.Builder()
                .url(apiUrl)
                .addHeader("Authorization", "Bearer " + "YOUR_API_TOKEN")
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:", e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, on OkHttp's thread: the main thread may not use the network.
                final String responseString = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Full Response:", responseString);
                    }
                });
            }
        });
    }

    /**
     * Single key for getDeviceInfo; only the device type can be asked for.
     */
    public enum Device {DEVICE_TYPE}

    /**
     * Returns "Tablet" when the screen is in the large size class and at least 7 inches across,
     * otherwise "Mobile". Any exception gives "".
     */
    public static String getDeviceInfo(Context context, Device device) {
        try {
            switch (device) {
                case DEVICE_TYPE:
                    boolean device_large = isTablet(context);
                    if (device_large && isDevice7Inch(context))
                        return "Tablet";
                    else
                        return "Mobile";
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Estimates the physical diagonal from pixels and dpi. 1200 by 1920 px at 240 dpi on both axes
     * gives 5 by 8 inches, about 9.43 inches. Any exception counts as smaller than 7.
     */
    private static boolean isDevice7Inch(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            float screenHeight = dm.heightPixels / dm.ydpi;
            float screenWidth = dm.widthPixels / dm.xdpi;
            double diagonalInches = Math.sqrt((screenWidth * screenWidth) + (screenHeight * screenHeight));
            return diagonalInches >= 7.0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Masks the screen size class from screenLayout; the large and xlarge classes both pass.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Closes any billing connection opened by billingSetup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null)
            billingClient.endConnection();
    }

    /**
     * Creates a fresh billing client each time it is called and connects. A successful connection
     * queries the product, which launches the purchase. Completed purchases arrive in the listener
     * and are granted one by one; cancellations and errors are only logged.
     */
    private void billingSetup() {
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .setListener(
                        new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                    for (Purchase purchase : list) {
                                        completePurchase(purchase);
                                    }
                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    Log.i(TAG, "onPurchasesUpdated: Purchase Canceled");
                                } else {
                                    Log.i(TAG, "onPurchasesUpdated: Error");
                                }
                            }
                        }
                )
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "OnBillingSetupFinish connected");
                    queryProduct();
                } else {
                    Log.i(TAG, "OnBillingSetupFinish failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "OnBillingSetupFinish connection lost");
            }
        });
    }

    /**
     * Asks for the details of the single consumable product. The first response stores them and
     * launches the purchase at once; an empty list is only logged. A second identical query is
     * also sent, and its listener does nothing.
     */
    private void queryProduct() {
        // Set up the query product details parameters
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(PRODUCT_ID)
                                        .setProductType(BillingClient.ProductType.INAPP)            //Type (subscription/ product)
                                        .build()
                        )
                ).build();

        // Fetch the product details asynchronously
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (!list.isEmpty()) {
                    productDetails = list.get(0);
                    makePurchase();
                } else {
                    Log.i(TAG, "onProductDetailsResponse: No products");
                }
            }
        });
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

            }
        });
    }

    /**
     * Opens the Play purchase sheet for the product stored by queryProduct, so it must follow a
     * successful query. The returned result is not checked; the outcome arrives in
     * onPurchasesUpdated.
     */
    public void makePurchase() {
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Grants purchasedCoins only for a purchase in the PURCHASED state, then syncs coins and
     * consumes it. Pending purchases get nothing here. Example: 3 coins plus a bundle of 50 gives
     * 53.
     */
    private void completePurchase(Purchase item) {
        purchase = item;
        int myPoints = preferences.getInt("points", 0);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("points", myPoints + Integer.valueOf(getResources().getString(R.string.purchasedCoins)));
            editor.apply();

            coinsTV.setText(preferences.getInt("points", 0) + "");
            postPointsAPIRequest(URLs.URL_UPLOAD_POINTS);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.gotPurchasedCoin), Toast.LENGTH_SHORT).show();
            consumePurchase(purchase);
        }
    }

    // billing client
    public void consumePurchase(Purchase purchase) {
        // Consuming lets the same product be bought again. A successful consume also closes the
        // billing connection, which the next billingSetup reopens.
        if (purchase == null) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("Billing", "Purchase consumed successfully.");
                    billingClient.endConnection();
                } else {
                    Log.e("Billing", "Consume failed: " + billingResult.getResponseCode());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Returns two different numbers from 1 to 3, which index wrong answers among the four options,
     * since 0 is the correct one. If the first draw is 2, the loop draws again until it gets 1 or
     * 3.
     */
    public int[] getTwoDistinctRandomNumbers() {
        int[] possibleNumbers = {1, 2, 3};
        Random random = new Random();

        int firstIndex = random.nextInt(possibleNumbers.length);
        int first = possibleNumbers[firstIndex];

        int second;
        do {
            int secondIndex = random.nextInt(possibleNumbers.length);
            second = possibleNumbers[secondIndex];
        } while (second == first);

        return new int[]{first, second};
    }
}
