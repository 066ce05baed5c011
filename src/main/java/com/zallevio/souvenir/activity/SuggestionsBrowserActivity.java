/*
 * Lists four fixed category labels and opens the matching image browser when one is tapped.
 * onCreate reads the picked item from the "Item" extra, defaulting to 0, fills the label list,
 * then builds the adapter over it. Tapping Countries opens CountryImageActivity; the other three
 * open SuggestionsImageActivity with a "Suggestion" value of christmas, new_year or wedding. Every
 * launch passes "Switch" as 1 and forwards the picked item unchanged.
 */
package com.zallevio.souvenir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.adapter.SuggestionsAdapter;

import java.util.ArrayList;

public class SuggestionsBrowserActivity extends AppCompatActivity {

    /**
     * List positions: each constant has to equal the index at which setSuggestions adds the
     * matching label, since the click handler switches on position.
     */
    private static final int COUNTRIES = 0;
    private static final int CHRISTMAS = 1;
    private static final int NEW_YEAR = 2;
    private static final int WEDDING = 3;

    private ArrayList<String> suggestions = new ArrayList<>();
    private SuggestionsAdapter adapter;
    private ListView lv;
    private int itemPicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_browser);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setTitle(getString(R.string.choose_category));

        Intent intent = getIntent();
        // Forwarded unchanged to whichever screen is opened; 0 when the caller gave no such extra.
        itemPicked = intent.getIntExtra("Item", 0);

        // The list is filled before init so the adapter is created over all four labels.
        setSuggestions();
        init();
    }

    private void init() {
        lv = findViewById(R.id.lvSuggestions);
        adapter = new SuggestionsAdapter(suggestions, this);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the tapped row's position; a value outside 0 to 3 matches no case and opens
                // nothing.
                switch (i) {
                    case COUNTRIES:
                        startActivity(new Intent(SuggestionsBrowserActivity.this, CountryImageActivity.class)
                                .putExtra("Switch", 1)
                                .putExtra("Item", itemPicked));
                        break;
                    case CHRISTMAS:
                        startActivity(new Intent(SuggestionsBrowserActivity.this, SuggestionsImageActivity.class)
                                .putExtra("Switch", 1)
                                .putExtra("Item", itemPicked)
                                .putExtra("Suggestion", "christmas"));
                        break;
                    case NEW_YEAR:
                        startActivity(new Intent(SuggestionsBrowserActivity.this, SuggestionsImageActivity.class)
                                .putExtra("Switch", 1)
                                .putExtra("Item", itemPicked)
                                .putExtra("Suggestion", "new_year"));
                        break;
                    case WEDDING:
                        startActivity(new Intent(SuggestionsBrowserActivity.this, SuggestionsImageActivity.class)
                                .putExtra("Switch", 1)
                                .putExtra("Item", itemPicked)
                                .putExtra("Suggestion", "wedding"));
                        break;
                }

            }
        });
    }

    /**
     * Labels are added in the order the position constants assume; inserting one elsewhere shifts
     * every later case.
     */
    private void setSuggestions() {
        suggestions.add("Countries");
        suggestions.add("Christmas");
        suggestions.add("New_year");
        suggestions.add("Wedding");
    }

    //OnClick (toolbar)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
