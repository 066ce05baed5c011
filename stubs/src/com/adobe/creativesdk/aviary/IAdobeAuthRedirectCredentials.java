// Stand-in for the Adobe Creative SDK's redirect-credentials interface (implemented by the Application).
package com.adobe.creativesdk.aviary;

public interface IAdobeAuthRedirectCredentials {

    String getRedirectUri();
}
