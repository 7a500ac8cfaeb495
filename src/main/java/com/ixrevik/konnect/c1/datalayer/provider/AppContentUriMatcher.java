package com.ixrevik.konnect.c1.datalayer.provider;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Matches content URIs of the app authority to their {@link AppContentUriEnum} entry, using each
 * entry's path and code.
 */
class AppContentUriMatcher {
    private final UriMatcher mUriMatcher;

    AppContentUriMatcher() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (AppContentUriEnum uriEnum : AppContentUriEnum.values()) {
            mUriMatcher.addURI(AppContentContract.CONTENT_AUTHORITY, uriEnum.path, uriEnum.code);
        }
    }

    /**
     * Throws UnsupportedOperationException for a URI no entry matches.
     */
    AppContentUriEnum matchUri(Uri uri) {
        final AppContentUriEnum uriEnum = matchCode(mUriMatcher.match(uri));
        if (uriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return uriEnum;
    }

    /**
     * Returns null for a code no entry has.
     */
    AppContentUriEnum matchCode(int code) {
        for (AppContentUriEnum uriEnum : AppContentUriEnum.values()) {
            if (uriEnum.code == code) {
                return uriEnum;
            }
        }
        return null;
    }
}
