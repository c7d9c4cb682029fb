/*
 * Searches the backend for series and shows the matches in a grid. When launched with a genre
 * extra, it searches at once with the query prefixed by g|; otherwise it waits for the user to
 * submit text in the SearchView. Each search runs a SearchTask, which fetches on a worker thread
 * and then, on the UI thread, replaces searchResults, the list the adapter displays.
 */
package com.obmevik;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevik.adapters.SearchSeries;
import com.obmevik.adapters.SeriesAdapter;
import com.obmevik.adapters.Utils;
import com.obmevik.service.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {

    SearchView searchView;
    ArrayList<SearchSeries> searchResults;
    ProgressBar searchProgress;
    TextView noResultText;
    private RecyclerView resultRecycler;
    private RecyclerView.Adapter resultAdapter;
    private RecyclerView.LayoutManager resultLayoutManager;
    /**
     * Sent as the s parameter. After onCreate it is overwritten on every text change and submit.
     */
    String query = "";

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        resultRecycler = findViewById(R.id.search1);
        searchView = findViewById(R.id.searchView);
        searchProgress = findViewById(R.id.search_progress);
        noResultText = findViewById(R.id.noresult_txt);
        searchResults = new ArrayList<>();

        // Only a fresh start runs the genre search. If the extra is missing, the exception is
        // printed and the screen waits for input.
        if (savedInstanceState == null) {
            Bundle intentExtras = getIntent().getExtras();
            try {
                searchView.setQuery(intentExtras.getString("genre"), true);
                query = "g|" + intentExtras.getString("genre");
                new SearchTask().execute();
                searchView.setFocusable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resultLayoutManager = new GridLayoutManager(getApplicationContext(), Utils.getColumnCount(this));
        resultRecycler.setLayoutManager(resultLayoutManager);
        resultAdapter = new SeriesAdapter(this, searchResults);
        resultRecycler.setAdapter(resultAdapter);
        resultRecycler.setNestedScrollingEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                query = searchView.getQuery().toString();
                // Queries of two characters or fewer are never sent.
                if (query.length() > 2) {
                    new SearchTask().execute();
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                query = searchView.getQuery().toString();
                // Editing the query hides a previous no-results message.
                if (noResultText.getVisibility() == View.VISIBLE) {
                    noResultText.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * found and failed carry the outcome from the worker thread to showResults. Any exception,
     * including a missing status or field, sets failed and keeps the items added before it.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        ArrayList<SearchSeries> found = new ArrayList<>();
        boolean failed = false;

        /**
         * Sends the same signed POST body as the home screen's series request, with the query
         * URL-encoded into s.
         */
        protected Void runSearch(Void... voids) {
            try {
                String idfa = getSharedPreferences("webseries", MODE_PRIVATE).getString("idfa", "");
                String auth = Utils.getAuthToken();
                String postStr = (new JSONObject()).put("token", auth).put("UID", idfa).toString();
                String api = "https://backend.example/app/sm_series.php?me=searchWB&ps=1&v=1&checksum=" + Utils.crc32(postStr) + "&s=" + Uri.encode(query);
                JSONObject response = Utils.parseSignedJson(HttpHelper.executeRequest(api, HttpHelper.POST, postStr));
                try {
                    if (response.getString("status").equals("success")) {
                        JSONArray array = response.getJSONArray("series");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            SearchSeries series = new SearchSeries(object.getString("ID"), object.getString("TITLE"),
                                    object.getString("CAST"), object.getString("THUMB1"));
                            found.add(series);
                        }
                    }
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Replaces the shown list with found even on failure. It then shows a toast on failure, or
         * the no-results text when nothing matched.
         */
        protected void showResults(Void result) {
            searchProgress.setVisibility(View.GONE);
            searchResults.clear();
            searchResults.addAll(found);
            if (failed) {
                Toast.makeText(Search.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
            } else if (searchResults.size() == 0) {
                noResultText.setVisibility(View.VISIBLE);
            }
            resultAdapter.notifyDataSetChanged();
            try {
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchProgress.setVisibility(View.VISIBLE);
            // Empties the shared list before fetching; the adapter is only notified in
            // showResults.
            searchResults.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return runSearch(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResults(result);
        }

    }
}
