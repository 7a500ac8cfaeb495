package com.ixrevik.konnect.c1.util;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Access to the S3 buckets that hold uploaded media. Objects are addressed path-style
 * (endpoint/bucket/key), as the app builds their public URLs.
 */
public class AWSUtils {

    /**
     * S3 endpoint, also of the addresses the app stores for uploaded objects. The system property
     * konnect.s3Endpoint points it at a local S3-compatible server (the server stand-in's, in runs and tests).
     */
    public static String S3_ENDPOINT = System.getProperty("konnect.s3Endpoint", "https://s3-ap-southeast-1.amazonaws.com");

    /**
     * Cognito identity pool that hands out the S3 credentials.
     */
    public static String COGNITO_IDENTITY_POOL_ID = "COGNITO_IDENTITY_POOL_ID_PLACEHOLDER";

    /**
     * Credentials for S3; when null they come from the Cognito identity pool. The system properties
     * konnect.s3AccessKey and konnect.s3SecretKey set fixed ones (the S3 stand-in's, in runs and tests).
     */
    private static final AWSCredentialsProvider CREDENTIALS_PROVIDER = System.getProperty("konnect.s3AccessKey") == null
            ? null : new StaticCredentialsProvider(new BasicAWSCredentials(
                    System.getProperty("konnect.s3AccessKey"), System.getProperty("konnect.s3SecretKey")));

    private static final Regions REGION = Regions.AP_SOUTHEAST_1;

    private AWSUtils() {
    }

    public static TransferUtility getTransferUtility(Context context) {
        final Context appContext = context.getApplicationContext();
        AWSCredentialsProvider credentials = CREDENTIALS_PROVIDER;
        if (credentials == null) {
            credentials = new CognitoCachingCredentialsProvider(appContext, COGNITO_IDENTITY_POOL_ID, REGION);
        }

        AmazonS3Client s3Client = new AmazonS3Client(credentials, Region.getRegion(REGION));
        s3Client.setEndpoint(S3_ENDPOINT);
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        // Transfers look up the network-loss handler, which TransferService creates; nothing starts
        // that service, so the handler is made here.
        TransferNetworkLossHandler.getInstance(appContext);
        return TransferUtility.builder().context(appContext).s3Client(s3Client).build();
    }
}
