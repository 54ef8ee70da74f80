/*
 * Maps JSON text onto Java objects by reflection. fromBytes decodes and trims bytes, then hands
 * off to fromJson. fromJson returns simple boxed values directly; otherwise it builds an instance
 * through the no-argument constructor and fills non-static fields from the keys of the same name.
 * List fields go to listFromJson, which parses each array element back through fromJson, and other
 * field types recurse into fromJson with the nested object's text. getAllFields supplies the
 * fields of the class and of every superclass below Object, and failures are printed and surface
 * as a null result rather than an exception.
 */
package com.daltalix.tools.wescan.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json对象解释辅助工具，简单基础类型如Number、Boolean、String，集合类型如List等
 */
public final class JsonParser {

    /**
     * 从字节数据中解析JSON对象
     *
     * @param data      JSON字节数据
     * @param superType 解释后的数据类型，调用方有责任确保其正确性
     */
    @SuppressWarnings(value = {"unchecked"})
    public static final <T> T fromBytes(byte[] data, Class<T> superType) {
        if (null == data || null == superType) {
            return null;
        }

        // Bytes are decoded with the platform default charset before parsing.
        return fromJson(new String(data).trim(), superType);
    }

    /**
     * 从JSON字符串中解释JSON对象
     *
     * @param jsonString JSON字符串
     * @param superType  解释后的数据类型，调用方有责任确保其正确性<br>
     *                   可以是简单的类型，如Number、Boolean、String，也可以是自定义类型
     */
    @SuppressWarnings(value = {"unchecked"})
    public static final <T> T fromJson(String jsonString, Class<T> superType) {
        try {
            // Trimming happens before the empty check, so whitespace-only input is treated as
            // empty and yields null.
            if (!TextUtils.isEmpty(jsonString)) {
                jsonString = jsonString.trim();
            }

            if (TextUtils.isEmpty(jsonString) || null == superType) {
                return null;
            }

            //简单类型
            switch (superType.getName()) {
                // Simple target types are parsed straight from the whole trimmed text; malformed
                // text such as "12a" for Integer throws NumberFormatException, which the catch
                // below turns into null.
                case "java.lang.String":
                    return (T) jsonString;

                case "java.lang.Integer":
                    return (T) new Integer(jsonString);

                case "java.lang.Double":
                    return (T) new Double(jsonString);

                case "java.lang.Float":
                    return (T) new Float(jsonString);

                case "java.lang.Short":
                    return (T) new Short(jsonString);

                case "java.lang.Long":
                    return (T) new Long(jsonString);

                case "java.lang.Boolean":
                    // new Boolean yields true only for the text true in any letter case; anything
                    // else, such as "1", becomes false.
                    return (T) new Boolean(jsonString);
            }

            //复杂类型，若是复杂的则生成对象
            if (!(jsonString.startsWith("{") && jsonString.endsWith("}"))) {
                return null;
            }

            // Construction needs an accessible no-argument constructor; a type without one throws
            // here and the whole parse returns null.
            T superObj = superType.newInstance();
            List<Field> fields = getAllFields(superObj);

            JSONObject jsonObject = null;
            // A type with no fields skips JSON parsing entirely and comes back as a fresh empty
            // instance, even when the text is not valid JSON.
            if (null != fields && !fields.isEmpty()) {
                jsonObject = new JSONObject(jsonString);
                for (Field field : fields) {
                    // Static fields, such as a serialVersionUID, belong to the class, not the object.
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true); //确保可以访问
                    String key = field.getName(); //成员变量名称
                    Class<?> fieldClass = field.getType();
                    //普通类型变量
                    if (fieldClass.isPrimitive() || fieldClass.getName().startsWith("java.lang")) {
                        // Missing keys fall back to the opt* defaults instead of failing, so an
                        // Integer field gets 0, never null, and a boolean gets false. Narrow types
                        // are cast from optInt, so 300 stored into a byte field wraps to 44.
                        // java.lang types not listed here, such as Character, are left untouched.
                        switch (field.getType().getSimpleName()) {
                            case "byte":
                            case "Byte":
                                field.set(superObj, (byte) jsonObject.optInt(key));
                                break;

                            case "short":
                            case "Short":
                                field.set(superObj, (short) jsonObject.optInt(key));
                                break;

                            case "int":
                            case "Integer":
                                field.set(superObj, jsonObject.optInt(key));
                                break;

                            case "long":
                            case "Long":
                                field.set(superObj, jsonObject.optLong(key));
                                break;

                            case "float":
                            case "Float":
                                field.set(superObj, (float) jsonObject.optDouble(key));
                                break;

                            case "double":
                            case "Double":
                                field.set(superObj, jsonObject.optDouble(key));
                                break;

                            case "String":
                                field.set(superObj, jsonObject.optString(key));
                                break;

                            case "boolean":
                            case "Boolean":
                                field.set(superObj, jsonObject.optBoolean(key));
                                break;
                        }
                        continue;
                    }

                    //是集合类型: listFromJson builds an ArrayList, so any field type that can hold one
                    if (fieldClass.isAssignableFrom(ArrayList.class)) {
                        Type type = field.getGenericType();
                        // The element class comes from the field's declared generic argument, so a
                        // List<Foo> field parses every element as Foo, and optString supplies the
                        // array's JSON text. A raw List field has no ParameterizedType, so the
                        // cast throws and the whole result becomes null.
                        Type[] genericTypes = ((ParameterizedType) type).getActualTypeArguments();
                        field.set(superObj, listFromJson(jsonObject.optString(key), (Class) genericTypes[0]));
                        continue;
                    }

                    //其它类型变量，复杂类型递归
                    field.set(superObj, fromJson(jsonObject.optString(key), field.getType()));
                }
            }

            return superObj;
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Reached only after an exception, so callers cannot tell a parse failure from empty
        // input.
        return null;
    }

