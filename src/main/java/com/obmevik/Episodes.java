/*
 * Shows one series with its details, episode list and other seasons, and gates the latest-episode
 * video behind a rewarded ad when one is loaded. onCreate fills the header from intent extras or
 * saved state, then starts LoadEpisodesTask, which posts a token and stored UID to the server off
 * the main thread and fills the shared fields seriesJson, episodesArray and seasonsArray.
 * onPostExecute then overwrites the header, stores latestUrl and builds both RecyclerViews. The
 * watch button either shows the ad, whose callbacks set rewardEarned and then open YoutubePlayer,
 * or opens the player straight away when no ad is ready.
 */
package com.obmevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obmevik.adapters.EpisodeAdapter;
import com.obmevik.adapters.Episode;
import com.obmevik.adapters.Season;
import com.obmevik.adapters.SeasonAdapter;
import com.obmevik.adapters.Utils;
import com.obmevik.service.HttpHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Episodes extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Defaults are empty strings so the equals("") checks on thumb and latestUrl skip work until
     * real values arrive; season, genre and desc stay empty until the task fills the views.
     */
    String thumb="",title="",season="",cast="",genre="",latestUrl="",desc="",subtitle="";
    JSONObject seriesJson;
    ArrayList<Episode> episodes;
    ArrayList<Season> seasons;
    ImageView promoImage;
    TextView titleView, seasonView, castView, genreView, descView, ratingView, viewsView;
    String seriesId="", rating="", views="";
    LinearLayout shareLayout;
    ProgressBar progressBar;
    private RecyclerView.Adapter adapter;
    private RecyclerView episodesRecycler, seasonsRecycler;
    private RecyclerView.LayoutManager episodesLayoutManager, seasonsLayoutManager;
    Button watchLatestButton;

    //reward
    private RewardedVideoAd rewardedAd;
    /**
     * Set by onRewarded and read and cleared in onRewardedVideoAdClosed, so the player opens only
     * after a reward arrived during the ad that just closed.
     */
    boolean rewardEarned = false;


    /**
     * Makes the first character 1.5 times larger; the span covers index 0 to 1, so the text needs
     * at least one character.
     */
    private Spannable enlargeFirstLetter(String rawData){
        Spannable spannable = new SpannableString(rawData);
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Registered right before each show() so the close and reward callbacks reach this activity.
     */
    private void registerRewardListener() {
        rewardedAd.setRewardedVideoAdListener(this);
    }

    /**
     * Each call starts a fresh request; isLoaded() becomes true once it completes.
     */
    private void loadRewardedAd() {
        String adId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //reward ad id
        rewardedAd.loadAd(adId, new AdRequest.Builder().build());
    }

    public void goBackToSeries(View v){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);

        promoImage=findViewById(R.id.series_promo_img);
        titleView=findViewById(R.id.webseries_title);
        seasonView=findViewById(R.id.webseries_season);
        castView=findViewById(R.id.webseries_cast);
        genreView=findViewById(R.id.webseries_genre);
        watchLatestButton=findViewById(R.id.watch_latest_btn);
        descView=findViewById(R.id.webseries_desc);
        ratingView=findViewById(R.id.rating); viewsView=findViewById(R.id.views);
        shareLayout=findViewById(R.id.share_ll);
        progressBar=findViewById(R.id.all_ep_progress);
        episodesRecycler=findViewById(R.id.episodes_list_recycler_view); seasonsRecycler=findViewById(R.id.other_seasons);

        // Preloads an ad at creation so one is more likely ready by the time the watch button is
        // tapped.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        if (!rewardedAd.isLoaded()) {
            loadRewardedAd();
        }

        // On a fresh launch the values come from the intent; after recreation they come from the
        // bundle written in onSaveInstanceState.
        if(savedInstanceState==null){
            Bundle extras=getIntent().getExtras();
            // The "recent" path reads only the series id, so title, cast and thumb stay empty and
            // the header waits for the server data.
            if(extras.getString("from").equals("recent")){
                //open from - recently viewed
                try{
                    seriesId=extras.getString("SERIES_ID");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                seriesId=extras.getString("SERIES_ID");
                title=extras.getString("title");
                cast=extras.getString("cast");
                thumb=extras.getString("thumb");
            }
        } else {
            seriesId=savedInstanceState.getString("SERIES_ID");
            title=savedInstanceState.getString("title");
            cast=savedInstanceState.getString("cast");
            thumb=savedInstanceState.getString("thumb");
        }

        // Skips Picasso when there is no thumbnail, for example on the "recent" path.
        if(!thumb.equals("")){
            try{
                Picasso.get().load(thumb).into(promoImage);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        titleView.setText(title);
        seasonView.setText(season);
        castView.setText(cast);
        genreView.setText(genre);
        descView.setText(desc);

        // Runs before latestUrl is set, so taps on the watch button do nothing until the task has
        // stored a non-empty URL.
        new LoadEpisodesTask().execute();
        watchLatestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // watch latest video link

                if(!latestUrl.equals("")){

                    // With an ad ready the player is opened later from onRewardedVideoAdClosed;
                    // without one, a new load is requested and the video opens immediately.
                    if (rewardedAd.isLoaded()) {
                        registerRewardListener();
                        rewardedAd.show();

                    } else{
                        //watch latest video without viewing an ad
                        loadRewardedAd();
                        Intent intent = new Intent(Episodes.this, YoutubePlayer.class);
                        intent.putExtra("url", latestUrl);
                        startActivity(intent);
                    }
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // share the series link
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Opens the share sheet with the series title and id in the subject and body text.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Watch "+title+" online for free on Soor Mandir App.");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"Watch "+title+" online for free on Soor Mandir App.\nwww.web.streamhub.example/series/?s="+seriesId);
                startActivity(Intent.createChooser(shareIntent, "Share with..."));
            }
        });

    }

    /**
     * Saves only the four values that onCreate reads back; everything else is reloaded by the
     * task.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SERIES_ID",seriesId);
        outState.putString("title",title);
        outState.putString("cast",cast);
        outState.putString("thumb",thumb);
    }

    /**
     * Forwards destroy, pause and resume to the rewarded ad so it follows this activity's
     * lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.rewardedAd.destroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.rewardedAd.pause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.rewardedAd.resume(this);
    }

    /**
     * These listener callbacks are left empty; only onRewarded and onRewardedVideoAdClosed drive
     * the watch flow.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * A completed reward queues the next ad if none is loaded, resets the flag for the next tap
     * and opens the latest episode; closing without a reward only shows a toast.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if(rewardEarned) {
            if (!rewardedAd.isLoaded()) {
                loadRewardedAd();
            }
            rewardEarned = false;
            Intent intent = new Intent(this, YoutubePlayer.class);
            intent.putExtra("url", latestUrl);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Don't close video to watch episode!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * May fire before the close callback, which then reads this flag.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        this.rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }


    /**
     * Its fields hold the parsed response between doInBackground and onPostExecute; the outer
     * seriesJson is set only when the status is "success".
     */
    protected class LoadEpisodesTask extends AsyncTask<Void, Void, Void> {
        JSONObject response;
        String status;
        JSONArray episodesArray, seasonsArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        /**
         * Any network or parse error is printed and swallowed, so onPostExecute still runs with
         * whatever fields were set.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("webseries", Context.MODE_PRIVATE);
                String idfa = sharedPreferences.getString("idfa", "");
                String authToken = Utils.getAuthToken();
                // The body carries the auth token and the stored "idfa" preference, which defaults
                // to an empty string if it was never saved.
                JSONObject signedRequest = new JSONObject()
                        .put("token", authToken)
                        .put("UID", idfa);
                String body = signedRequest.toString();
                // The checksum is computed over the same body string that is posted, and the
                // series id travels as the sid query parameter.
                String response = HttpHelper.executeRequest("https://streamhub.example/app/sm_series.php?me=getEpi&ps=1&v=1"
                        + "&checksum=" + Utils.crc32(body)
                        + "&sid=" + seriesId, HttpHelper.POST, body);
                // An empty reply leaves seriesJson and both arrays unset.
                if(!response.equals("")){
                    this.response=Utils.parseSignedJson(response);
                    this.status = this.response.getString("status");
                    if(this.status.equals("success")){
                        seriesJson=this.response.getJSONObject("series");
                        episodesArray=this.response.getJSONArray("episodes");
                        // A missing "season" key falls back to an empty array so the season loop
                        // later builds an empty list instead of failing.
                        try{
                            seasonsArray=this.response.getJSONArray("season");
                        } catch (Exception e){
                            seasonsArray=new JSONArray();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * If the request failed or the status was not "success", seriesJson is null and the
         * length() call throws into the catch, which shows the error toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            try {
                // Server values replace the header set from the extras; a missing key throws and
                // lands in the same catch.
                if(seriesJson.length()>0){

                    titleView.setText(seriesJson.getString("TITLE"));
                    seasonView.setText(seriesJson.getString("SEASON"));
                    castView.setText(seriesJson.getString("CAST"));
                    genreView.setText(seriesJson.getString("GENRE"));
                    descView.setText(seriesJson.getString("DESC"));
                    String thmb=seriesJson.getString("THUMB1");

                    latestUrl=seriesJson.getString("LATEST");
                    rating=seriesJson.getString("RATING");
                    views=seriesJson.getString("VIEWS");

                    if(!thmb.equals("")){
                        try{
                            Picasso.get().load(thmb).into(promoImage);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // For example, a rating of "4.5" is shown with its "4" at 1.5 times the normal
                    // size.
                    ratingView.setText(enlargeFirstLetter(rating));
                    viewsView.setText(enlargeFirstLetter(views));
                    episodes=new ArrayList<>();
                    // Each episode object must carry TITLE, EPISODE, DURATION and url; one missing
                    // key aborts the whole build and shows the toast.
                    for (int i = 0; i < this.episodesArray.length(); i++) {
                        JSONObject json = this.episodesArray.getJSONObject(i);
                        Episode episode=new Episode(json.getString("TITLE"),json.getString("EPISODE"),json.getString("DURATION"),json.getString("url"));
                        episodes.add(episode);
                    }
                    episodesRecycler.setHasFixedSize(true);
                    episodesLayoutManager = new LinearLayoutManager(Episodes.this);
                    episodesRecycler.setLayoutManager(episodesLayoutManager);
                    adapter = new EpisodeAdapter(Episodes.this,episodes); //EpisodeAdapter
                    episodesRecycler.setAdapter(adapter);
                    episodesRecycler.setNestedScrollingEnabled(false);

                    // The list is rebuilt on each run, so an empty seasonsArray gives an adapter
                    // with no items.
                    seasons=new ArrayList<>();
                    if(seasonsArray.length()>0){
                        for (int i = 0; i < seasonsArray.length(); i++) {
                            JSONObject season = seasonsArray.getJSONObject(i);
                            Season season_obj=new Season(season.getString("ID"),season.getString("TITLE"),season.getString("SEASON"),season.getString("THUMB1"));
                            seasons.add(season_obj);
                        }
                    }
                    seasonsRecycler.setHasFixedSize(true);
                    // The grid uses one column more than Utils.getColumnCount, so a count of 2
                    // gives three columns.
                    seasonsLayoutManager = new GridLayoutManager(getApplicationContext(), Utils.getColumnCount(Episodes.this)+1);
                    seasonsRecycler.setLayoutManager(seasonsLayoutManager);
                    // The shared adapter field is reassigned here; the episodes RecyclerView keeps
                    // the EpisodeAdapter it was already given.
                    adapter = new SeasonAdapter(Episodes.this,seasons); //SeasonAdapter
                    seasonsRecycler.setAdapter(adapter);
                    seasonsRecycler.setNestedScrollingEnabled(false);

                }
            } catch (Exception e){
                // Covers both a failed load and malformed series, episode or season data.
                Toast.makeText(Episodes.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }


}
