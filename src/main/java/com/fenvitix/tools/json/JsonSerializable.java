/*
 * Converts models to and from JSON by walking their annotated fields. toJSONObject gathers fields
 * through jsonFields and maps each non-null value through toJsonValue, recursing into nested
 * models, Rects and lists. The JSONObject constructors run fromJSONObject, which resolves a
 * JsonList element class and lets fromJsonValue coerce each raw JSON value to the field's declared
 * type. Nested models are built through their no-argument constructor, and reflection failures
 * surface as JSONException.
 */
package com.fenvitix.tools.json;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Model base class: the public fields marked with JsonProp, those of superclasses included, are
 * written to and read from JSON by reflection. Supported field types: int, long, double, float,
 * boolean, String, Rect, nested JsonSerializable classes and lists of any of these (element type
 * from JsonList). A key missing from the JSON leaves the field as it is.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    /**
     * Runs during super construction, before a subclass's own field initializers, which then
     * replace any values read into those fields.
     */
    public JsonSerializable(JSONObject jsonObject) throws JSONException {
        fromJSONObject(this, jsonObject);
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            try {
                Object value = field.get(this);
                // Null fields are left out rather than written as JSON null, so reading the JSON
                // back leaves such a field at its current value.
                if (value != null) {
                    json.put(field.getAnnotation(JsonProp.class).value(), toJsonValue(value));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    private static List<Field> jsonFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the concrete class up to Object, so a subclass's fields come before inherited
        // ones; static fields are skipped.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonProp.class) && !Modifier.isStatic(field.getModifiers())) {
                    // setAccessible lets get and set work on the field even when the field or its
                    // class is not public.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        }
        if (value instanceof Rect) {
            Rect rect = (Rect) value;
            return new JSONObject().put("left", rect.left).put("top", rect.top)
                    .put("right", rect.right).put("bottom", rect.bottom);
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                // Null list items become JSONObject.NULL so the array keeps every position.
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        // Numbers, booleans and strings pass through unchanged for JSONObject.put to store.
        return value;
    }

    private static void fromJSONObject(Object target, JSONObject json) throws JSONException {
        for (Field field : jsonFields(target.getClass())) {
            String name = field.getAnnotation(JsonProp.class).value();
            // An explicit JSON null is skipped just like a missing key, so it never clears a
            // field.
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            Class<?> elementType = null;
            JsonList list = field.getAnnotation(JsonList.class);
            if (list != null) {
                elementType = resolve(list.value(), field.getDeclaringClass());
            }
            try {
                field.set(target, fromJsonValue(json.get(name), field.getType(), elementType));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.getMessage());
            }
        }
    }

    private static Object fromJsonValue(Object value, Class<?> type, Class<?> elementType) throws JSONException {
        if (type == int.class || type == Integer.class) {
            // Strings are accepted too: "42" gives 42 for an int field, while a non-numeric string
            // throws NumberFormatException, which is not a JSONException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any non-Boolean value is read through its text, so "true" gives true and anything
            // else, such as 1, gives false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Rect.class) {
            // The cast expects a JSON object here; optInt gives 0 for any missing side.
            JSONObject rect = (JSONObject) value;
            return new Rect(rect.optInt("left"), rect.optInt("top"), rect.optInt("right"), rect.optInt("bottom"));
        }
        if (List.class.isAssignableFrom(type)) {
            // A string holding a JSON array is parsed as well.
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            ArrayList<Object> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Without a JsonList type the raw JSON items are kept and null items stay
                // JSONObject.NULL. Elements are converted with no element type of their own, so a
                // list of lists keeps its inner items raw.
                items.add(array.isNull(i) || elementType == null ? array.opt(i) : fromJsonValue(array.get(i), elementType, null));
            }
            return items;
        }
        if (JsonSerializable.class.isAssignableFrom(type)) {
            JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            try {
                // A nested model needs a no-argument constructor that can be called from here;
                // otherwise creation fails with a JSONException naming the type.
                Object nested = type.getDeclaredConstructor().newInstance();
                fromJSONObject(nested, object);
                return nested;
            } catch (ReflectiveOperationException e) {
                throw new JSONException("can't create " + type.getName() + " : " + e.getMessage());
            }
        }
        // Any other field type gets the raw JSON value, and field.set throws
        // IllegalArgumentException when the types don't match.
        return value;
    }

    private static Class<?> resolve(String name, Class<?> declaringClass) throws JSONException {
        if ("Rect".equals(name)) {
            return Rect.class;
        }
        // A simple name is looked up in the declaring class's package: "Item", declared in a class
        // of package p, resolves to p.Item.
        String fullName = name.contains(".") ? name : declaringClass.getPackage().getName() + "." + name;
        try {
            return Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            throw new JSONException("unknown list element type '" + name + "'");
        }
    }
}
