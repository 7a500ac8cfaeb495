/*
 * Builds file names by joining identifiers or path parts with underscores. The free-text parts are
 * lower-cased, while the extension is kept as given.
 */
package com.ixrevik.konnect.c1.util;

public class FileNameHelper {

    public static String getWebSectionImageFileName(String franchiseId, String schoolId, String section, String createdAt, String extension) {
        String fileName = "franchise_" + franchiseId + "_school_" + schoolId + "_websection_" + section.toLowerCase() +
                "_" + createdAt.toLowerCase() + "." + extension;
        return fileName;
    }

    public static String getWebSectionImageFileName(String franchiseId, String section, String createdAt, String extension) {
        String fileName = "franchise_" + franchiseId + "_websection_" + section.toLowerCase() +
                "_" + createdAt.toLowerCase() + "." + extension;
        return fileName;
    }

    /**
     * Each folder becomes a prefix, so "/a/b" gives "_a_b_entityimage.jpg" because a leading slash
     * adds an empty first part. A null or empty path gives just "entityimage.jpg".
     */
    public static String geImageFileNameFromPath(String path, String string, String extension) {
        String folderSeperated = "";
        if ( (path != null) && (!path.isEmpty()) ) {
            String[] folders = path.split("/");
            for (String thisStr : folders) {
                folderSeperated += thisStr + "_";
            }
        }
        String fileName = folderSeperated + string.toLowerCase() + "." + extension;
        return fileName;
    }
}
