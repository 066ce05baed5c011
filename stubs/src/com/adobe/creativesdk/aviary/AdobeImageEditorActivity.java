// Stand-in for the Adobe Creative SDK's image editor: it edits nothing and at once hands back
// the picture it was given, as data and as the "extra-output-uri" extra.
package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AdobeImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        setResult(RESULT_OK, new Intent().setData(uri).putExtra("extra-output-uri", uri));
        finish();
    }
}
