// Part of the small Firestore replacement (see FirebaseFirestore here): one document of a query's
// result. toObject maps its fields onto a class the way Firestore does: a no-argument constructor,
// then for each field the public setter named after it (setIsNew for "isNew"), else the public field
// of that name; fields with neither are skipped. Numbers are narrowed to the target's number type,
// lists and nested maps are mapped element by element.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one document's fields and its reference; toObject builds an object from the fields, with
 * toBean creating the instance, setter or publicField finding each field's target, and convert
 * shaping each value to that target's type, recursing into lists and nested maps.
 */
public class QueryDocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public <T> T toObject(Class<T> valueType) {
        return toBean(data, valueType);
    }

    Object get(String field) {
        return data.get(field);
    }

    private static <T> T toBean(Map<?, ?> fields, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : fields.entrySet()) {
                String name = (String) entry.getKey();
                // Only setter names and public fields are matched in this stub; annotations such
                // as @PropertyName, @Exclude and @DocumentId are not read, unlike Firestore, which
                // honours them.
                Method setter = setter(type, name);
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0], name));
                } else {
                    Field field = publicField(type, name);
                    if (field != null) {
                        field.set(bean, convert(entry.getValue(), field.getGenericType(), name));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object convert(Object value, Type type, String name) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (value == null) {
            if (raw.isPrimitive()) {
                throw new IllegalArgumentException("Field '" + name + "' is null but " + raw + " can't hold null");
            }
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return number.longValue();
            } else if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            } else if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
        }
        if (raw == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (value instanceof List && List.class.isAssignableFrom(raw)) {
            Type element = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, element, name));
            }
            return list;
        }
        if (value instanceof Map && !raw.isInstance(value)) {
            return toBean((Map<?, ?>) value, raw);
        }
        if (raw.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("Field '" + name + "': can't convert "
                + value.getClass().getSimpleName() + " to " + raw.getName());
    }
}
