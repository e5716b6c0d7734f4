package cm.common.util.reflect;

import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A helper class for dealing with java reflection
 *
 */
public final class ReflectHelper {

  static final Map<Class<?>, Class<?>> PRIMITIVE_OBJECT_MAP = new HashMap<Class<?>, Class<?>>();
  private static final ReflectCache CACHE = new ReflectCache();
  /**
   * CACHE is declared above these constants because static initializers run in textual order, and
   * findMethod goes through CACHE while these two lines are being initialized.
   */
  public static final Method METHOD_EQUALS = findMethod(Object.class, "equals", Object.class);
  public static final Method METHOD_TO_STRING = findMethod(Object.class, "toString");

  static {
    PRIMITIVE_OBJECT_MAP.put(boolean.class, Boolean.class);
    PRIMITIVE_OBJECT_MAP.put(byte.class, Byte.class);
    PRIMITIVE_OBJECT_MAP.put(char.class, Character.class);
    PRIMITIVE_OBJECT_MAP.put(double.class, Double.class);
    PRIMITIVE_OBJECT_MAP.put(float.class, Float.class);
    PRIMITIVE_OBJECT_MAP.put(int.class, Integer.class);
    PRIMITIVE_OBJECT_MAP.put(long.class, Long.class);
    PRIMITIVE_OBJECT_MAP.put(short.class, Short.class);
  }

  /**
   * Collects all non-transient, non-static fields of the object and all its super types.
   * 
   * @param fields
   *          list to hold the collected fields
   * @param object
   *          the object for which the fields are requested
   */
  public static void collectFileds(List<Field> fields, Object object) {
    collectFileds(fields, object, object.getClass());
  }

  /**
   * Subclass fields come before superclass fields. Private fields are included, and Object is
   * never visited.
   */
  public static void collectFileds(List<Field> fields, Object object, Class<? extends Object> clazz) {
    Field[] declaredFields = clazz.getDeclaredFields();
    for (Field field : declaredFields) {
      int modifiers = field.getModifiers();
      if (!Modifier.isTransient(modifiers) && !Modifier.isStatic(modifiers)) {
        fields.add(field);
      }
    }

    Class<?> superclass = clazz.getSuperclass();
    if (superclass != null && !superclass.equals(Object.class)) {
      collectFileds(fields, object, superclass);
    }
  }

