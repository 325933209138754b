/*
 * Stand-in for the cloud backend SDK (com.avos.avoscloud), whose server can't be had here: objects
 * are saved to a store in the app's process. A pointer (an AVObject put as a value) is stored as a
 * reference to its class and objectId, and comes back as the registered subclass of that class.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVObject {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new HashMap<>();
    private static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();

    /** A stored reference to another object. */
    static final class Pointer {
        final String className;
        final String objectId;

        Pointer(String className, String objectId) {
            this.className = className;
            this.objectId = objectId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Pointer && ((Pointer) o).className.equals(className)
                    && ((Pointer) o).objectId.equals(objectId);
        }

        @Override
        public int hashCode() {
            return className.hashCode() * 31 + objectId.hashCode();
        }
    }

    private final String className;
    private String objectId;
    final Map<String, Object> data = new HashMap<>();

    public AVObject() {
        className = classNameOf(getClass());
    }

    static String classNameOf(Class<?> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        return name != null ? name.value() : clazz.getSimpleName();
    }

    public static void registerSubclass(Class<? extends AVObject> clazz) {
        synchronized (STORE) {
            SUBCLASSES.put(classNameOf(clazz), clazz);
        }
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<T>(classNameOf(clazz));
    }

    static void clearStore() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    static Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Object>> table = STORE.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            STORE.put(className, table);
        }
        return table;
    }

    /** Copies of the stored records of a class, for queries. */
    static List<Map<String, Object>> records(String className) {
        synchronized (STORE) {
            List<Map<String, Object>> copy = new ArrayList<>();
            for (Map<String, Object> record : table(className).values()) {
                copy.add(new HashMap<>(record));
            }
            return copy;
        }
    }

    static Map<String, Object> record(String className, String objectId) {
        synchronized (STORE) {
            Map<String, Object> record = objectId == null ? null : table(className).get(objectId);
            return record == null ? null : new HashMap<>(record);
        }
    }

    /** Builds an object of the subclass registered for the record's class. */
    @SuppressWarnings("unchecked")
    static <T extends AVObject> T create(String className, String objectId) {
        Class<? extends AVObject> clazz;
        synchronized (STORE) {
            clazz = SUBCLASSES.get(className);
        }
        if (clazz == null) {
            clazz = "_User".equals(className) ? AVUser.class : AVObject.class;
        }
        try {
            AVObject object = clazz.newInstance();
            object.objectId = objectId;
            return (T) object;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends AVObject> T load(String className, Map<String, Object> record, List<String> includes) {
        T object = create(className, (String) record.get("objectId"));
        object.fill(record, includes);
        return object;
    }

    void fill(Map<String, Object> record, List<String> includes) {
        data.clear();
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            if (!"password".equals(entry.getKey())) {
                data.put(entry.getKey(), fromStored(entry.getValue(), includes.contains(entry.getKey())));
            }
        }
    }

    private static Object fromStored(Object value, boolean include) {
        if (value instanceof Pointer) {
            Pointer pointer = (Pointer) value;
            AVObject target = create(pointer.className, pointer.objectId);
            Map<String, Object> record = include ? record(pointer.className, pointer.objectId) : null;
            if (record != null) {
                target.fill(record, new ArrayList<String>());
            }
            return target;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                // Pointers inside a list are never filled here, even when the key is included,
                // unlike the SDK, where include also fetches the objects of a pointer array.
                list.add(fromStored(item, false));
            }
            return list;
        }
        return value;
    }

    static Object toStored(Object value) throws AVException {
        if (value instanceof AVObject) {
            AVObject target = (AVObject) value;
            if (target.objectId == null) {
                target.save();
            }
            return new Pointer(target.className, target.objectId);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        return value;
    }

    String getClassName() {
        return className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = data.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public List getList(String key) {
        Object value = data.get(key);
        return value instanceof List ? (List) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> T getAVObject(String key) {
        Object value = data.get(key);
        return value instanceof AVObject ? (T) value : null;
    }

    public <T extends AVUser> T getAVUser(String key) {
        Object value = data.get(key);
        return value instanceof AVUser ? this.<T>getAVObject(key) : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return getDate("createdAt");
    }

    public Date getUpdatedAt() {
        return getDate("updatedAt");
    }

    /** Loads this object's saved fields into it. */
    public AVObject fetch() throws AVException {
        Map<String, Object> record = record(className, objectId);
        if (record == null) {
            throw new AVException(101, "Object not found.");
        }
        fill(record, new ArrayList<String>());
        return this;
    }

    public void save() throws AVException {
        Map<String, Object> record = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            record.put(entry.getKey(), toStored(entry.getValue()));
        }
        beforeSave(record);
        Date now = new Date();
        synchronized (STORE) {
            Map<String, Map<String, Object>> table = table(className);
            Map<String, Object> old = objectId == null ? null : table.get(objectId);
            if (old == null) {
                if (objectId == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                }
                record.put("createdAt", now);
            } else {
                Map<String, Object> merged = new HashMap<>(old);
                merged.putAll(record);
                record = merged;
            }
            record.put("objectId", objectId);
            record.put("updatedAt", now);
            table.put(objectId, record);
        }
        data.put("objectId", objectId);
        data.put("createdAt", record.get("createdAt"));
        data.put("updatedAt", now);
    }

    /** Lets AVUser add what is stored but not readable back, such as the password. */
    void beforeSave(Map<String, Object> record) throws AVException {
    }

    public void saveInBackground(SaveCallback callback) {
        AVException error = null;
        try {
            // Saves at once on the calling thread and only posts the callback to the main looper,
            // whereas the SDK saves on a background thread.
            save();
        } catch (AVException e) {
            error = e;
        }
        answer(error, callback);
    }

    /**
     * Removes the record at once and reports nothing back, whereas the SDK deletes on the server
     * in the background.
     */
    public void deleteInBackground() {
        synchronized (STORE) {
            if (objectId != null) {
                table(className).remove(objectId);
            }
        }
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hands the outcome of a background call to its callback on the main thread. */
    static void answer(final AVException error, final Object callback) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof SaveCallback) {
                    ((SaveCallback) callback).done(error);
                } else if (callback instanceof SignUpCallback) {
                    ((SignUpCallback) callback).done(error);
                } else if (callback instanceof AVMobilePhoneVerifyCallback) {
                    ((AVMobilePhoneVerifyCallback) callback).done(error);
                } else if (callback instanceof RequestMobileCodeCallback) {
                    ((RequestMobileCodeCallback) callback).done(error);
                } else {
                    ((UpdatePasswordCallback) callback).done(error);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject other = (AVObject) o;
        return objectId.equals(other.objectId) && className.equals(other.className);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : className.hashCode() * 31 + objectId.hashCode();
    }
}
