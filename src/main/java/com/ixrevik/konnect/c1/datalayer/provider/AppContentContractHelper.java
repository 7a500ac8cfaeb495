package com.ixrevik.konnect.c1.datalayer.provider;

import android.net.Uri;

/**
 * Query parameters that callers add to content URIs to change how the provider handles them.
 */
public class AppContentContractHelper {
    /**
     * "true" asks for a SELECT DISTINCT.
     */
    private static final String QUERY_PARAMETER_DISTINCT = "distinct";

    /**
     * "true" marks a change made by the sync adapter; such changes notify no observers.
     */
    private static final String CALLER_IS_SYNC_ADAPTER = "callerIsSyncAdapter";

    private AppContentContractHelper() {
    }

    static boolean isQueryDistinct(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(QUERY_PARAMETER_DISTINCT));
    }

    static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return Boolean.parseBoolean(uri.getQueryParameter(CALLER_IS_SYNC_ADAPTER));
    }

    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }
}
