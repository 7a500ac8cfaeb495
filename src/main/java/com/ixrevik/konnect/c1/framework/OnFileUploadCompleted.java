/*
 * Callbacks for upload progress and, at the end, uploaded images' metadata.
 */
package com.ixrevik.konnect.c1.framework;

import java.util.List;

public interface OnFileUploadCompleted {
  void onFileUploadProgressUpdate(int progress);
  void onFileUploadCompleted(List<FileUploadParseOperation.UploadedImageMeta> uploadedImages);
}
