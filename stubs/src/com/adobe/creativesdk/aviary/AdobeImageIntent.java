// Stand-in for the Adobe Creative SDK's image editor intent builder: it opens the stand-in
// AdobeImageEditorActivity with the picture's uri as data.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdobeImageIntent {

    private AdobeImageIntent() {
    }

    public static class Builder {

        private final Context context;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, AdobeImageEditorActivity.class);
            intent.setData(data);
            return intent;
        }
    }
}
