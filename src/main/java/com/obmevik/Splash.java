/*
 * Shows a progress bar while a background task posts the stored idfa and the app token to the
 * series endpoint, checks the signed reply and then opens MainActivity. doInBackground fills the
 * response field off the main thread, and onPostExecute reads it on the main thread once that task
 * has ended. Any failure falls back to three empty JSON arrays, so home always opens, and Splash
 * finishes itself after starting it.
 */
package com.obmevik;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obmevik.adapters.Utils;
import com.obmevik.service.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the first page of series, then opens home with it.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare ProgressBar is the whole layout, so no resource is needed while the first page
        // loads.
        setContentView(new ProgressBar(this));
        new FirstPageTask().execute();
    }

    protected class FirstPageTask extends AsyncTask<Void, Void, Void> {
        JSONObject response;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An empty idfa is sent when none has been stored yet.
                String idfa = getSharedPreferences("webseries", MODE_PRIVATE).getString("idfa", "");
                String auth = Utils.getAuthToken();
                // The same string is hashed for the checksum query parameter and sent as the body,
                // so both cover identical bytes.
                String postStr = (new JSONObject()).put("token", auth).put("UID", idfa).toString();
                String api = "https://backend.example/app/sm_series.php?me=getSeries&ps=1&v=1&checksum=" + Utils.crc32(postStr) + "&pid=0&l=0";
                // A failed request gives an empty string, which parseSignedJson rejects, so
                // response stays null.
                response = Utils.parseSignedJson(HttpHelper.executeRequest(api, HttpHelper.POST, postStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Intent intent = new Intent(Splash.this, MainActivity.class);
            // SERIES_ID from the launching intent is passed on unchanged, or as null when absent.
            intent.putExtra("SERIES_ID", getIntent().getStringExtra("SERIES_ID"));
            try {
                // A null response from a failed load makes this throw too, so it ends in the same
                // catch as a non-success status.
                if (!response.getString("status").equals("success")) {
                    throw new JSONException("status " + response.getString("status"));
                }
                intent.putExtra("recent", response.getJSONArray("recent").toString());
                intent.putExtra("seriesList", response.getJSONArray("series").toString());
                intent.putExtra("singer", response.getJSONArray("singer").toString());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Splash.this, "Something went wrong, Try again!", Toast.LENGTH_SHORT).show();
                // Empty arrays keep home's three extras parseable after any failure.
                intent.putExtra("recent", "[]");
                intent.putExtra("seriesList", "[]");
                intent.putExtra("singer", "[]");
            }
            startActivity(intent);
            finish();
        }
    }
}
