// Stand-in server: its data. Read-only data comes from the JSON files of the data folder
// (books.json, settings.json, messages.json ...); what the app posts is kept in memory per user
// (buckets: user -> kind -> key -> value) for as long as the server runs.
package com.bytedance.read.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final File dataDir;
    private final Map<String, Object> files = new HashMap<>();
    private final Map<String, Map<String, Object>> buckets = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> usersByMobile = new HashMap<>();

    Store(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The parsed content of a data file, e.g. "books.json". */
    public synchronized Object data(String fileName) throws IOException {
        Object data = files.get(fileName);
        if (data == null) {
            data = Json.parse(new String(Files.readAllBytes(new File(dataDir, fileName).toPath()), StandardCharsets.UTF_8));
            files.put(fileName, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> books() throws IOException {
        return (List<Map<String, Object>>) data("books.json");
    }

    public Map<String, Object> book(String bookId) throws IOException {
        for (Map<String, Object> book : books()) {
            if (String.valueOf(book.get("book_id")).equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /**
     * The user's map of one kind of posted state (e.g. "progress", "privilege", "profile"),
     * created empty; synchronize on it while using it.
     */
    public synchronized Map<String, Object> bucket(String user, String kind) {
        String key = user + "/" + kind;
        Map<String, Object> bucket = buckets.get(key);
        if (bucket == null) {
            bucket = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
            buckets.put(key, bucket);
        }
        return bucket;
    }

    /** Signs in the user of mobile (made on first sign-in) and returns the new session token. */
    public synchronized String signIn(String mobile) {
        String user = usersByMobile.get(mobile);
        if (user == null) {
            user = String.valueOf(10001 + usersByMobile.size());
            usersByMobile.put(mobile, user);
            Map<String, Object> profile = bucket(user, "profile");
            profile.put("mobile", mobile);
            profile.put("user_name", "Reader " + mobile.substring(mobile.length() - 4));
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    public synchronized void signOut(String token) {
        sessions.remove(token);
    }

    /** The user id of a session token, "0" (guest) for none or an unknown one. */
    public synchronized String userOfToken(String token) {
        String user = token == null ? null : sessions.get(token);
        return user == null ? "0" : user;
    }
}
