/*
 * Progress and completion callbacks for web image uploads, completed with
 * WebImageUploadParseOperation metadata.
 */
package com.ixrevik.konnect.c1.framework;

import java.util.List;

public interface OnWebImageUploadCompleted {
  void onFileUploadProgressUpdate(int progress);
  void onFileUploadCompleted(List<WebImageUploadParseOperation.UploadedImageMeta> uploadedImages);
}
