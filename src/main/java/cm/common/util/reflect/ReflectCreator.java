/*
 * Generates random objects, deep-copies them and compares them by reflection, reading and writing
 * only non-static, non-transient declared fields. getValue makes a random value for one type and,
 * for any type it does not recognise, creates an instance and hands it to reflectFill. reflectFill
 * sets each field through getValue or fills an existing nested object in place, then repeats for
 * each superclass up to Object. reflectCopy with setupFields, and reflectCompare, walk fields the
 * same way: types listed in primitives are treated as plain values, and other objects are handled
 * recursively.
 */
package cm.common.util.reflect;

import cm.common.util.CalcUtils;
import cm.common.util.array.ArrayUtils;
import cm.common.util.array.CompareDifferent;
import cm.common.util.impl.MixedInt;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ReflectCreator {

    /**
     * Holds pairs, each wrapper class followed by its primitive type.
     */
    private static final Object[] primitiveMapping = {Boolean.class, boolean.class, Byte.class, byte.class,
            Double.class, double.class, Float.class, float.class, Integer.class, int.class,
            Long.class, long.class, Short.class, short.class};

    /**
     * Types treated as leaf values. getValue generates them directly, setupFields shares them by
     * reference, and reflectCompare compares them with equals.
     */
    public static final Class<?>[] primitives = {String.class, byte.class, Byte.class,
            char.class, Character.class, double.class, Double.class,
            float.class, Float.class, int.class, Integer.class, long.class, Long.class,
            short.class, Short.class, String.class, Boolean.class, boolean.class};

    /**
     * Matches a field whose name equals the given string exactly, with case counted.
     */
    public static final CompareDifferent<Field, String> findField = new CompareDifferent<Field, String>() {

        @Override
        public boolean compare(Field field, String info) {
            return field.getName().equals(info);
        }
    };

    /**
     * Collects the declared fields of the class and then of each superclass, stopping before
     * Object. The class's own fields come first, and static and private fields are included.
     */
    public static Field[] getFields(Class<? extends Object> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        Class<?> superClass = clazz.getSuperclass();
        while (superClass != null && !superClass.equals(Object.class)) {
            Field[] fields2 = superClass.getDeclaredFields();
            // The loop variable advances before the emptiness check, so the continue below cannot
            // revisit the same class.
            superClass = superClass.getSuperclass();
            if (ArrayUtils.isEmpty(fields2)) {
                continue;
            }
            fields = ArrayUtils.merge(Field.class, fields, fields2);
        }
        return fields;
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose parameter types match
     * exactly. Any Throwable goes to LangHelper.throwRuntime, and null is returned only if that
     * helper returns normally.
     */
    public static Object invokeMethod(Object obj, String methodName, final Class<?>[] types, final Object... args) {
        try {
            return obj.getClass().getMethod(methodName, types).invoke(obj, args);
        } catch (Throwable e) {
            LangHelper.throwRuntime("invoke method error", e);
        }
        return null;
    }

    /**
     * Parameter types come from the arguments' runtime classes. For example, invokeMethod(obj,
     * "setX", 5) looks up setX(Integer), so a method declared as setX(int) is not found.
     */
    public static Object invokeMethod(Object obj, String methodName, final Object... args) {
        return invokeMethod(obj, methodName, getClassTypes(args), args);
    }

    /**
     * Failures from the constructor lookup or the call are passed to LangHelper.handleRuntime, and
     * null is returned if that helper returns.
     */
    public static <T> T newInstance(Class<T> clazz, Class<?>[] types, final Object... args) {
        try {
            return clazz.getDeclaredConstructor(types).newInstance(args);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
        }
        return null;
    }

    public static <T> T newInstance(Class<T> clazz, final Object... args) {
        return newInstance(clazz, getClassTypes(args), args);
    }

    /**
     * Builds one entry per argument from its runtime class, so a null argument fails at getClass.
     */
    private static Class<?>[] getClassTypes(Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        int index = 0;
        for (Object object : args) {
            types[index++] = object.getClass();
        }
        return types;
    }


    /**
     * Creates the instance through LangHelper.newInstance, then randomises every eligible field,
     * inherited ones included.
     */
    public static <T> T reflectFill(Class<T> clazz) {
        T t = LangHelper.newInstance(clazz);
        reflectFill(t);
        return t;
    }

    public static void reflectFill(Object t) {
        Class<?> clazz = t.getClass();
        reflectFill(t, clazz);
    }


    /**
     * Tests the type in a fixed order: arrays, enums, boxed and primitive numbers, String, Class,
     * MixedInt, URL. Any type that matches none of these reaches the fallback at the end.
     */
    public static Object getValue(Class clazz) {
        Object object = null;
        if (clazz.isArray()) {
            Class<?> type = clazz.getComponentType();
            // The array length comes from LangHelper.randomInt(3, 10), and each element gets its
            // own recursive getValue call.
            int length = LangHelper.randomInt(3, 10);
            object = Array.newInstance(type, length);
            for (int b = 0; b < length; b++) {
                Object t = getValue(type);
                if (t == null) {
                    t = LangHelper.newInstance(clazz);
                    reflectFill(t);
                }
                Array.set(object, b, t);
            }
        } else if (clazz.isEnum()) {
            // Enums get a constant chosen by LangHelper.randomValue.
            object = LangHelper.randomValue(clazz);
        } else if (ReflectTextParser.isAssignableFrom(clazz, boolean.class, Boolean.class)) {
            object = LangHelper.randomValue(new Boolean[]{false, true});
        } else if (ReflectTextParser.isAssignableFrom(clazz, byte.class, Byte.class)) {
            object = CalcUtils.randomByte();
        } else if (ReflectTextParser.isAssignableFrom(clazz, char.class, Character.class)) {
            object = (char) CalcUtils.randomByte();
        } else if (ReflectTextParser.isAssignableFrom(clazz, double.class, Double.class)) {
            object = CalcUtils.random().nextDouble();
        } else if (ReflectTextParser.isAssignableFrom(clazz, float.class, Float.class)) {
            object = CalcUtils.random().nextFloat();
        } else if (ReflectTextParser.isAssignableFrom(clazz, int.class, Integer.class)) {
            object = CalcUtils.random().nextInt();
        } else if (ReflectTextParser.isAssignableFrom(clazz, long.class, Long.class)) {
            object = CalcUtils.random().nextLong();
        } else if (ReflectTextParser.isAssignableFrom(clazz, short.class, Short.class)) {
            // The cast keeps the low 16 bits of the int, so 65537 becomes 1.
            object = (short) CalcUtils.random().nextInt();
        } else if (ReflectTextParser.isAssignableFrom(clazz, String.class)) {
            // Length comes from randomInt(0, 30), so the text may be empty.
            object = StringHelper.randomText(LangHelper.randomInt(0, 30));
        } else if (ReflectTextParser.isAssignableFrom(clazz, Class.class)) {
            // Class-typed values are not generated; null is returned if the helper returns.
            LangHelper.throwNotImplemented();
            return null;
        } else if (MixedInt.class.isAssignableFrom(clazz)) {
            // A MixedInt subtype is instantiated and then given a random int value.
            MixedInt t = (MixedInt) LangHelper.newInstance(clazz);
            object = t;
            t.setValue(CalcUtils.random().nextInt());
        } else if (ReflectTextParser.isAssignableFrom(clazz, URL.class)) {
            // Random text is prefixed with "file:" to form the URL, and a MalformedURLException is
            // passed to throwRuntime together with that text.
            String text = (String) getValue(String.class);
            try {
                object = new URL("file:" + text);
            } catch (MalformedURLException e) {
                LangHelper.throwRuntime("Failed to create URL: " + text, e);
            }
        }
        // The fallback for any other type creates an instance and fills it recursively, so nested
        // object graphs are built depth-first.
        if (object == null) {
            object = LangHelper.newInstance(clazz);
            reflectFill(object);
        }
        return object;
    }

    /**
     * Handles only the fields declared by clazz and then recurses to its superclass, so the caller
     * passes the runtime class to cover the whole hierarchy.
     */
    public static void reflectFill(Object t, Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            Object value = ReflectHelper.getFieldValue(field, t);
            Class<?> fieldClass = field.getType();
            boolean isPrimitiveType = ReflectTextParser.isAssignableFrom(fieldClass, primitives);
            // Non-primitive fields that already hold a value, and all List fields, are updated in
            // place. Every other field, including all fields whose type is in primitives and every
            // null object field, is overwritten with a fresh getValue result.
            if ((value != null || List.class.isAssignableFrom(fieldClass)) && !isPrimitiveType) {
                // An existing array keeps its length, and only arrays with a primitive component
                // type get new elements; arrays of objects are left as they are.
                if (value != null && value.getClass().isArray()) {
                    Class<?> type = fieldClass.getComponentType();
                    if (type.isPrimitive()) {
                        int length = Array.getLength(value);
                        for (int a = 0; a < length; a++) {
                            Array.set(value, a, getValue(type));
                        }
                    }
                } else if (MixedInt.class.isAssignableFrom(fieldClass)) {
                    // An existing MixedInt is reused and only its value changes; the field is
                    // written back only when a new instance had to be created.
                    MixedInt mixedInt = (MixedInt) (value != null ? value : LangHelper.newInstance(fieldClass));
                    mixedInt.setValue(CalcUtils.random().nextInt());
                    if (value == null)
                        ReflectHelper.setFieldValue(field, mixedInt, t);
                } else if (List.class.isAssignableFrom(fieldClass)) {
                    if (value == null) {
                        // A null List field gets an ArrayList when the field type accepts one, and
                        // otherwise an instance of the field's own class.
                        value = fieldClass.isAssignableFrom(ArrayList.class) ? new ArrayList() : LangHelper.newInstance(fieldClass);
                    }
                    List list = (List) value;
                    Class genericClass = ReflectHelper.getGenericType(field);
                    // Appends 3 to 20 random elements of the field's generic type to any existing
                    // contents.
                    int length = CalcUtils.random(3, 20);
                    for (int a = 0; a < length; a++) {
                        Object element = getValue(genericClass);
                        list.add(element);
                    }
                    ReflectHelper.setFieldValue(field, list, t);
                } else {
                    // Other objects are filled in place unless their class name starts with
                    // "java.", and those are left untouched.
                    if (!(isPrimitiveType || fieldClass.getName().startsWith("java."))) {
                        reflectFill(value, fieldClass);
                    }
                }
            } else {
                value = getValue(fieldClass);
                ReflectHelper.setFieldValue(field, value, t);
            }
        }
        // Recursion stops at Object, so the fields of every user-defined superclass are filled as
        // well.
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class)) {
            reflectFill(t, superclass);
        }

    }

    /**
     * A null input yields null; otherwise copying starts from the object's runtime class.
     */
    public static <T> T reflectCopy(T t) {
        if (t == null) {
            return null;
        }
        Class<?> clazz = t.getClass();
        return reflectCopy(t, clazz);
    }

    /**
     * The copy is always an instance of t's runtime class. Fields are copied only for clazz and
     * its direct superclass, because setupFields does not walk further up.
     */
    public static <T> T reflectCopy(T t, Class<?> clazz) {
        T newInstance = (T) LangHelper.newInstance(t.getClass());
        setupFields(t, clazz, newInstance);
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class)) {
            setupFields(t, superclass, newInstance);
        }
        return newInstance;
    }

    /**
     * Copies each eligible field of one class. Nulls stay null, arrays get a new array of the same
     * length, primitive-listed and enum values are shared by reference, and any other object is
     * deep-copied through reflectCopy using the field's declared type.
     */
    private static <T> void setupFields(T t, Class<?> clazz, T newInstance) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }

            Class<?> type = field.getType();
            boolean isPrimitiveType = ReflectTextParser.isAssignableFrom(type, primitives);
            Object value = ReflectHelper.getFieldValue(field, t);
            if (value == null) {
                ReflectHelper.setFieldValue(field, null, newInstance);
            } else if (type.isArray()) {
                Class<?> componentType = type.getComponentType();
                Object dstArr = Array.newInstance(componentType, Array.getLength(value));
                int length = Array.getLength(value);
                for (int a = 0; a < length; a++) {
                    Object object = Array.get(value, a);
                    // The element is checked by its runtime class, so the boxed values that
                    // Array.get returns for an int[] are stored back unchanged.
                    if (isPrimitive(object)) {
                        Array.set(dstArr, a, object);
                    } else {
                        object = reflectCopy(object, object.getClass());
                        Array.set(dstArr, a, object);
                    }
                }
                ReflectHelper.setFieldValue(field, dstArr, newInstance);
            } else if (isPrimitiveType || type.isEnum()) {
                ReflectHelper.setFieldValue(field, value, newInstance);
            } else {
                value = reflectCopy(value, type);
                ReflectHelper.setFieldValue(field, value, newInstance);
            }
        }
    }

    public static boolean isPrimitive(Field field) {
        return isPrimitive(field.getType());
    }

    public static boolean isPrimitive(Object obj) {
        return isPrimitive(obj.getClass());
    }

    /**
     * Returns true when ReflectTextParser.isAssignableFrom matches the class against any entry in
     * primitives.
     */
    public static boolean isPrimitive(Class<? extends Object> clazz) {
        return ReflectTextParser.isAssignableFrom(clazz, ReflectCreator.primitives);
    }

    /**
     * Returns true for two nulls and false when exactly one argument is null.
     */
    public static boolean reflectCompare(Object t1, Object t2) {
        if (t1 == null || t2 == null) {
            return t2 == t1 ? true : false;
        }
        Class<?> clazz = t1.getClass();
        return reflectCompare(t1, t2, clazz);
    }

    public static boolean reflectCompare(Object t1, Object t2, Class<? extends Object> clazz) {
        // the same object needs no field comparison
        if (t1 == t2) {
            return true;
        }
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            int modifiers = field.getModifiers();
            if (Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            Object a = ReflectHelper.getFieldValue(field, t1);
            Object b = ReflectHelper.getFieldValue(field, t2);
            // One null value and one non-null value make the objects unequal; two nulls skip the
            // field.
            if (a == null || b == null) {
                if (a != b) {
                    return false;
                }
                if (a == b) {
                    continue;
                }
            }
            if (a == b)
                continue;
            Class<?> valueClass = a.getClass();
            // Arrays must have the same length. Null or primitive-listed elements are compared
            // with equals, and any other element is compared recursively by its own runtime class.
            if (valueClass.isArray()) {
                int length = Array.getLength(a);
                int length2 = Array.getLength(b);
                if (length != length2) {
                    return false;
                }
                for (int index = 0; index < length; index++) {
                    Object ea = Array.get(a, index), eb = Array.get(b, index);
                    if (ea == null || eb == null || isPrimitive(ea)) {
                        if (ea == null ? eb != null : !ea.equals(eb)) {
                            return false;
                        }
                        continue;
                    }
                    Class<?> cls = ea.getClass();
                    if (!reflectCompare(ea, eb, cls)) {
                        return false;
                    }
                }
            }
            // Primitive-listed values use equals, which also checks the type, so Integer 5 and
            // Long 5 count as different. An array also reaches the recursive call below, which
            // finds no declared fields on an array class and returns true.
            if (ReflectTextParser.isAssignableFrom(valueClass, ReflectCreator.primitives)) {
                if (!a.equals(b)) {
                    return false;
                }
                continue;
            }
            // Recurses using a's runtime class only; b's class is not checked separately.
            if (!reflectCompare(a, b, valueClass)) {
                return false;
            }

        }
        // The superclass fields decide the final result, and the chain ends before Object.
        Class<?> superclass = clazz.getSuperclass();
        if (superclass != null && !superclass.equals(Object.class)) {
            return reflectCompare(t1, t2, superclass);
        }
        return true;
    }


}
