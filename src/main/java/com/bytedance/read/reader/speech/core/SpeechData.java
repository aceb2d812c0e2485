package com.bytedance.read.reader.speech.core;

import java.io.Serializable;

/**
 * One chapter's audio for one voice: the stream URLs (main, and a backup tried when the main one
 * fails), whether the stream is encrypted and its key, and the chapter it belongs to.
 */
public class SpeechData implements Serializable {
    public String mainUrl;
    public String backupUrl;
    public boolean isEncrypt;
    public String encryptionKey;
    public String bookId;
    public int index;
    public String coverImage;

    @Override
    public String toString() {
        return "SpeechData{bookId=" + bookId + ", index=" + index + ", mainUrl=" + mainUrl + "}";
    }
}
