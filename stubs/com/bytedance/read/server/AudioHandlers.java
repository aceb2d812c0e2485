// Stand-in server: chapter audio (the listening feature). A chapter marked "audio": true in
// books.json has audio for every voice: the answer gives a main and a backup stream URL on this
// server for the chapter and voice (tone_id). A chapter without audio yet answers code -404.
// The voices are listed in the directory's tts_info of each chapter with audio. The stream is a
// WAV of silence as long as reading the chapter would take.
package com.bytedance.read.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AudioHandlers {
    private AudioHandlers() {
    }

    /** The voices a chapter with audio offers (its directory entry's tts_info). */
    static Map<String, Object> voices() {
        List<Object> speakers = new ArrayList<>();
        String[][] all = {{"1", "Female voice"}, {"2", "Male voice"}};
        for (String[] voice : all) {
            Map<String, Object> speaker = new LinkedHashMap<>();
            speaker.put("id", voice[0]);
            speaker.put("title", voice[1]);
            speakers.add(speaker);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("speaker_list", speakers);
        return info;
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer server) {
        server.register("/reading/reader/audio/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                String bookId = request.param("book_id");
                String itemId = request.param("item_id");
                String tone = request.param("tone_id") == null ? "" : request.param("tone_id");
                Map<String, Object> book = request.store.book(bookId);
                if (book == null) {
                    throw new ApiError(-404, "no book " + bookId);
                }
                for (Map<String, Object> chapter : (List<Map<String, Object>>) book.get("chapters")) {
                    if (itemId != null && itemId.equals(chapter.get("item_id"))) {
                        if (!Boolean.TRUE.equals(chapter.get("audio"))) {
                            break;
                        }
                        String stream = "http://" + request.header("Host") + "/reading/reader/audio/stream/v1/?book_id="
                                + bookId + "&item_id=" + itemId + "&tone_id=" + tone;
                        Map<String, Object> data = new LinkedHashMap<>();
                        data.put("main_url", stream);
                        data.put("backup_url", stream + "&backup=1");
                        data.put("is_encrypt", false);
                        data.put("encryption_key", "");
                        return data;
                    }
                }
                throw new ApiError(-404, "no audio yet for chapter " + itemId);
            }
        });
        server.register("/reading/reader/audio/stream/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Map<String, Object> book = request.store.book(request.param("book_id"));
                if (book != null) {
                    for (Map<String, Object> chapter : (List<Map<String, Object>>) book.get("chapters")) {
                        if (String.valueOf(chapter.get("item_id")).equals(request.param("item_id"))
                                && Boolean.TRUE.equals(chapter.get("audio"))) {
                            // About a second for every 20 characters of the chapter.
                            return new RawAnswer("audio/wav", silence(String.valueOf(chapter.get("content")).length() / 20 + 1));
                        }
                    }
                }
                throw new ApiError(-404, "no audio stream");
            }
        });
    }

    /** A WAV file of the given seconds of silence, 8 kHz 8-bit mono. */
    static byte[] silence(int seconds) {
        int samples = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 128);
        }
        return wav.array();
    }
}
