/*
 * Runs the launcher screen. It shows a list of other apps read from a JSON feed at Glob.GSM_link,
 * and a Start button that opens SecurityQuestion. The feed is downloaded on a background thread
 * and parsed on the UI thread. Entries are appended to three parallel lists that the RecyclerView
 * adapter also holds, and the adapter is told to refresh after each fetch, even a failed one.
 */
package alrera.photogallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import alrera.photogallery.adapter.AppList_Adapter_splash1;

/**
 * Launcher. Shows the promo list of apps from the feed at Glob.GSM_link and goes on to
 * SecurityQuestion with Start. A failed or empty fetch leaves the list empty.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Index-aligned with dIcon and dName: entry i of each list describes the same app.
     */
    private final ArrayList<String> dLink = new ArrayList<>();
    private final ArrayList<String> dIcon = new ArrayList<>();
    private final ArrayList<String> dName = new ArrayList<>();
    private AppList_Adapter_splash1 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RecyclerView appList = (RecyclerView) findViewById(R.id.rv_applist);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds these same list objects, so entries appended later appear once
        // notifyDataSetChanged runs.
        adapter = new AppList_Adapter_splash1(this, dLink, dIcon, dName);
        appList.setAdapter(adapter);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SplashActivity.this, SecurityQuestion.class));
                // The splash screen is finished so back from SecurityQuestion does not return to
                // it.
                finish();
            }
        });
        // Only one URL is passed, and doInBackground reads urls[0].
        new LoadAppList().execute(Glob.GSM_link);
    }

    /**
     * The feed is a JSON array of {"name", "link", "icon"}.
     */
    private class LoadAppList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // try-with-resources closes the stream even when reading fails.
            try (InputStream in = new URL(urls[0]).openStream()) {
                // The delimiter "\\A" matches only at the start of input, so next() returns the
                // whole body as one string. An empty body throws NoSuchElementException, which the
                // catch turns into null.
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (IOException | RuntimeException e) {
                // Null marks a failed fetch, and onPostExecute still runs with it.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // A bad array entry stops the loop, and entries added before it stay in the lists.
                JSONArray apps = new JSONArray(json);
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    dName.add(app.getString("name"));
                    dLink.add(app.getString("link"));
                    dIcon.add(app.getString("icon"));
                }
            } catch (JSONException | NullPointerException e) {
            }
            // Runs on every outcome, so the list shows whatever was parsed, possibly nothing.
            adapter.notifyDataSetChanged();
        }
    }
}
