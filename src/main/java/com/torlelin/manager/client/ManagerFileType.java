/*
 * Kinds of file the upload call can send, each holding the MIME type used for its multipart body
 * part.
 */
package com.torlelin.manager.client;

public enum ManagerFileType {
    zip("application/zip"),
    log("text/plain"),
    text("text/plain"),
    stacktrace("text/plain"),
    pdf("application/octet-stream");

    private String contentType = null;

    ManagerFileType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
