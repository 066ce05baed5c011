// Stand-in for the GoPay Android SDK's payment gateway screen. It only shows the gateway URL
// and always answers "not paid" (RESULT_CANCELED); it stays open until the user goes back.
package cz.gopay.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GPWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("gw-url"));
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
