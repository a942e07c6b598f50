/*
 * Shows a quiz leaderboard fetched over HTTP. onCreate binds the views, sets fonts, shows or hides
 * a banner ad based on a stored "purchased" preference, and, when a network is active, enqueues
 * one OkHttp request. The response is parsed on the UI thread into LeaderBoardModelClass entries
 * appended to leadersList and capped at 30. The first three entries fill the podium views, while
 * the RecyclerView adapter reads the same list and draws rows only from rank 4 on. Both the
 * toolbar back button and system back replace the task with CategoriesActivity.
 */
package com.brirofen.onlinequiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class LeaderBoardActivity extends AppCompatActivity {

    RecyclerView mNamesList;
    LeaderboardAdapter adapter;
    /**
     * Filled only by the response handler, in the order the server sends. Indexes 0 to 2 feed the
     * podium views, and adapter positions 3 and up become rows.
     */
    ArrayList<LeaderBoardModelClass> leadersList;
    private OkHttpClient client;

    /**
     * Podium slots. Any slot without an entry keeps whatever its layout defines, because the
     * response handler only fills slots that have data.
     */
    CircleImageView first_image,second_image,third_image;
    TextView first_name,second_name,third_name;
    TextView first_score,second_score,third_score;
    RelativeLayout second_layout;
    SharedPreferences preferences;
    AdView mAdView;
    static Typeface typeface;
    /**
     * Asset path read both in onCreate and by each view holder, which builds its own Typeface from
     * it.
     */
    static String fontPath = "fonts/WorkSans-Regular.ttf";
    TextView titleTextView;
    TextView backButton;
    static TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        noData=findViewById(R.id.noData);
        mNamesList =  findViewById( R.id.list );

        first_image=findViewById(R.id.first_image);
        second_image=findViewById(R.id.second_image);
        third_image=findViewById(R.id.third_image);
        first_name=findViewById(R.id.first_name);
        second_name=findViewById(R.id.second_name);
        third_name=findViewById(R.id.third_name);
        first_score=findViewById(R.id.first_score);
        second_score=findViewById(R.id.second_score);
        third_score=findViewById(R.id.third_score);
        second_layout=findViewById(R.id.second_layout);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        titleTextView = toolbar.findViewById(R.id.titleTV);
        backButton = toolbar.findViewById(R.id.backButton);
        typeface=Typeface.createFromAsset(getAssets(),fontPath);
        titleTextView.setTypeface(typeface,Typeface.BOLD);
        first_name.setTypeface(typeface,Typeface.BOLD);
        second_name.setTypeface(typeface,Typeface.BOLD);
        third_name.setTypeface(typeface,Typeface.BOLD);
        second_layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The completion callback is empty, so nothing here waits for initialization before the ad
        // request below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);

        // Any stored value under "purchased" hides the ad, whatever its content. Only an absent
        // key, which yields the null default, loads one.
        if(preferences.getString("purchased",null)==null){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }
        mNamesList.setHasFixedSize( false );
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mNamesList.setLayoutManager( linearLayoutManager );
        // The adapter is not attached to mNamesList here. It is set only once a non-empty response
        // arrives, so the list stays blank while offline or on failure.
        leadersList = new ArrayList<>();

        // The adapter wraps leadersList itself rather than a copy of it, so later additions to the
        // list are visible to it.
        adapter= new LeaderboardAdapter(this,leadersList);

        // One client per activity, used for the single leaderboard request.
        client = new OkHttpClient();

        // Offline, no request is made and the user sees only a toast, with no retry.
        if(isOnline()){
            getAPIRequest(URLs.URL_LEADERBOARD);
        }else{
            Toast.makeText(this, getString(R.string.checkInternet), Toast.LENGTH_SHORT).show();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(LeaderBoardActivity.this, CategoriesActivity.class);

                // NEW_TASK with CLEAR_TASK discards the current task so CategoriesActivity starts
                // as its new root. finish() then closes this activity, and
                // overridePendingTransition applies the custom animations to this switch.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|  Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.goup, R.anim.godown );

            }
        });

    }


    /**
     * Counts a network that is still connecting as online, so a request can still fail and end up
     * in onFailure. getActiveNetworkInfo is called twice, once for the null check and once for the
     * state.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // The super call runs the default back handling before the same task-clearing jump to
        // CategoriesActivity used by the toolbar button.
        super.onBackPressed();
        Intent i=new Intent(this, CategoriesActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|  Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.goup, R.anim.godown );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Thread.currentThread().interrupt();
    }

    /**
     * Static holder for one user_row view. Each setter finds its child view by id on every call
     * rather than caching it.
     */
    public static class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ViewGroup.LayoutParams params;
        /**
         * Field initializers run after super(itemView), so itemView is already set here. Each
         * holder builds its own Typeface from the asset.
         */
        Typeface tf = Typeface.createFromAsset(itemView.getContext().getAssets(), fontPath);
        public LeaderboardViewHolder(View itemView) {
            super(itemView);

            mView=itemView;

        }

        public void setName(String name) {

            TextView user_name = itemView.findViewById(R.id.user_name);

            user_name.setText(name);

            user_name.setTypeface(tf,Typeface.BOLD);
        }

        public void setScore(int score) {
            TextView user_score = itemView.findViewById(R.id.user_score);
            // Concatenating with an empty string turns the int into text, e.g. 42 becomes "42".
            user_score.setText(""+score);
        }

        public void setRank(int rank) {
            TextView user_rank = itemView.findViewById(R.id.user_rank);
            // Rank is shown with a trailing dot, e.g. 4 becomes "4.".
            user_rank.setText(rank+".");
        }

        /**
         * Glide loads the image source into the row's ImageView asynchronously, using the item
         * view's context.
         */
        public void setImage(String user_image) {
            ImageView image2=itemView.findViewById(R.id.user_image);

            Glide.with(mView.getContext())
                    .load(user_image)
                    .into(image2);


        }

        /**
         * Collapses the row card to zero width and height with no margins or elevation, so the row
         * takes no space. The adapter uses this for the three entries already shown on the podium.
         */
        public void setGone() {
            CardView toplayout=mView.findViewById(R.id.toplayout);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,0);
            params.setMargins(0,0,0,0);
            toplayout.setLayoutParams(params);
            toplayout.setFocusable(true);
            toplayout.setMaxCardElevation(0f);

        }
        /**
         * Restores a full-width, wrap-height card. This is needed because a recycled holder may
         * have been collapsed by setGone for an earlier position.
         */
        public void setVisible() {
            CardView toplayout=mView.findViewById(R.id.toplayout);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Converts 5 dp to pixels with the system display density, e.g. a density of 2.0 gives
            // 10 px, truncated to int.
            int dp5 = (int) (5f * Resources.getSystem().getDisplayMetrics().density);
            params.setMargins(dp5,dp5,dp5,dp5);
            toplayout.setLayoutParams(params);
            toplayout.setFocusable(true);
            toplayout.setMaxCardElevation(5f);

        }
    }

    /**
     * Inner adapter over the list it was given. In this activity that list is leadersList, so its
     * size and contents follow the list as it changes.
     */
    public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardViewHolder> {
        private ArrayList<LeaderBoardModelClass> usersList;
        private Context context;

        public LeaderboardAdapter(Context context, ArrayList<LeaderBoardModelClass> usersList) {
            this.context = context;
            this.usersList = usersList;
        }

        @NonNull
        @Override
        public LeaderboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.user_row,parent,false);
            return new LeaderboardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LeaderboardViewHolder holder, int position) {

            LeaderBoardModelClass leader = usersList.get(position);
            // Positions 0, 1 and 2 are collapsed instead of drawn. Position 3 is shown as rank 4,
            // position 4 as rank 5, and so on.
            if(position>=3){
                holder.setVisible();
                holder.setImage(leader.getImage());
                holder.setName(leader.getName());
                holder.setScore(leader.getScore());
                holder.setRank(position+1);
            }
            else{
                holder.setGone();

            }

        }

        @Override
        public int getItemCount() {
            // Includes the three collapsed podium entries, so 10 entries give 10 items of which 7
            // are visible.
            return usersList.size();
        }
    }

    //************getting APIRequest from online*************//
    private void getAPIRequest(String url) {
        // Builds a GET request with a bearer Authorization header.
        Request request=new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer YOUR_API_TOKEN")
                .build();
        final Call call=client.newCall(request);

        // enqueue runs the call off the main thread and returns at once. The callbacks fire later,
        // possibly after the activity is gone.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("error:",e.toString());

                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                // OkHttp delivers callbacks on a background thread, where the body is read, as the
                // main thread may not use the network. A response body can be read only once, so it
                // is kept in strResponse. The list and the views are only changed inside this
                // UI-thread runnable.
                final String strResponse=response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The body must be a top-level JSON array of objects, each with
                            // username, image and total keys.
                            JSONArray jsonArray = new JSONArray(strResponse);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each element is re-parsed from its string form into its own
                                // JSONObject.
                                final JSONObject displayObject = new JSONObject(jsonArray.get(i).toString());

                                LeaderBoardModelClass lbmc=new LeaderBoardModelClass();

                                // get throws JSONException for a missing key, which ends the loop
                                // at that entry and jumps to the catch below.
                                lbmc.setName(displayObject.get("username").toString());
                                lbmc.setImage(displayObject.get("image").toString());
                                // Going through toString lets total arrive either as a JSON number
                                // or as a numeric string, e.g. 120 or "120" both give 120.
                                int score =Integer.parseInt(displayObject.get("total").toString());
                                lbmc.setScore(score);
                                // Entries are not sorted here, so rank follows the order the
                                // server returns.
                                leadersList.add(lbmc);
                            }
                            // An empty array, e.g. [], adds nothing and only shows the no-winner
                            // toast.
                            if(leadersList.isEmpty()){
                                Toast.makeText(LeaderBoardActivity.this, getString(R.string.nowinner), Toast.LENGTH_SHORT).show();
                            }else{
                                // When more than 30 entries arrive, only the first 30 are kept.
                                // With 30 or fewer, every entry stays. For example, 31 entries
                                // leave 30, and 30 entries leave 30.
                                if (30 < leadersList.size()) leadersList.subList(30, leadersList.size()).clear();
                                // Because the adapter holds leadersList itself, notifying it after
                                // the trim makes it see the final list. setAdapter then attaches
                                // it to the view.
                                adapter.notifyDataSetChanged();

                                mNamesList.setAdapter(adapter);

                                // Three or more entries fill all podium slots from indexes 0 to 2.
                                // Later entries appear only in the list.
                                if(leadersList.size() >= 3)
                                {
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(0).getImage())
                                            .into(first_image);
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(1).getImage())
                                            .into(second_image);
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(2).getImage())
                                            .into(third_image);
                                    first_name.setText(leadersList.get(0).getName());
                                    second_name.setText(leadersList.get(1).getName());
                                    third_name.setText(leadersList.get(2).getName());

                                    first_score.setText(""+leadersList.get(0).getScore());
                                    second_score.setText(""+leadersList.get(1).getScore());
                                    third_score.setText(""+leadersList.get(2).getScore());
                                }
                                else if(leadersList.size()==2)
                                {
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(0).getImage())
                                            .into(first_image);
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(1).getImage())
                                            .into(second_image);

                                    first_name.setText(leadersList.get(0).getName());
                                    second_name.setText(leadersList.get(1).getName());

                                    first_score.setText(""+leadersList.get(0).getScore());
                                    second_score.setText(""+leadersList.get(1).getScore());
                                }
                                else if(leadersList.size()==1)
                                {
                                    Glide.with(getApplicationContext())
                                            .load(leadersList.get(0).getImage())
                                            .into(first_image);

                                    first_name.setText(leadersList.get(0).getName());

                                    first_score.setText(""+leadersList.get(0).getScore());
                                }
                            }
                        } catch (JSONException e) {
                            // Entries added before a parse error stay in leadersList, but the adapter
                            // is not notified for them.
                            Log.d("error>",e.toString());
                        }

                    }
                });
            }
        });

    }


}
