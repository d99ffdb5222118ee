// Stand-in for Firebase Realtime Database's snapshot of one node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children();
    }

    /** Fills the public fields of a new valueType from the node's keys; unknown keys are ignored. */
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) convert(value, valueType);
        } catch (ReflectiveOperationException e) {
            // Throws a plain RuntimeException, where Firebase throws its DatabaseException.
            throw new RuntimeException("cannot convert " + key + " to " + valueType.getName(), e);
        }
    }

    Object valueOf(String childKey) {
        return value instanceof Map ? ((Map<?, ?>) value).get(childKey) : null;
    }

    /** The children in key order or, for an ordered query, by that child's value, then by key. */
    List<DataSnapshot> children() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
            }
        }
        if (orderBy != null) {
            children.sort((a, b) -> compare(a.valueOf(orderBy), b.valueOf(orderBy)));
        }
        return children;
    }

    /** Missing values first, then booleans, numbers, strings and objects. */
    private static int compare(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0 || a == null || a instanceof Map) {
            return byKind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    private static Object convert(Object value, Type type) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return null;
        }
        // Only int and Integer are converted from numbers, and other values must already be of the
        // target class (whole numbers are Long here), while Firebase converts between number
        // types.
        if (raw == int.class || raw == Integer.class) {
            return ((Number) value).intValue();
        }
        if (List.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((Map<?, ?>) value).values()) {
                list.add(convert(item, ((ParameterizedType) type).getActualTypeArguments()[0]));
            }
            return list;
        }
        if (!(value instanceof Map)) {
            return raw.cast(value);
        }
        Object object = raw.getDeclaredConstructor().newInstance();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Field field;
            try {
                // Only public fields are filled here, while Firebase also uses public setters.
                field = raw.getField((String) entry.getKey());
            } catch (NoSuchFieldException unknown) {
                continue;
            }
            field.set(object, convert(entry.getValue(), field.getGenericType()));
        }
        return object;
    }
}
