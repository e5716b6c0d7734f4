package cm.common.util.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers reflection look-ups, which are slow on Android. Methods and fields are the public ones
 * of the class and its super types, as Class.getMethod/getField give them; a miss is null.
 */
class ReflectCache {
	private static final Object NONE = new Object();

	private final Map<List<Object>, Object> cache = new ConcurrentHashMap<List<Object>, Object>();

	private interface Lookup {
		Object find() throws Exception;
	}

	@SuppressWarnings("unchecked")
	private <T> T cached(Lookup lookup, Object... key) {
		List<Object> k = Arrays.asList(key);
		Object value = cache.get(k);
		if (value == null) {
			try {
				value = lookup.find();
			} catch (Exception e) {
				value = null;
			}
			cache.put(k, value == null ? NONE : value);
		}
		return value == NONE ? null : (T) value;
	}

	public Method findMethod(final Class<?> clazz, final String name, final Class<?>... paramTypes) {
		Object[] types = paramTypes == null ? new Object[0] : paramTypes;
		return cached(new Lookup() {
			public Object find() throws Exception {
				return clazz.getMethod(name, paramTypes);
			}
		}, "method", clazz, name, Arrays.asList(types));
	}

	/**
	 * The first public method of the name that takes the given number of parameters.
	 */
	public Method findMethod(final Class<?> clazz, final String name, final int numParams) {
		return cached(new Lookup() {
			public Object find() {
				for (Method m : clazz.getMethods()) {
					if (m.getName().equals(name) && m.getParameterTypes().length == numParams) {
						return m;
					}
				}
				return null;
			}
		}, "methodN", clazz, name, numParams);
	}

	public Field getField(final Class<?> clazz, final String name) {
		return cached(new Lookup() {
			public Object find() throws Exception {
				return clazz.getField(name);
			}
		}, "field", clazz, name);
	}

	public Field getDeclaredField(final Class<?> clazz, final String name) {
		return cached(new Lookup() {
			public Object find() throws Exception {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
		}, "declaredField", clazz, name);
	}

	public Collection<Field> getFields(final Class<?> clazz) {
		return cached(new Lookup() {
			public Object find() {
				return Collections.unmodifiableList(Arrays.asList(clazz.getFields()));
			}
		}, "fields", clazz);
	}

	public Collection<Field> getDeclaredFields(final Class<?> clazz) {
		return cached(new Lookup() {
			public Object find() {
				return Collections.unmodifiableList(Arrays.asList(clazz.getDeclaredFields()));
			}
		}, "declaredFields", clazz);
	}

	public <T extends Annotation> T getAnnotation(final AnnotatedElement element, final Class<T> annotation) {
		return cached(new Lookup() {
			public Object find() {
				return element.getAnnotation(annotation);
			}
		}, "annotation", element, annotation);
	}

	public <T extends Annotation> T getDeclaredAnnotation(final AnnotatedElement element, final Class<T> annotation) {
		return cached(new Lookup() {
			public Object find() {
				return element.getDeclaredAnnotation(annotation);
			}
		}, "declaredAnnotation", element, annotation);
	}

	public Collection<Annotation> getAnnotations(final AnnotatedElement element) {
		return cached(new Lookup() {
			public Object find() {
				return Collections.unmodifiableList(Arrays.asList(element.getAnnotations()));
			}
		}, "annotations", element);
	}
}
