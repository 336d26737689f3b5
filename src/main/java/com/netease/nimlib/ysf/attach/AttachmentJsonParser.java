/*
 * Populates an object's fields from a JSON object by reflection, visiting only fields declared
 * directly on the target's own class that carry AttachTag, and using the tag's key as the JSON
 * key. fillFields picks a conversion from each field's declared type. Fields whose type is an
 * AttachObject subtype are created with a no-argument constructor and filled by the same method
 * recursively. List fields go to parseList, which reads the element type from the field's generic
 * signature through getListElementType, recurses for nested lists and converts single entries with
 * parseArrayItem. A failure on one field is logged and the loop moves on to the next field.
 */
package com.netease.nimlib.ysf.attach;

import com.netease.nimlib.log.core.wrapper.NimLog;
import com.netease.nimlib.util.JsonHelper;
import com.netease.nimlib.ysf.attach.annotation.AttachTag;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentJsonParser {
    /**
     * The target must be non-null, because its class is read before any field is touched; a null
     * JSON object returns at once and leaves every field unchanged.
     */
    public static void fillFields(Object target, JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }
        Field[] targetFields = target.getClass().getDeclaredFields();
        for (Field field : targetFields) {

            AttachTag annotation = field.getAnnotation(AttachTag.class);
            if (annotation != null) {
                try {
                    Class<?> fieldType = field.getType();
                    String field_key = annotation.key();
                    // Needed so that private tagged fields can be written; without it field.set
                    // throws IllegalAccessException, which the catch below only logs.
                    field.setAccessible(true);
                    // The first matching branch wins. A field of any type not listed here, such as
                    // short or Map, is silently left as it was.
                    if (fieldType == String.class) {
                        field.set(target, JsonHelper.getString(jsonObj,field_key));
                    } else if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(target, JsonHelper.getInt(jsonObj,field_key));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(target, JsonHelper.getLong(jsonObj,field_key));
                    } else if (fieldType == float.class || fieldType == Float.class) {
                        // The value is read as a double and narrowed to float so that the boxed
                        // value matches a float or Float field; field.set would reject a Double
                        // here.
                        field.set(target, (float) JsonHelper.getDouble(jsonObj,field_key));
                    } else if (fieldType == double.class || fieldType == Double.class) {
                        field.set(target, JsonHelper.getDouble(jsonObj,field_key));
                    } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                        // Booleans are read as text and parsed with Boolean.valueOf, which gives
                        // true only for the text "true" in any letter case and false for anything
                        // else, including null.
                        field.set(target, Boolean.valueOf(JsonHelper.getString(jsonObj,field_key)));
                    } else if (fieldType == JSONObject.class) {
                        field.set(target, JsonHelper.getJSONObject(jsonObj,field_key));
                    } else if (fieldType == JSONArray.class) {
                        field.set(target, JsonHelper.getJSONArray(jsonObj,field_key));
                    } else if (fieldType == Object.class) {
                        field.set(target, JsonHelper.getObject(jsonObj,field_key));
                    } else if (AttachObject.class.isAssignableFrom(fieldType)) {
                        // If the key is missing or does not hold an object, nothing is assigned
                        // and the nested field keeps its current value. If the constructor cannot
                        // be called, the exception lands in the catch below.
                        JSONObject nestedJson = JsonHelper.getJSONObject(jsonObj,field_key);
                        if (nestedJson != null) {
                            AttachObject nestedAttachment = (AttachObject) fieldType.newInstance();
                            fillFields(nestedAttachment, nestedJson);
                            field.set(target, nestedAttachment);
                        }
                    } else if (List.class.isAssignableFrom(fieldType)) {
                        // parseList returns an empty ArrayList for a missing or empty array, so
                        // the field is set to a list rather than left unchanged. A raw List field
                        // has no element type, so it also ends up empty.
                        JSONArray jArray = JsonHelper.getJSONArray(jsonObj,field_key);
                        List list = parseList(jArray, getListElementType(field.getGenericType()));
                        field.set(target, list);
                    }

                } catch (Exception e) {
                    // The catch sits inside the loop, so one failing field does not stop the rest
                    // from being filled. The failing field keeps whatever value it already had.
                    NimLog.logTagged("attachparser", "is exception" + e);
                }
            }
        }
    }

    // type需要区分List/List<T>/List<泛型>
    private static List<Object> parseList(JSONArray jArray, Type type) {

        // A fresh list is always returned and never null. When the type is neither a Class nor a
        // parameterized List, for example null for a raw List, a wildcard or a type variable, the
        // loop is skipped and the list stays empty even if the array has entries.
        List<Object> list = new ArrayList<Object>();
        if (jArray == null || jArray.length() == 0) {
            return list;
        }
        // Plain element class: each entry is converted at its own index. Entries that cannot be
        // converted are added as null, so positions still line up with the JSON array.
        if (type instanceof Class<?>) {
            Class<?> clazz = (Class<?>) type;
            for (int i = 0; i < jArray.length(); i++) {
                list.add(parseArrayItem(jArray, i, clazz));
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            if ((parameterizedType.getRawType() instanceof Class<?>)
                    && List.class.isAssignableFrom((Class<?>) parameterizedType.getRawType())) {
                for (int i = 0; i < jArray.length(); i++) {
                    // 获取到element的type,再次进行解析
                    list.add(parseList(JsonHelper.getArrayAt(jArray,i), getListElementType(parameterizedType)));
                }
            }
        }
        return list;
    }

    /**
     * Returns the first actual type argument, so List<Foo> yields Foo.class and List<List<Foo>>
     * yields the parameterized List<Foo>. A raw or non-parameterized type yields null.
     */
    private static Type getListElementType(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] actualArgus = ((ParameterizedType) type).getActualTypeArguments();
            if (actualArgus != null && actualArgus.length > 0) {
                return actualArgus[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts the entry at idx according to clazz using org.json opt accessors. A missing or
     * unconvertible entry yields their defaults: an empty string, 0, NaN or false, or null for the
     * object, array and plain-object cases. Element types come from generic arguments, so only
     * boxed classes need matching here. Any other class yields null.
     */
    private static Object parseArrayItem(JSONArray jArray, int idx, Class<?> clazz) {
        if (AttachObject.class.isAssignableFrom(clazz)) {
            // An AttachObject entry must itself be a JSON object. If it is not, or if
            // instantiation fails, control falls through to return null.
            JSONObject jItem = jArray.optJSONObject(idx);
            if (jItem != null) {

                try {
                    AttachObject itemAttach = (AttachObject) clazz.newInstance();
                    fillFields(itemAttach, jItem);
                    return itemAttach;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (clazz == String.class) {
            return jArray.optString(idx);
        } else if (clazz == Integer.class) {
            return jArray.optInt(idx);
        } else if (clazz == Long.class) {
            return jArray.optLong(idx);
        } else if (clazz == Float.class) {
            return (float) jArray.optDouble(idx);
        } else if (clazz == Double.class) {
            return jArray.optDouble(idx);
        } else if (clazz == Boolean.class) {
            return jArray.optBoolean(idx);
        } else if (clazz == JSONObject.class) {
            return jArray.optJSONObject(idx);
        } else if (clazz == JSONArray.class) {
            return jArray.optJSONArray(idx);
        } else if (clazz == Object.class) {
            return jArray.opt(idx);
        }
        return null;
    }

}
