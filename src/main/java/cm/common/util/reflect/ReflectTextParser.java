/*
 * Converts text into a value of a requested class, mainly for filling typed settings from strings.
 * getValue picks a branch by the target class. Arrays are split on commas and each piece is
 * converted recursively. Integral wrappers go through the parseX helpers, which try decimal and
 * then hexadecimal. Class names go through PRIMITIVE_CLASS_MAP before falling back to
 * ReflectHelper. Any failure inside getValue is rethrown through LangHelper.throwRuntime with the
 * class and text in the message.
 */
package cm.common.util.reflect;

import cm.common.util.impl.MixedInt;
import cm.common.util.io.IOHelper;
import cm.common.util.lang.LangHelper;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class ReflectTextParser {
	/**
	 * Besides the case-insensitive "true" handled by Boolean.valueOf, getValue also reads ONE as
	 * true and ZERO as false.
	 */
	public static final String ONE = "1";
	public static final String ZERO = "0";
	public static final Class<?>[] SUPPORTED_CLASSES = {
		boolean.class, Boolean.class, byte.class, Byte.class, char.class, Character.class, double.class, Double.class, float.class,
		Float.class, int.class, Integer.class, long.class, Long.class, short.class, Short.class, String.class, Class.class,
		Enum.class, Properties.class, URL.class, MixedInt.class
	};
	
	/**
	 * Lets getValue resolve lowercase type names in its Class branch. The key "string" gives
	 * String.class, so "string" also works as a type name there.
	 */
	static final Map<String, Class<?>> PRIMITIVE_CLASS_MAP = new HashMap<String, Class<?>>();
	static {
		PRIMITIVE_CLASS_MAP.put("boolean", boolean.class);
		PRIMITIVE_CLASS_MAP.put("byte", byte.class);
		PRIMITIVE_CLASS_MAP.put("char", char.class);
		PRIMITIVE_CLASS_MAP.put("double", double.class);
		PRIMITIVE_CLASS_MAP.put("float", float.class);
		PRIMITIVE_CLASS_MAP.put("int", int.class);
		PRIMITIVE_CLASS_MAP.put("long", long.class);
		PRIMITIVE_CLASS_MAP.put("short", short.class);
		PRIMITIVE_CLASS_MAP.put("string", String.class);
	}
	
	/**
	 * Returns null for null or blank text. Otherwise it tries decimal first, so "10" is ten, not
	 * sixteen. Only on failure does it read hex: "0x1F" gives 31, "#ff" gives 255 and bare "ff"
	 * gives 255.
	 */
	public final static Long parseLong(String value) {
		Long res = null;
		
		if(value != null && value.trim().length() > 0) {
			try {
				res = Long.valueOf(value);
			}
			catch (NumberFormatException e) {
				// A NumberFormatException from this fallback is not caught here and reaches the
				// caller.
				res = value.startsWith("0x")
					? Long.parseLong(value.substring(2), 16)
					: value.startsWith("#")
						? Long.parseLong(value.substring(1), 16)
						: Long.parseLong(value, 16);
			}
		}
		
		return res;
	}
	
	public final static Integer parseInteger(String value) {
		Integer res = null;
		
		if(value != null && value.trim().length() > 0) {
			try {
				res = Integer.valueOf(value);
			}
			catch (NumberFormatException e) {
				res = value.startsWith("0x")
					? Integer.parseInt(value.substring(2), 16)
					: value.startsWith("#")
						? Integer.parseInt(value.substring(1), 16)
						: Integer.parseInt(value, 16);
			}
		}
		
		return res;
	}
	
	public final static Short parseShort(String value) {
		Short res = null;
		
		if(value != null && value.trim().length() > 0) {
			try {
				res = Short.valueOf(value);
			}
			catch (NumberFormatException e) {
				res = value.startsWith("0x")
					? Short.parseShort(value.substring(2), 16)
					: value.startsWith("#")
						? Short.parseShort(value.substring(1), 16)
						: Short.parseShort(value, 16);
			}
		}
		
		return res;
	}
	
	/**
	 * Both decimal and hex must fit the signed byte range, so "0x7F" gives 127 but "0xFF" throws.
	 */
	public final static Byte parseByte(String value) {
		Byte res = null;
		
		if(value != null && value.trim().length() > 0) {
			try {
				res = Byte.valueOf(value);
			}
			catch (NumberFormatException e) {
				res = value.startsWith("0x")
					? Byte.parseByte(value.substring(2), 16)
					: value.startsWith("#")
						? Byte.parseByte(value.substring(1), 16)
						: Byte.parseByte(value, 16);
			}
		}
		
		return res;
	}
	
	public final static Properties parseProperties(String value) {
		return value != null ? IOHelper.loadProperties(value) : null;
	}

	/**
	 * Returns null only for null text. Branches are tested in order with cls.isAssignableFrom, so
	 * a broad target such as Object.class matches the Boolean branch first. An unknown class
	 * throws.
	 */
	public final static <T> T getValue(String value, Class<T> cls) {
		T res = null;
		
		if(value != null) {
			try {
				// Tokens are not trimmed, and StringTokenizer drops empty ones. For example,
				// "1,,2" with int[].class gives a two-element array {1, 2}.
				if(cls.isArray()) {
					Class<?> clss = cls.getComponentType();
					StringTokenizer tokenizer = new StringTokenizer(value, ",");
					int count = tokenizer.countTokens();
					res = (T)Array.newInstance(clss, count);
					
					for(int i = 0; i < count; i++) {
						Array.set(res, i, getValue(tokenizer.nextToken(), clss));
					}
				}
				else if(cls.isEnum()) {
					res = (T) Enum.valueOf((Class<Enum>)cls, value);
				}
				else if(isAssignableFrom(cls, boolean.class, Boolean.class)) {
					// Example: "0" gives FALSE, "1" gives TRUE, "yes" gives FALSE.
					res = (T) (ZERO.equals(value) ? Boolean.FALSE : ONE.equals(value) ? Boolean.TRUE : Boolean.valueOf(value));
				}
				else if(isAssignableFrom(cls, byte.class, Byte.class)) {
					res = (T) parseByte(value);
				}
				else if(isAssignableFrom(cls, char.class, Character.class)) {
					// Only the first character is kept, and empty text fails at charAt.
					res = (T) Character.valueOf(value.charAt(0));
				}
				else if(isAssignableFrom(cls, double.class, Double.class)) {
					res = (T) Double.valueOf(value);
				}
				else if(isAssignableFrom(cls, float.class, Float.class)) {
					res = (T) Float.valueOf(value);
				}
				else if(isAssignableFrom(cls, int.class, Integer.class)) {
					res = (T) parseInteger(value);
				}
				else if(isAssignableFrom(cls, long.class, Long.class)) {
					res = (T) parseLong(value);
				}
				else if(isAssignableFrom(cls, short.class, Short.class)) {
					res = (T) parseShort(value);
				}
				else if(isAssignableFrom(cls, String.class)) {
					res = (T) value;
				}
				else if(isAssignableFrom(cls, Class.class)) {
					// "int" gives int.class through the map. A full name such as "java.lang.Long"
					// goes to ReflectHelper.getClass.
					res = (T) (isPrimitiveClass(value) ? getPrimitiveClass(value) : ReflectHelper.getClass(value));
				}
				else if(isAssignableFrom(cls, MixedInt.class)) {
					res = (T) new MixedInt(Integer.valueOf(value));
				}
				else if(isAssignableFrom(cls, Properties.class)) {
					res = (T) parseProperties(value);
				}
				else if(isAssignableFrom(cls, URL.class)) {
					try {
						res = (T) new URL(value);
					}
					catch (MalformedURLException e) {
						LangHelper.throwRuntime("Failed to create URL: " + value, e);
					}
				}
				else {
					throw new RuntimeException("Invalid property class: " + cls);
				}
			}
			catch (Exception e) {
				// Also catches the RuntimeException thrown for an unsupported class, so callers
				// always get the wrapped form with the class and text in its message.
				LangHelper.throwRuntime("Failed get value of class " + cls + " from text: " + value, e);
			}
		}
		
		return res;
	}
	
	public final static boolean isPrimitiveClass(String name) {
		return PRIMITIVE_CLASS_MAP.containsKey(name);
	}
	
	public final static Class<?> getPrimitiveClass(String name) {
		return PRIMITIVE_CLASS_MAP.get(name);
	}
	
	public static boolean isAssignableFrom(Class<?> cls, Class<?> cls1) {
		return cls.isAssignableFrom(cls1);
	}
	
	public static boolean isAssignableFrom(Class<?> cls, Class<?> cls1, Class<?> cls2) {
		return cls.isAssignableFrom(cls1) || cls.isAssignableFrom(cls2);
	}
	
	/**
	 * Stops at the first class in cls1 that cls accepts. An empty cls1 gives false.
	 */
	public static boolean isAssignableFrom(Class<?> cls, Class<?>... cls1) {
		boolean res = false;
		
		for(int i = 0; !res && i < cls1.length; i++) {
			res = cls.isAssignableFrom(cls1[i]);
		}
		
		return res;
	}
}
