package com.zallevio.souvenir.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zallevio.souvenir.R;
import com.zallevio.souvenir.util.Preferences;

/**
 * Shown on the first start only: a short introduction; its button marks the first start as done.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.bIntroDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences.getInstance(IntroActivity.this).setFirstStart(false);
                finish();
            }
        });
    }
}