  public static Runnable getRunnable(final Object bean, final Method method, final Object[] args) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          method.invoke(bean, args);
        } catch (Exception e) {
          // Any invocation failure, including one thrown by the invoked method, is passed to
          // LangHelper.handleRuntime.
          LangHelper.handleRuntime(e);
        }
      }
    };
  }

  /**
   * Assigns all public field values of the source object to the public fields of the target object with the same name and an assignable type.
   */
  public static void copyPublicFields(Object source, Object target) {
    Class<? extends Object> sourceClass = source.getClass();
    Class<? extends Object> targetClass = target.getClass();
    Collection<Field> sourceFields = getFields(sourceClass);
    Collection<Field> targetFields = getFields(targetClass);
    try {
      for (Field field : sourceFields) {
        if (Modifier.isPublic(field.getModifiers())) {
          Field fieldInTarget = findField(field.getName(), targetFields);
          if (fieldInTarget != null && Modifier.isPublic(fieldInTarget.getModifiers()) && isAssignable(fieldInTarget.getType(), field.getType())) {
            Object fieldValue = getFieldValue(field, source);
            // Field.set rejects null for a primitive field, so the target keeps its current value
            // instead.
            if (fieldValue == null && fieldInTarget.getType().isPrimitive()) {
              continue;
            } else {
              setFieldValue(fieldInTarget, fieldValue, target);
            }
          }
        }
      }
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
    }
  }

  public static boolean isAssignable(Class<?> targetType, Class<?> sourceType) {
    if (targetType.equals(sourceType) || targetType.isAssignableFrom(sourceType)) {
      return true;
    }
    // loosely compare primitives with their object counter parts
    if (sourceType.isPrimitive() ^ targetType.isPrimitive()) {
      boolean shouldSwap = sourceType.isPrimitive();
      if (shouldSwap) {
        Class<?> temp = sourceType;
        sourceType = targetType;
        targetType = temp;
      }
      return PRIMITIVE_OBJECT_MAP.get(targetType).equals(sourceType);
    }
    return false;
  }

  public static Field findField(String name, Iterable<Field> fields) {
    for (Field field : fields) {
      if (name.equals(field.getName())) {
        return field;
      }
    }
    return null;
  }

  /**
   * Finds the method with given parameter types in the given target with the given name.
   * 
   * @param target
   * @param name
   * @param paramTypes
   * @return
   */
  public static Method findMethod(Object target, String name, Class<?>... paramTypes) {
    return findMethod(target.getClass(), name, paramTypes);
  }

  /**
   * Finds the method with given parameter types in the given class with the given name.
   * 
   * @param clazz
   * @param name
   * @param paramTypes
   * @return
   */
  public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
    return CACHE.findMethod(clazz, name, paramTypes);
  }

  public static Method findMethod(Class<?> clazz, String name, Class<?> paramType) {
    return CACHE.findMethod(clazz, name, paramType);
  }

  /**
   * Gets the method with the given parameter types in the given target, fails if the method can't be found.
   * @param target
   * @param name
   * @param paramTypes
   * @return
   */
  public static Method getMethod(Object target, String name, Class<?>... paramTypes) {
    Method method = findMethod(target, name, paramTypes);
    if (method == null) {
      // Thrown as NullPointerException so callers see a failure rather than a null method.
      throw new NullPointerException("Method '" + name + "' not found on target '" + target + "'");
    }
    return method;
  }

  /**
   * Gets the method with the given name, fails if the method can't be found.
   * @param target
   * @param name
   * @return
   */
  public static Method getMethod(Object target, String name) {
    return getMethod(target, name, (Class<?>[]) null);
  }

  public static Method findMethod(Class<?> clazz, String name, int numParams) {
    return CACHE.findMethod(clazz, name, numParams);
  }

  @SuppressWarnings({ "unchecked" })
  public static <T> T newInstance(Class<?> defaultClass, String className, Class<?>[] paramTypes, Object[] args) {
    try {
      // When className is given, it wins over defaultClass and is loaded with this class's loader.
      Class<?> clazz = (className != null) ? getClass(className) : defaultClass;
      // A null paramTypes and args select the public no-argument constructor.
      return (T) clazz.getConstructor(paramTypes).newInstance(args);
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
      return null;
    }
  }

  public static <T> T newInstance(Class<?> defaultClass, String className) {
    Class<?>[] noParams = null;
    Object[] noArgs = null;
    return newInstance(defaultClass, className, noParams, noArgs);
  }

  public static <T> T newInstance(Class<T> clazz) {
    try {
      return clazz.newInstance();
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
      return null;
    }
  }

  public static <T> T newInstance(String className) {
    Class<?> defaultClass = null;
    return newInstance(defaultClass, className);
  }

  public static <T> Class<T> getClass(String name) {
    try {
      @SuppressWarnings({ "unchecked" })
      Class<T> cls = (Class<T>) Class.forName(name, true, ReflectHelper.class.getClassLoader());
      return cls;
    } catch (Throwable t) {
      LangHelper.throwRuntime("Class retrieval failed for name: " + name, t);
      return null;
    }
  }

  public static <T> Class<T> getClass(Class<T> base, String name) {
    try {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      Class<T> cls = (Class<T>) Class.forName(name, true, ReflectHelper.class.getClassLoader());
      if (!base.isAssignableFrom(cls)) {
        throw new IllegalArgumentException(base + " is not assignable from " + cls);
      }
      return cls;
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
      return null;
    }
  }

  /**
   * Creates an array of the given length and fills it with instances of the same class if fill parameter is true
   * @param clazz
   * @param length
   * @param fill
   * @return
   */
  @SuppressWarnings({ "unchecked" })
  public static <T> T[] createArray(Class<T> clazz, int length, boolean fill) {
    // The cast to Object[] fails with ClassCastException for a primitive clazz. When filled, every
    // element needs a no-argument constructor.
    Object[] array = (Object[]) Array.newInstance(clazz, length);
    if (fill) {
      for (int i = 0; i < length; i++) {
        Array.set(array, i, newInstance(clazz));
      }
    }
    return (T[]) array;
  }

  public static <T> T[] createArray(Class<T> clazz, int length) {
    return createArray(clazz, length, false);
  }

  @SuppressWarnings({ "unchecked" })
  public static <T> T getFieldValue(Field field, Object object) {
    // Accessibility is switched off again in finally even if the field was accessible before this
    // call.
    field.setAccessible(true);
    try {
      return (T) field.get(object);
    } catch (Exception e) {
      LangHelper.throwRuntime("Failed to retrieve value of field " + field + " on target " + object, e);
      return null;
    } finally {
      field.setAccessible(false);
    }
  }

  public static void setFieldValue(Field field, Object value, Object object) {
    field.setAccessible(true);
    try {
      field.set(object, value);
    } catch (Exception e) {
      LangHelper.throwRuntime("Failed to set value of field " + field + " on target " + object, e);
    } finally {
      field.setAccessible(false);
    }
  }

  public static Object invokeQuiet(Method method, Object target, Object... args) {
    try {
      return method.invoke(target, args);
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
      return null;
    }
  }

  public static Object invokeQuiet(Method method, Object target) {
    return invokeQuiet(method, target, (Object[]) null);
  }

  /**
   * Returns the generic type of the given object at the given index.
   *
   * @param object
   *          the object to check
   * @param <T> the method returns a cast of the actual generic type
   * @return The generic type of the given object
   */
  public static <T> Class<T> getGenericType(Object object, int index) {
    // The walk starts at the superclass, so the object's own class must extend a parameterized
    // type, directly or further up.
    return getGenericType(object.getClass().getGenericSuperclass(), index);
  }

  /**
   * Returns the generic type of the given class at 0.
   *
   * @param clazz
   * @return The generic type of the given clazz
   */
  public static Class getGenericType(Class clazz) {
    Type[] interfaces = clazz.getGenericInterfaces();
    // Only the first declared interface and its first type argument are inspected. A nested
    // argument is unwrapped to its own first argument, so implements Foo<List<String>> gives
    // String, not List, unlike getGenericType(Type, int).
    if (!ArrayUtils.isEmpty(interfaces) && interfaces[0] instanceof ParameterizedType) {
      Type ptype = ((ParameterizedType) interfaces[0]).getActualTypeArguments()[0];
      if (ptype instanceof ParameterizedType) {
        return (Class) ((ParameterizedType) ptype).getActualTypeArguments()[0];
      }
      if (!(ptype instanceof Class)) {
        return null;
      }
      return (Class) ptype;
    }

    Type type = clazz.getGenericSuperclass();
    if (type instanceof ParameterizedType) {
      Type actualType = ((ParameterizedType) type).getActualTypeArguments()[0];
      // A superclass parameterized by a type variable, as in Sub<T> extends Base<T>, has no
      // concrete class to return.
      if (actualType instanceof TypeVariable) {
        return null;
      }
      return (Class) actualType;
    } else if (clazz.getSuperclass() != null) {
      return getGenericType(clazz.getSuperclass());
    }
    return null;
  }

  /**
   * Returns the generic type of the given object at 0.
   *
   * @param object
   *          the object to check
   * @param <T> the method returns a cast of the actual generic type
   * @return The generic type of the given object
   */
  public static <T> Class<T> getGenericType(Object object) {
    return getGenericType(object, 0);
  }

  /**
   * Returns the generic type of the given field at 0.
   *
   * @param field
   *          the field to check
   * @param <T> the method returns a cast of the actual generic type
   * @return The generic type of the given field
   */
  public static <T> Class<T> getGenericType(Field field) {
    return getGenericType(field.getGenericType(), 0);
  }

  /**
   * Returns the generic type of the given field at the given index.
   *
   * @param field
   *          the field to check
   * @param index
   *          the index of the generic type to return
   * @param <T> the method returns a cast of the actual generic type
   * @return The generic type of the given field
   */
  public static <T> Class<T> getGenericType(Field field, int index) {
    return getGenericType(field.getGenericType(), index);
  }

  /**
   * Injects all fields of the object with setted values from the given properties object
   * 
   * @param object
   * @param properties
   */
  public static void injectFields(Object object, Properties properties) {
    Collection<Field> fields = getFields(object.getClass());
    for (Field field : fields) {
      if (isPropertyField(field)) {
        String fieldName = field.getName();
        // A missing or empty property leaves the field's current value unchanged. Only public
        // non-final fields are considered.
        if (!StringHelper.isEmpty(properties.getProperty(fieldName))) {
          Object value = ReflectTextParser.getValue(properties.getProperty(fieldName), field.getType());
          setFieldValue(field, value, object);
        }
      }
    }
  }

  /**
   * Injects all available system properties in the object
   * 
   * @param object
   * @return
   */
  public static <T> T loadSystemProperties(T object) {
    injectFields(object, System.getProperties());
    return object;
  }

  @SuppressWarnings({ "unchecked" })
  public static <T> Class<T> getGenericType(Type type, int index) {
    Class resultType = null;
    try {
      // walks up the superclass chain until a parameterized type is found
      do {
        if (type instanceof ParameterizedType) {
          // An index beyond the type's argument count throws ArrayIndexOutOfBoundsException, which
          // is not caught here.
          Type actualType = ((ParameterizedType) type).getActualTypeArguments()[index];
          // A nested parameterized argument yields its raw type. For example, a field typed
          // Map<String, List<Integer>> at index 1 resolves to List.
          if (actualType instanceof Class<?>) {
            resultType = (Class<?>) actualType;
          } else if (actualType instanceof ParameterizedType) {
            ParameterizedType wrapedType = (ParameterizedType) actualType;
            if (wrapedType.getRawType() instanceof Class<?>) {
              resultType = (Class<?>) wrapedType.getRawType();
            }
          } else {
            // A type variable or wildcard cannot be resolved to a class, so the walk stops and
            // null is returned instead of throwing.
            type = null;
          }
        } else if (type instanceof Class<?>) {
          // A plain class is replaced by its generic superclass, so Foo extends Base<String>
          // resolves to String at index 0.
          type = ((Class<?>) type).getGenericSuperclass();
        } else {
          type = null;
        }
        if (type == null) {
          return null;
        }
      } while (resultType == null);
    } catch (TypeNotPresentException e) {
      // This assumes the cause is a ClassNotFoundException whose message is the missing class
      // name, and retries loading it with this class's loader.
      String classname = ((ClassNotFoundException) e.getCause()).getMessage();
      try {
        Class<T> clazz = (Class<T>) Class.forName(classname, true, ReflectHelper.class.getClassLoader());
        resultType = clazz;
      } catch (Exception e1) {
        LangHelper.handleRuntime(e1);
      }
    }
    // Reached only through the exception path, when the retry also failed to produce a class.
    if (resultType == null) {
      throw new NullPointerException("Unable to resolve generic type for '" + type + "' at index '" + index + "'");
    }
    return resultType;
  }

  /**
   * Only the superclass chain is searched, not interfaces.
   */
  public static <T extends Annotation> T findAnnotationInHierarchy(Class<T> annotation, Class<?> clazz) {
    T anno = getAnnotation(clazz, annotation);
    if (anno == null && clazz.getSuperclass() != null) {
      anno = findAnnotationInHierarchy(annotation, clazz.getSuperclass());
    }
    return anno;
  }

  public static Field findField(Class<?> clazz, String name) {
    return CACHE.getField(clazz, name);
  }

  public static Field getDeclaredField(Class<?> clazz, String name) {
    return CACHE.getDeclaredField(clazz, name);
  }

  @SuppressWarnings({ "unchecked" })
  public static <T> T invokeMethod(Class<?> targetClass, Object target, String methodName, Class<?>[] paramTypes, Object[] args) {
    Method method = findMethod(targetClass, methodName, paramTypes);
    if (method == null) {
      throw new NullPointerException(String.format("No such method (%s) for %s", methodName, targetClass));
    }
    return (T) invokeQuiet(method, target, args);
  }

  public static <T> T invokeMethod(Class<?> targetClass, Object target, String methodName) {
    return invokeMethod(targetClass, target, methodName, null, null);
  }

  public static <T> T invokeMethod(Object target, String methodName) {
    Class<?> targetClass = target.getClass();
    return invokeMethod(targetClass, target, methodName);
  }

  public static <T> T invokeMethod(Class<?> targetClass, String methodName) {
    return invokeMethod(targetClass, null, methodName, null, null);
  }

  public static <T extends Annotation> T getAnnotation(AnnotatedElement annotatedElement, Class<T> annotation) {
    return CACHE.getAnnotation(annotatedElement, annotation);
  }

  public static <T extends Annotation> T getDeclaredAnnotation(AnnotatedElement annotatedElement, Class<T> annotation) {
    return CACHE.getDeclaredAnnotation(annotatedElement, annotation);
  }

  public static Collection<Annotation> getAnnotations(AnnotatedElement annotatedElement) {
    return CACHE.getAnnotations(annotatedElement);
  }

  public static Collection<Field> getDeclaredFields(Class<?> clazz) {
    return CACHE.getDeclaredFields(clazz);
  }

  public static String fieldsAsProperties(Object target, String linebreak) {
    StringBuilder buffer = new StringBuilder();
    // Only fields declared on the runtime class itself are listed, not inherited ones. A null
    // value prints as "null", and a null linebreak runs all entries together.
    for (Field field : getDeclaredFields(target.getClass())) {
      if (Modifier.isPublic(field.getModifiers())) {
        buffer.append(field.getName());
        buffer.append('=');
        Object value = getFieldValue(field, target);
        buffer.append(value);
        if (linebreak != null) {
          buffer.append(linebreak);
        }
      }
    }
    return buffer.toString();
  }

  public static String toStringAsProperties(Object target) {
    return fieldsAsProperties(target, "\r\n");
  }

  public static boolean isPropertyField(Field field) {
    int modifiers = field.getModifiers();
    return Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers);
  }

  public static Collection<Field> getFields(Class<?> clazz) {
    return CACHE.getFields(clazz);
  }

  public static void invokeCli(Class<?> clazz, String[] args) {
    try {
      // args[0] is the method name, and the rest are passed as String parameters. For example,
      // {"run", "a", "b"} calls a static run(String, String) with "a" and "b". An empty args array
      // fails here and goes to handleRuntime.
      String methodName = args[0];
      int numberOfStringParams = args.length - 1;
      Class<?>[] paramTypes = new Class<?>[numberOfStringParams];
      Object[] values = new Object[numberOfStringParams];
      for (int i = 0; i < numberOfStringParams; i++) {
        paramTypes[i] = String.class;
        values[i] = args[i + 1];
      }
      System.out.println("Invoking method " + methodName + " on type " + clazz + " with parameters:");
      for (Object o : values) {
        System.out.println(o);
      }
      Method method = findMethod(clazz, methodName, paramTypes);
      if (method == null) {
        throw new RuntimeException("Method '" + methodName + "' with " + numberOfStringParams + " string parameters not found");
      }
      // A null target means only static methods can be invoked this way.
      method.invoke(null, values);
    } catch (Exception e) {
      LangHelper.handleRuntime(e);
    }
  }

  public static boolean isAbstract(Class<?> clazz) {
    return Modifier.isAbstract(clazz.getModifiers());
  }

  public static boolean isStatic(Method method) {
    return Modifier.isStatic(method.getModifiers());
  }

  public static boolean reflectEquals(Object one, Object two) {
    if (one == null && two == null) {
      return true;
    }
    if (one == null || two == null) {
      return false;
    }
    Class<? extends Object> oneClass = one.getClass();
    Class<? extends Object> twoClass = two.getClass();
    // Objects are equal only if their runtime classes match exactly. A subclass instance never
    // equals its superclass instance.
    if (!oneClass.equals(twoClass)) {
      return false;
    }
    if (one instanceof Boolean || one instanceof Byte || one instanceof Character || one instanceof Double || one instanceof Float || one instanceof Integer
        || one instanceof Long || one instanceof Short || one instanceof String || one instanceof Enum) {
      return one.equals(two);
    }
    if (oneClass.isArray()) {
      int length = Array.getLength(one);
      if (Array.getLength(two) != length) {
        return false;
      }
      for (int i = 0; i < length; i++) {
        if (!reflectEquals(Array.get(one, i), Array.get(two, i))) {
          return false;
        }
      }
      return true;
    }
    if (one instanceof List) {
      List<?> a = (List<?>) one;
      List<?> b = (List<?>) two;
      if (b.size() != a.size()) {
        return false;
      }
      for (int i = 0; i < a.size(); i++) {
        if (!reflectEquals(a.get(i), b.get(i))) {
          return false;
        }
      }

    } else {
      // Only public non-final fields are compared, so two instances of a class without such fields
      // are always equal.
      Collection<Field> fields = getFields(one.getClass());
      for (Field field : fields) {
        if (isPropertyField(field)) {
          Object objectOne = getFieldValue(field, one);
          Object objectTwo = getFieldValue(field, two);
          if (!reflectEquals(objectOne, objectTwo)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  final static Map<Class<?>, List<Class<?>>> classHierarchyCache = new HashMap<Class<?>, List<Class<?>>>();

  public static List<Class<?>> getClassHierarchy(Object object) {
    return getClassHierarchy(object.getClass());
  }

  public static List<Class<?>> getClassHierarchy(Class<?> clazz) {
    // The returned list is the cached instance shared by all callers, ordered from clazz itself up
    // to Object, so it must not be modified.
    List<Class<?>> hierarchy = classHierarchyCache.get(clazz);
    if (hierarchy == null) {
      hierarchy = new ArrayList<Class<?>>(8);
      classHierarchyCache.put(clazz, hierarchy);
      while (clazz != null) {
        hierarchy.add(clazz);
        clazz = clazz.getSuperclass();
      }
    }
    return hierarchy;
  }

  /**
   * Creates a dynamic proxy for the declaring interface.
   * 
   * @param handler
   *          the invocation handler to use to handle all method calls on the proxy
   * @return
   */
  @SuppressWarnings("unchecked")
  public static <T> T newProxy(Class<?> declaringInterface, InvocationHandler handler) {
    // The proxy is defined in the class loader of the declaring interface.
    return (T) Proxy.newProxyInstance(declaringInterface.getClassLoader(), new Class[] { declaringInterface }, handler);
  }

  public static List<Class<?>> getAllInterfaces(Class<?> clazz) {
    if (clazz == null) {
      return null;
    }
    HashSet<Class<?>> set = new HashSet<Class<?>>();
    LinkedList<Class<?>> retval = new LinkedList<Class<?>>();
    getAllInterfaces(clazz, set, retval);
    return retval;
  }

  /**
   * Depth-first: each directly implemented interface is followed by its superinterfaces, then the
   * superclass chain is walked. The set keeps an interface reachable by several paths to a single
   * entry.
   */
  private static void getAllInterfaces(Class<?> clazz, HashSet<Class<?>> found, List<Class<?>> retval) {
    while (clazz != null) {
      Class<?>[] interfacesHere = clazz.getInterfaces();
      for (Class<?> i : interfacesHere) {
        if (found.add(i)) {
          retval.add(i);
          getAllInterfaces(i, found, retval);
        }
      }
      clazz = clazz.getSuperclass();
    }
  }

  /**
   * Fields with the same name from different classes compare as equal.
   */
  public static final Comparator<Field> FIELD_COMPARATOR_BY_NAME = new Comparator<Field>() {
    @Override
    public int compare(Field left, Field right) {
      return left.getName().compareTo(right.getName());
    }
  };
}
