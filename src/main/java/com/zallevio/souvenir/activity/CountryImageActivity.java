/*
 * Lists country names and, on a tap, opens SuggestionsImageActivity for the tapped country. The
 * two string arrays are paired by position: the name at row i is sent as country_keys[i], so both
 * arrays need the same order and length.
 */
package com.zallevio.souvenir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallevio.souvenir.R;

/**
 * Lists the countries that have suggested images. A tap opens their images with the country's key
 * as the "Suggestion" extra; "Switch" and "Item" are passed on.
 */
public class CountryImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_image);
        setTitle(getString(R.string.choose_country));

        // Final so the click listener can read it.
        final String[] keys = getResources().getStringArray(R.array.country_keys);
        ListView lv = findViewById(R.id.lvCountries);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.country_names)));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When the launching intent lacks them, "Switch" is passed on as 1 and "Item" as
                // 0.
                startActivity(new Intent(CountryImageActivity.this, SuggestionsImageActivity.class)
                        .putExtra("Switch", getIntent().getIntExtra("Switch", 1))
                        .putExtra("Item", getIntent().getIntExtra("Item", 0))
                        .putExtra("Suggestion", keys[i]));
            }
        });
    }
}
