/*
 * Stand-in for the cloud backend SDK (com.avos.avoscloud): queries are evaluated against the
 * in-process store of AVObject.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<Object[]> conditions = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    private final List<String> includes = new ArrayList<>();
    private List<AVQuery<T>> alternatives;
    private int skip;
    private int limit = 100;

    AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className);
    }

    /** Matches what any of the queries matches; constraints added to the result apply to all. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> query = new AVQuery<T>(queries.get(0).className);
        query.alternatives = new ArrayList<AVQuery<T>>(queries);
        return query;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[] {key, value, true});
        return this;
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        conditions.add(new Object[] {key, value, false});
        return this;
    }

    public AVQuery<T> orderByAscending(String key) {
        orders.clear();
        orders.add("+" + key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        orders.clear();
        orders.add("-" + key);
        return this;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        orders.add("-" + key);
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    private static boolean equal(Object stored, Object value) {
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            value = object.getObjectId() == null ? null
                    : new AVObject.Pointer(object.getClassName(), object.getObjectId());
        }
        if (stored instanceof List && !(value instanceof List)) {
            return ((List<?>) stored).contains(value);
        }
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    boolean matches(Map<String, Object> record) {
        for (Object[] condition : conditions) {
            if (equal(record.get((String) condition[0]), condition[1]) != (Boolean) condition[2]) {
                return false;
            }
        }
        if (alternatives == null) {
            return true;
        }
        for (AVQuery<T> alternative : alternatives) {
            if (alternative.matches(record)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }

    public List<T> find() throws AVException {
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> record : AVObject.records(className)) {
            if (matches(record)) {
                matched.add(record);
            }
        }
        Collections.sort(matched, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (String order : orders) {
                    String key = order.substring(1);
                    int result = AVQuery.compare(a.get(key), b.get(key));
                    if (result != 0) {
                        return order.startsWith("-") ? -result : result;
                    }
                }
                return 0;
            }
        });
        List<T> results = new ArrayList<>();
        for (int i = skip; i < matched.size() && results.size() < limit; i++) {
            results.add(AVObject.<T>load(className, matched.get(i), includes));
        }
        return results;
    }

    /**
     * Unlike the SDK, which runs the query off the calling thread, find() runs right here on the
     * caller's thread, and only the callback is posted to the main thread, so a caller on the main
     * thread waits for the whole query.
     */
    public void findInBackground(final FindCallback<T> callback) {
        List<T> found = null;
        AVException error = null;
        try {
            found = find();
        } catch (AVException e) {
            error = e;
        }
        final List<T> results = found;
        final AVException result = error;
        AVObject.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.done(results, result);
            }
        });
    }

    public T get(String objectId) throws AVException {
        Map<String, Object> record = AVObject.record(className, objectId);
        if (record == null) {
            throw new AVException(101, "Object not found.");
        }
        return AVObject.<T>load(className, record, includes);
    }

    /**
     * As with findInBackground, the lookup runs on the caller's thread, unlike the SDK; only the
     * callback is posted to the main thread.
     */
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        T found = null;
        AVException error = null;
        try {
            found = get(objectId);
        } catch (AVException e) {
            error = e;
        }
        final T object = found;
        final AVException result = error;
        AVObject.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.done(object, result);
            }
        });
    }
}
