/*
 * Stand-in for Tencent Cloud's credential provider: keeps the credentials that fetchNewCredentials
 * gives and fetches new ones when they are no longer valid.
 */
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {

    private QCloudLifecycleCredentials credentials;

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    public synchronized QCloudLifecycleCredentials getCredentials() {
        if (credentials == null || !credentials.isValid()) {
            credentials = fetchNewCredentials();
        }
        return credentials != null && credentials.isValid() ? credentials : null;
    }
}
