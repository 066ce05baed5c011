// Stand-in for the Adobe Creative SDK's sign-in launcher: the builder takes the caller's settings
// and nothing is launched.
package com.adobe.creativesdk.foundation.auth;

import android.content.Context;

public class AdobeAuthSessionLauncher {

    private AdobeAuthSessionLauncher() {
    }

    public static class Builder {

        public Builder withContext(Context context) {
            return this;
        }

        // The spelling follows the caller.
        public Builder withAdditonalScopes(String[] scopes) {
            return this;
        }

        public Builder withRedirectURI(String redirectUri) {
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher();
        }
    }
}
