/*
 * Stand-in for the Firebase Realtime Database SDK, which no registry serves and whose server can't
 * be had here. One in-memory tree for the process holds what the app writes; values are kept as
 * Firebase keeps them (maps in key order, strings, longs, doubles, booleans, lists as maps keyed
 * "0", "1", ...) and the app's POJOs are converted by their fields through Gson. Callbacks are
 * posted to the main thread, as the SDK does. The first contents may be read from a JSON file that
 * the system property firebase.database.file names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Gson GSON = new Gson();
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> lastingListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.database.file");
            if (file != null) {
                try (Reader reader = new FileReader(file)) {
                    instance.root = fromJson(JsonParser.parseReader(reader));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return instance;
    }

    /** Stand-in only: forgets the tree and its listeners, as a new process would. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /**
     * The flag is ignored, unlike the SDK, which keeps data on disk when it is enabled; here
     * nothing outlives reset.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    Object read(List<String> path) {
        return copy(get(root, path));
    }

    void write(List<String> path, Object value) {
        root = put(root, path, value);
        for (Registration registration : new ArrayList<>(lastingListeners)) {
            registration.deliverIfChanged();
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean lasting) {
        if (lasting) {
            Registration registration = new Registration(query, listener);
            lastingListeners.add(registration);
            registration.deliverIfChanged();
        } else {
            DataSnapshot snapshot = query.snapshot();
            post(() -> listener.onDataChange(snapshot));
        }
    }

    void removeListener(ValueEventListener listener) {
        lastingListeners.removeIf(registration -> registration.listener == listener);
    }

    void runTransaction(List<String> path, Transaction.Handler handler) {
        MutableData data = new MutableData(read(path));
        // doTransaction runs exactly once, on the stored value, and the write follows at once; the
        // SDK may call it several times, first with a cached and possibly null value, and retries
        // when the server value differs.
        Transaction.Result result = handler.doTransaction(data);
        if (result.isSuccess()) {
            write(path, result.getData().getRoot());
        }
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), read(path));
        post(() -> handler.onComplete(null, result.isSuccess(), snapshot));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A lasting listener, called again whenever the data it sees changes. */
    private static class Registration {
        private final Query query;
        private final ValueEventListener listener;
        private Object delivered = new Object();

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliverIfChanged() {
            DataSnapshot snapshot = query.snapshot();
            if (!Objects.equals(delivered, snapshot.getValue())) {
                delivered = snapshot.getValue();
                post(() -> {
                    if (query.database.lastingListeners.contains(this)) listener.onDataChange(snapshot);
                });
            }
        }
    }

    // The tree: nested maps in key order whose leaves are strings, longs, doubles and booleans.

    static Object get(Object tree, List<String> path) {
        for (String key : path) {
            if (!(tree instanceof Map)) return null;
            tree = ((Map<?, ?>) tree).get(key);
        }
        return tree;
    }

    /** Puts value at path under tree and returns the new tree; a null value removes the node. */
    @SuppressWarnings("unchecked")
    static Object put(Object tree, List<String> path, Object value) {
        if (path.isEmpty()) return value;
        Map<String, Object> map = tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<>(KEY_ORDER);
        Object child = put(map.get(path.get(0)), path.subList(1, path.size()), value);
        if (child == null) map.remove(path.get(0));
        else map.put(path.get(0), child);
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object tree) {
        if (!(tree instanceof Map)) return tree;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    static <T> T toValue(Object tree, Class<T> valueType) {
        // Gson maps all fields, unlike the SDK's own mapper, which uses public fields and
        // getter/setter pairs and needs a no-argument constructor, so a POJO may convert
        // differently here.
        return tree == null ? null : GSON.fromJson(toJson(tree), valueType);
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static JsonElement toJson(Object tree) {
        if (tree instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) tree;
            boolean isList = true;
            // A map becomes a JSON array only when its keys are exactly 0 to size-1; the SDK also
            // reads sparse integer keys as an array when more than half the slots are filled.
            for (int i = 0; i < map.size() && isList; i++) {
                isList = map.containsKey(String.valueOf(i));
            }
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (isList) array.add(toJson(entry.getValue()));
                else object.add((String) entry.getKey(), toJson(entry.getValue()));
            }
            return isList ? array : object;
        }
        if (tree instanceof Boolean) return new JsonPrimitive((Boolean) tree);
        if (tree instanceof Number) return new JsonPrimitive((Number) tree);
        return new JsonPrimitive((String) tree);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
