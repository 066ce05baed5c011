// Stand-in for the Adobe Creative SDK's sign-in launcher: the builder keeps its settings and
// nothing is launched.
package com.adobe.creativesdk.foundation.auth;

import android.content.Context;

public class AdobeAuthSessionLauncher {

    private AdobeAuthSessionLauncher() {
    }

    public static class Builder {

        private Context context;
        private String[] scopes;
        private String redirectUri;
        private int requestCode;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        // The spelling follows the caller.
        public Builder withAdditonalScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder withRedirectURI(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher();
        }
    }
}
