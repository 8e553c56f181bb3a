// Stand-in for the AWS SDK's Cognito sign-in (see README): it holds the identity pool and signs
// nobody in; the stand-in upload needs no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    /**
     * Unlike the SDK, fetches no credentials.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
