/*
 * Reads and writes a named property by reflection, including a dotted chain such as
 * "address.city". resolve runs once per instance: each dotted segment becomes its own accessor,
 * resolved against the class produced by the segment before it. It then looks up a field, a get-
 * or is-getter and a set-setter on the class owning the last segment. getProperty walks the whole
 * chain to the end value, while setProperty walks all but the last segment and then applies this
 * accessor's setter or field. The static $ factories cache one resolved accessor per class name
 * and path.
 */
package cm.common.util.reflect;

import cm.common.util.lang.LangHelper;
import cm.common.util.lang.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyAccessor {

    /**
     * Keyed by class name, a colon and the path; entries are never removed.
     */
    static final Map<String, PropertyAccessor> cache = new HashMap<String, PropertyAccessor>();

    public static final char PROPERTY_SEPARATOR = '.';
    private static final String GET_PREFIX = "get";
    private static final String SET_PREFIX = "set";
    private static final String IS_PREFIX = "is";
    /**
     * The longest of the three prefixes, used only to size the name buffer.
     */
    private static final int MAX_PREFIX_LENGHT = GET_PREFIX.length();
    protected String path;
    protected Class<?> contextClass;
    /**
     * For a dotted path, holds one single-segment accessor per segment, including the last; stays
     * null for a plain name.
     */
    protected List<PropertyAccessor> intermediateList;
    private String propertyName;
    protected Field field;
    protected Method getter, setter;
    protected Class<?> propertyClass;
    /**
     * Once true, resolve does no more work, so the first class passed in fixes the result for this
     * instance.
     */
    protected boolean resolved;

    /**
     * Leaves the accessor unresolved; a path must be set before resolve is called.
     */
    protected PropertyAccessor() {
    }

    protected PropertyAccessor(Class<?> clazz, String path) {
        setPath(path);
        resolve(clazz);
    }

    /**
     * Resolves against the object's runtime class, not its declared type.
     */
    protected PropertyAccessor(Object o, String path) {
        setPath(path);
        resolve(o.getClass());
    }

    /**
     * Builds and resolves only on a cache miss, so a resolution failure is thrown on the first
     * call and later calls return the same instance.
     */
    public static PropertyAccessor $(Class<?> clazz, String path) {
        String k = clazz.getName() + ":" + path;
        PropertyAccessor a = cache.get(k);
        if (a == null) {
            a = new PropertyAccessor(clazz, path);
            cache.put(k, a);
        }
        return a;
    }

    public static PropertyAccessor $(Object o, String path) {
        return $(o.getClass(), path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Class<?> getContextClass() {
        return contextClass;
    }

    public void setContextClass(Class<?> contextClass) {
        this.contextClass = contextClass;
    }

    public Class<?> getPropertyClass() {
        return propertyClass;
    }

    public List<PropertyAccessor> getIntermediateList() {
        return intermediateList;
    }

    public Field getField() {
        return field;
    }

    public Method getGetter() {
        return getter;
    }

    public Method getSetter() {
        return setter;
    }

    /**
     * Returns whether the property can be read or written at all, which is false when no field,
     * getter or setter was found; the lookup work happens only on the first call.
     */
    protected boolean resolve(Class<?> containingClass) {
        if (containingClass == null) {
            throw new NullPointerException("contextClass not specified");
        }
        if (!resolved) {
            contextClass = containingClass;
            // For Person with path "address.city", "address" resolves on Person to its type, say
            // Address, and "city" then resolves on Address; a segment with nothing to resolve
            // throws ResolutionException.
            if (path.indexOf(PROPERTY_SEPARATOR) != -1) {
                List<String> p = StringHelper.split(path, PROPERTY_SEPARATOR, null);
                int lastIndex = p.size() - 1;
                intermediateList = new ArrayList<PropertyAccessor>(lastIndex);
                Class<?> pc = containingClass;
                for (int i = 0, l = p.size(); i < l; ++i) {
                    PropertyAccessor a = new PropertyAccessor();
                    a.setPath(p.get(i));
                    // Resolving the segment here also sets its contextClass, which
                    // getFinalContextClass reads later.
                    Class<?> clazz = a.getPropertyClass(pc);
                    if (clazz == null) {
                        throw new ResolutionException("Failed to resolve property '" + a.getPath() + "' for " + pc);
                    }
                    intermediateList.add(a);
                    pc = clazz;
                }
                propertyName = p.get(lastIndex);
            } else {
                propertyName = path;
            }
            // For a dotted path this is the class holding the last segment, such as Address for
            // "address.city".
            containingClass = getFinalContextClass();
            StringBuilder sb = new StringBuilder(propertyName.length() + MAX_PREFIX_LENGHT);
            field = ReflectHelper.findField(containingClass, propertyName);
            if (field == null) {
                field = ReflectHelper.getDeclaredField(containingClass, propertyName);
            }
            // getX is tried before isX, so a property that has both uses getX.
            getter = ReflectHelper.findMethod(containingClass, getMethodName(sb, GET_PREFIX, propertyName));
            if (getter == null) {
                getter = ReflectHelper.findMethod(containingClass, getMethodName(sb, IS_PREFIX, propertyName));
            }
            setter = ReflectHelper.findMethod(containingClass, getMethodName(sb, SET_PREFIX, propertyName), 1);
            // When a field exists, a getter or setter whose type the field type cannot accept is
            // dropped; a getter returning Object for a String field, for example, is ignored.
            if (field != null) {
                if (getter != null && !field.getType().isAssignableFrom(getter.getReturnType())) {
                    getter = null;
                }
                if (setter != null && !field.getType().isAssignableFrom(setter.getParameterTypes()[0])) {
                    setter = null;
                }
            }
            // The type is taken from the getter, then the setter, then the field, and stays null
            // when none was found.
            if (getter != null) {
                propertyClass = getter.getReturnType();
            } else if (setter != null) {
                propertyClass = setter.getParameterTypes()[0];
            } else if (field != null) {
                propertyClass = field.getType();
            }
            resolved = true;
        }
        return canGetProperty() || canSetProperty();
    }

    /**
     * Capitalises only the first character and reuses the caller's buffer: prefix "is" with
     * "active" gives "isActive".
     */
    private String getMethodName(StringBuilder sb, String prefix, String property) {
        sb.setLength(0);
        sb.append(prefix);
        sb.append(Character.toUpperCase(property.charAt(0)));
        sb.append(property, 1, property.length());
        return sb.toString();
    }

    protected Class<?> getFinalContextClass() {
        if (isCompound()) {
            PropertyAccessor a = intermediateList.get(intermediateList.size() - 1);
            return a.contextClass;
        } else {
            return contextClass;
        }
    }

    public boolean isCompound() {
        return intermediateList != null && intermediateList.size() > 0;
    }

    /**
     * For a dotted path, each intermediate accessor reads one level and the last one yields the
     * result. A null link throws NullPointerException naming the accessor that returned it, or
     * this accessor when the input itself is null.
     */
    public <T> T getProperty(Object context) {
        if (!resolved) {
            resolve(context.getClass());
        }
        Object v = null;
        if (isCompound()) {
            for (int i = 0, l = intermediateList.size(); i < l; ++i) {
                if (context == null) {
                    PropertyAccessor a = i == 0 ? this : intermediateList.get(i - 1);
                    throw new NullPointerException("Property value is null for " + a.getContextClass() + ":" + a.getPath());
                }
                context = intermediateList.get(i).getProperty(context);
            }
            v = context;
        } else {
            try {
                // The getter is preferred over direct field access, and exceptions from invoke go
                // to LangHelper.handleRuntime.
                if (getter != null) {
                    v = getter.invoke(context);
                } else if (field != null) {
                    v = ReflectHelper.getFieldValue(field, context);
                } else {
                    LangHelper.throwRuntime("Unable to resolve property getter: " + this);
                }
            } catch (Exception e) {
                LangHelper.handleRuntime(e);
            }
        }
        // Unchecked cast: a wrong type argument fails at the caller's assignment, not here.
        return (T) v;
    }

    public void setProperty(Object context, Object value) {
        // After the first call resolve does nothing, so cached accessors skip the lookup.
        resolve(context.getClass());
        if (isCompound()) {
            Object target = context;
            // Stops before the last segment, so target is the object owning the final property:
            // for "address.city" only the address is read, and then its city is set.
            for (int i = 0, l = intermediateList.size() - 1; i < l; ++i) {
                target = intermediateList.get(i).getProperty(target);
                if (target == null) {
                    throw new NullPointerException("Null for property named '" + intermediateList.get(i).propertyName + "' in a path '" + path + "' for target '" + context + "'");
                }
            }
            context = target;
        }
        try {
            // The setter is preferred over the field; any failure, including a value of the wrong
            // type, is rethrown with target, value and member details.
            if (setter != null) {
                setter.invoke(context, value);
            } else if (field != null) {
                ReflectHelper.setFieldValue(field, value, context);
            } else {
                LangHelper.throwRuntime("Unable to resolve property setter: " + this);
            }
        } catch (Exception e) {
            LangHelper.throwRuntime("Failed to set property:\r\n" +
                    "target=" + context + "\r\n" +
                    "value=" + value + "\r\n" +
                    "valueClass=" + (value == null ? null : value.getClass()) + "\r\n" +
                    "field=" + field + "\r\n"+
                    "setter=" + setter, e);
        }
    }

    /**
     * Resolves against contextClass on first use; later calls return the type fixed by that first
     * class.
     */
    public Class<?> getPropertyClass(Class<?> contextClass) {
        resolve(contextClass);
        return propertyClass;
    }

    public boolean canSetProperty() {
        return setter != null || field != null;
    }

    public boolean canGetProperty() {
        return getter != null || field != null;
    }

    /**
     * Thrown by resolve when a segment of a dotted path has no field, getter or setter.
     */
    public static class ResolutionException extends RuntimeException {
        private static final long serialVersionUID = -542311473071886253L;

        public ResolutionException() {
            super();
        }

        public ResolutionException(String message, Throwable cause) {
            super(message, cause);
        }

        public ResolutionException(String message) {
            super(message);
        }

        public ResolutionException(Throwable cause) {
            super(cause);
        }
    }
}
