/*
 * Runs the home screen, which has three parts: a carousel of recent items that pages itself every
 * five seconds, a horizontal strip of singers, and a grid of series that fetches more pages as the
 * user scrolls to the bottom. On a fresh start the data comes as JSON strings in the launching
 * intent's extras. After recreation it comes from the saved state, which onSaveInstanceState
 * writes under the same keys. SeriesLoadTask fetches one page on a worker thread. The shared
 * fields seriesPage, loading and seriesList coordinate that task with the scroll listener and the
 * language menu; seriesPage set to -1 means reload from the first page.
 */
package com.obmevik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevik.adapters.GenreAdapter;
import com.obmevik.adapters.RecentPagerAdapter;
import com.obmevik.adapters.SeriesListAdapter;
import com.obmevik.adapters.Singer;
import com.obmevik.adapters.Series;
import com.obmevik.adapters.Utils;
import com.obmevik.service.ConnectivityReceiver;
import com.obmevik.service.HttpHelper;
import com.obmevik.service.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.NetworkChangeListener {
    private RecyclerView.Adapter<SeriesListAdapter.SeriesListHolder> seriesAdapter;
    private RecyclerView seriesRecycler, singerRecycler;
    private RecyclerView.LayoutManager seriesLayoutManager;
    private GenreAdapter singerAdapter;
    /**
     * Set by the first back press and cleared two seconds later; a back press while it is true
     * leaves the app.
     */
    boolean exitPending = false;
    /**
     * firstVisibleItem, totalItemCount and visibleItemCount are refreshed by the scroll listener
     * just before each load-more check.
     */
    int firstVisibleItem;
    /**
     * recentPage is the next carousel index the timer moves to. seriesPage counts loaded series
     * pages, so the next request asks for seriesPage + 1. languageIndex (0 to 4) is sent as the l
     * parameter.
     */
    int totalItemCount, visibleItemCount, recentPage = 0, seriesPage = 0, languageIndex = 0;
    /**
     * True from onPreExecute until the reply has been applied, so neither the scroll listener nor
     * the language menu starts a second SeriesLoadTask while one runs.
     */
    boolean loading = false;
    ArrayList<Series> seriesList;
    ArrayList<Singer> singerList;
    JSONArray recentArray;
    LinearLayout watchContinueLayout;
    ProgressBar seriesProgress, loadMoreProgress;
    ImageButton searchButton;
    NestedScrollView seriesScroll;
    Snackbar snackbar;
    TextView languageText;
    Bundle intentExtras;
    Interpolator scrollInterpolator;
    ViewPager recentPager;
    LinearLayoutManager singerLayoutManager;
    /**
     * Created by startAutoScroll and cancelled in onDestroy.
     */
    Timer autoScrollTimer;

    /**
     * Uses reflection to replace the pager's private scroller, so each page change animates over
     * SlowScroller's duration. It then schedules a timer that first fires after 500 ms and then
     * every 5000 ms. The timer thread only posts Update to a Handler bound to the calling thread,
     * so the pager is changed on the UI thread. If reflection fails, the exception is printed and
     * the timer still starts at normal scroll speed.
     */
    private void startAutoScroll() {
        // Swap the pager's internal scroller for a slower one
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(recentPager, new SlowScroller(recentPager.getContext(), scrollInterpolator));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Trace with three items. Ticks one to three move to pages 0, 1 and 2 and leave
                // recentPage at 3. On tick four the first call asks for index 3, the check wraps
                // recentPage to 0, the pager animates to page 0, and recentPage becomes 1.
                recentPager.setCurrentItem(recentPage, true);
                if (recentPage >= recentArray.length()) {
                    recentPage = 0;
                }
                recentPager.setCurrentItem(recentPage++, true);
            }
        };
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 500, 5000);
    }

    /**
     * Ignores any duration the pager asks for and always animates over the duration field, 5000
     * ms. A page change therefore lasts about as long as the gap between timer ticks.
     */
    public class SlowScroller extends Scroller {

        private int duration = 5000;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX,
                                int startY,
                                int dx,
                                int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX,
                                int startY,
                                int dx,
                                int dy,
                                int duration) {
            // The requested duration argument is discarded in favour of the field.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * Shows an indefinite snackbar on the main layout with a grey background and centred white
     * text. It stays until onNetworkChanged dismisses it when the connection returns. Each call
     * overwrites the snackbar field, so only the latest snackbar can be dismissed that way.
     */
    protected void showSnackbar(String status) {
        snackbar = Snackbar.make(findViewById(R.id.main_activity_layout), status, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.rgb(104, 122, 128));
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        text.setTextColor(Color.WHITE);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.show();
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        } else {
            showSnackbar("Hey, it looks like you are ofline");
        }
    }

    /**
     * Loads one page of series. onPreExecute sets loading and clears the list for a reload,
     * doInBackground runs fetchSeries on a worker thread, and onPostExecute passes control to
     * showSeriesResult on the UI thread. response carries the parsed reply from the worker to the
     * UI step and stays null if the request fails.
     */
    protected class SeriesLoadTask extends AsyncTask<Void, Void, Void> {
        JSONObject response;

        /**
         * Builds a POST body from the auth token and the idfa stored in the webseries preferences
         * (empty if none was saved). The query string carries the body's crc32 checksum, the
         * one-based page number and the language index, and the signed reply is then parsed.
         * seriesPage 0 requests pid 1, and the reload value -1 requests pid 0. Any exception is
         * printed and leaves response null.
         */
        protected Void fetchSeries(Void... voids) {
            try {
                String idfa = getSharedPreferences("webseries", MODE_PRIVATE).getString("idfa", "");
                String auth = Utils.getAuthToken();
                String postStr = (new JSONObject()).put("token", auth).put("UID", idfa).toString();
                String api = "https://backend.example/app/sm_series.php?me=getSeries&ps=1&v=1&checksum=" + Utils.crc32(postStr) + "&pid=" + String.valueOf(seriesPage + 1) + "&l=" + languageIndex;
                response = Utils.parseSignedJson(HttpHelper.executeRequest(api, HttpHelper.POST, postStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showSeriesResult(Void result) {
            // Applies the reply one second later through a Handler created on the UI thread. Only
            // a success status adds items. On a reload it also rebuilds the carousel from the
            // recent array and silently ignores any error there. seriesPage goes up by one per
            // successful page, so a reload takes it from -1 to 0 and the next scroll asks for pid
            // 1.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (response != null && response.length() > 0 && response.getString("status").equals("success")) {
                            try {
                                if (seriesPage == -1) {
                                    recentArray = response.getJSONArray("recent");
                                    if (recentArray.length() > 0) {
                                        RecentPagerAdapter vpAdapter = new RecentPagerAdapter(MainActivity.this, recentArray);
                                        recentPager.setAdapter(vpAdapter);
                                        recentPager.setOffscreenPageLimit(3);
                                        seriesProgress.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            seriesPage += 1;
                            JSONArray array = response.getJSONArray("series");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                // getString throws if ID, TITLE, CAST or THUMB1 is missing. That
                                // jumps to the outer catch, which drops the rest of the page and
                                // the adapter refresh but still clears loading.
                                Series series = new Series(object.getString("ID"), object.getString("TITLE"),
                                        object.getString("CAST"), object.getString("THUMB1"));
                                seriesList.add(series);
                            }
                        }
                        loadMoreProgress.setVisibility(View.GONE);
                        seriesAdapter.notifyDataSetChanged();
                        loading = false;
                    } catch (Exception e) {
                        loadMoreProgress.setVisibility(View.GONE);
                        e.printStackTrace();
                        loading = false;
                    }
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            // On a reload the old list is emptied first, so the new language's series replace it
            // instead of being appended.
            if (seriesPage == -1) {
                seriesList.clear();
                seriesAdapter.notifyDataSetChanged();
            }
            loadMoreProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return fetchSeries(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showSeriesResult(result);
        }

    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recentPager = findViewById(R.id.recentViewPager);
        seriesProgress = findViewById(R.id.all_series_progress);
        loadMoreProgress = findViewById(R.id.getmore_progress);
        seriesScroll = findViewById(R.id.seriesScroll);
        searchButton = findViewById(R.id.search);
        languageText = findViewById(R.id.language);
        watchContinueLayout = findViewById(R.id.watchContinue);
        seriesList = new ArrayList<>();
        singerList = new ArrayList<>();
        if (savedInstanceState == null) {
            // intentExtras is read again at the end of onCreate to open a series directly. After
            // recreation it stays null, and that step ends in its catch.
            intentExtras = getIntent().getExtras();
            try {
                recentArray = new JSONArray(intentExtras.getString("recent"));
                JSONArray array = new JSONArray(intentExtras.getString("seriesList"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Series series = new Series(object.getString("ID"), object.getString("TITLE"),
                            object.getString("CAST"), object.getString("THUMB1"));
                    seriesList.add(series);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray array = new JSONArray(intentExtras.getString("singer"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Singer singer = new Singer(object.getString("NAME"), object.getString("THUMB1"));
                    singerList.add(singer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                recentArray = new JSONArray(savedInstanceState.getString("recent"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            seriesList = (ArrayList<Series>) savedInstanceState.getSerializable("seriesList");
            singerList = (ArrayList<Singer>) savedInstanceState.getSerializable("singer");
            seriesPage = savedInstanceState.getInt("seriesPage");
            languageIndex = savedInstanceState.getInt("languageIndex");
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Search.class);
                startActivity(intent);
            }
        });
        singerRecycler = findViewById(R.id.SingerList);
        singerRecycler.setHasFixedSize(true);
        singerLayoutManager = new LinearLayoutManager(this);
        singerRecycler.setLayoutManager(singerLayoutManager);
        singerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        singerAdapter = new GenreAdapter(this, singerList);
        singerRecycler.setAdapter(singerAdapter);
        singerRecycler.setNestedScrollingEnabled(false);
        if (recentArray != null && recentArray.length() > 0) {
            RecentPagerAdapter vpAdapter = new RecentPagerAdapter(this, recentArray);
            recentPager.setAdapter(vpAdapter);
            recentPager.setOffscreenPageLimit(3);
            seriesProgress.setVisibility(View.GONE);
            try {
                startAutoScroll();
            } catch (Exception e) {
            }
        }
        seriesRecycler = findViewById(R.id.vr_recycler_view);
        seriesRecycler.setHasFixedSize(true);
        seriesLayoutManager = new GridLayoutManager(getApplicationContext(), Utils.getColumnCount(this));
        seriesRecycler.setLayoutManager(seriesLayoutManager);
        seriesAdapter = new SeriesListAdapter(this, seriesList);
        seriesRecycler.setAdapter(seriesAdapter);
        seriesRecycler.setNestedScrollingEnabled(false);
        // Load the next page once the scroll view reaches the bottom
        seriesScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Acts only when scrolling down and the bottom is reached, that is when scrollY is
                // at least the last child's height minus the viewport height. For example, 3000 px
                // of content in a 1200 px view triggers at scrollY 1800. A page is then requested
                // if the last visible item is within four of the end and nothing is loading. For
                // example, first visible 10 plus 8 visible is 18, which is at least 20 - 4, so a
                // page loads.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).
                            getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        visibleItemCount = seriesLayoutManager.getChildCount();
                        totalItemCount = seriesLayoutManager.getItemCount();
                        firstVisibleItem = ((GridLayoutManager) seriesRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 4 && !loading)
                            new SeriesLoadTask().execute();
                    }
                }
            }
        });
        try {
            // If the launch extras carry a non-empty SERIES_ID, Episodes opens immediately on top
            // of this screen with from set to recent. A missing key throws and the outer catch
            // ignores it.
            final String series = intentExtras.getString("SERIES_ID");
            if (!series.equals("")) {
                try {
                    Intent intent = new Intent(this, Episodes.class);
                    intent.putExtra("from", "recent");
                    intent.putExtra("SERIES_ID", series);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the keys onCreate reads on recreation. The lists are stored as Serializable, so
        // Series and Singer objects must be serializable for the write and the restore cast to
        // succeed.
        super.onSaveInstanceState(outState);
        outState.putString("recent", recentArray.toString());
        outState.putSerializable("seriesList", seriesList);
        outState.putSerializable("singer", singerList);
        outState.putInt("seriesPage", seriesPage);
        outState.putInt("languageIndex", languageIndex);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts pager updates once the activity is gone.
        super.onDestroy();
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Registers this activity for connectivity callbacks each time it returns to the
        // foreground.
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps the chosen title to a languageIndex from 0 to 4 and updates the label. An unmatched
     * title keeps the current index but still reloads. If a load is already running, the new index
     * is stored without a reload, and the next scroll fetches the following page in the new
     * language.
     */
    public void showLang(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.genre_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getTitle().toString()) {
                    case "Hindi":
                        languageIndex = 0;
                        languageText.setText(R.string.hindi);
                        break;
                    case "Marathi":
                        languageText.setText(R.string.marathi);
                        languageIndex = 1;
                        break;
                    case "Gujarati":
                        languageText.setText(R.string.gujarati);
                        languageIndex = 2;
                        break;
                    case "English":
                        languageText.setText(R.string.english);
                        languageIndex = 3;
                        break;
                    case "Telugu":
                        languageText.setText(R.string.telugu);
                        languageIndex = 4;
                        break;
                    default:
                        break;
                }
                // Reload the series list from the first page
                if (!loading) {
                    // With -1, onPreExecute clears the grid and the request asks for pid 0, which
                    // also refreshes the carousel.
                    seriesPage = -1;
                    new SeriesLoadTask().execute();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Handles the overflow menu by comparing item titles. The options share a store link for this
     * package as plain text, show a fixed disclaimer and privacy dialog, open the store listing,
     * or open a feedback web page.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.bottom_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("Share App")) {
                    ShareCompat.IntentBuilder.from(MainActivity.this).
                            setType("text/plain").setChooserTitle("Share with...").setText("http://play.google.com/store/apps/details?id=" + getPackageName()).startChooser();
                } else if (item.getTitle().equals("Privacy Policy")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    String msg = "Disclaimer" +
                            "\n\n" +
                            "All content are copyrighted by melody hall and exclusively available at Melody Hall app. Melody Hall app has following benefits for gujarati folk song lovers:"
                            + "\n"
                            + "- Alerts for your new songs."
                            + "\n"
                            + "- All songs at one place." +
                            "\n\n\n" +
                            "Privacy Policy" +
                            "\n\n" +
                            "We don\u2019t collect any of your personal info, other than information you voluntarily provide." +
                            "\n" +
                            "We don\u2019t sell your personal info to advertisers or other third parties.\n";
                    builder.setMessage(msg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                } else if (item.getTitle().equals("Rate us")) {
                    String appPackageName = getPackageName();
                    try {
                        // Tries the market scheme first and falls back to the web listing when no
                        // app can handle it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else if (item.getTitle().equals("Feedback")) {
                    try {
                        String url = "https://www.facebook.com/examplepage/";
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        popup.show();
    }
}