    /**
     * 从JSON字符串中解释JSON列表对象
     *
     * @param jsonString JSON数组字符串
     * @param subType    列表元素的类型
     */
    @SuppressWarnings(value = {"unchecked"})
    public static final <T> List<T> listFromJson(String jsonString, Class<T> subType) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                jsonString = jsonString.trim();
            }
            // Only text framed by square brackets is parsed; a single object or a blank string
            // returns null rather than a one-element or empty list.
            if (TextUtils.isEmpty(jsonString) || !jsonString.startsWith("[") || !jsonString.endsWith("]") || null == subType) {
                return null;
            }

            //专门对集合中的元素进行解释
            List<T> list = new ArrayList<>();
            //得到JSON数组对象
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            //遍历解释JSON数组中的每个元素
            for (int i = 0; i < length; i++) {
                // getString hands back each element as text, nested objects included, so fromJson
                // can parse it by subType. An element that fails to parse is stored as null, and
                // the list keeps its length.
                list.add(fromJson(jsonArray.getString(i), subType));
            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获得所有变量字段，包括父类中的变量字段
     *
     * @param superObj 目标对象
     * @return 字段列表，对象为null时返回null
     */
    private static final <T> List<Field> getAllFields(T superObj) {
        // The class's own declared fields come first, then each superclass's in turn; a field name
        // repeated in a subclass appears twice, and both copies are set from the same key.
        if (null == superObj) {
            return null;
        }

        List<Field> fields = new ArrayList<>();
        //解释变量
        Class superClass = superObj.getClass();
        //本类变量
        fields.addAll(Arrays.asList(superClass.getDeclaredFields()));

        superClass = superClass.getSuperclass();
        // The walk stops at Object, so its members never enter the list.
        while (null != superClass && superClass != Object.class) {
            fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
            superClass = superClass.getSuperclass();
        }

        return fields;
    }
}
