/*
 * An event passed from a NoticeProducer to its consumers, carrying a string id and an argument
 * array. Producers reuse pooled instances and clear the fields after dispatch, so a Notice is only
 * valid during consumeNotice. The is methods test the id, and the check methods compare one
 * argument with a value or a set of values.
 */
package cm.common.gdx.notice;

import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.Allocation;

import java.util.Arrays;

public class Notice {

    public static enum ICheck {NOT_EQUALS, EQUALS}

    Object[] args;

    String id;

    NoticeProducer noticeProducer;

    public String getId() {
        return id;
    }

    public <T> T getArg(int index) {
        return (T) ArrayUtils.safeGet(index, args);
    }

    /**
     * The class argument only fixes the return type; args is indexed directly, so a bad index or
     * null args throws.
     */
    public <T> T getArg(Class<T> clazz, int index) {
        return (T) args[index];
    }

    public boolean is(String id, Object value, ICheck iCheck, int argIndex) {
        return is(id) && check(value, iCheck, argIndex, null);
    }

    public boolean is(String id, Object[] values, ICheck iCheck, int argIndex) {
        return is(id) && check(values, iCheck, argIndex, null);
    }

    /**
     * Ids are compared by reference, so callers must pass the same String instance the producer
     * fired, such as a shared constant.
     */
    public boolean is(String id) {
        return this.id == id;
    }

    public boolean is(String id, String id2) {
        if (this.id == id) {
            return true;
        }
        else if (this.id == id2) {
            return true;
        }
        return false;
    }

    public boolean is(String id1, String id2, String id3) {
        if (this.id == id1) {
            return true;
        }
        else if (this.id == id2) {
            return true;
        }
        else return this.id == id3;
    }

    public boolean check(Object value, ICheck iCheck, int argIndex, Allocation allocation) {
        Object checked = getArg(argIndex);
        switch (iCheck) {
            case EQUALS: {
                // A null argument matches only a null value; otherwise equals decides. For
                // example, arg "a" against "a" gives true, and null against "a" gives false.
                return !(checked == null ? checked != value : !checked.equals(value));
            }
            case NOT_EQUALS: {
                return (checked == null ? checked == value : checked.equals(value)) ? false : true;
            }
            default:
        }
        return false;
    }

    public boolean check(Object[] values, ICheck iCheck, int argIndex, Allocation allocation) {
        Object checked = getArg(argIndex);
        switch (iCheck) {
            case EQUALS: {
                // Both modes return false when values is null, so NOT_EQUALS is not a plain
                // negation of EQUALS.
                return !(values == null || ArrayUtils.indexOfEquals(values, checked) < 0);
            }
            case NOT_EQUALS: {
                return !(values == null || ArrayUtils.indexOfEquals(values, checked) >= 0);
            }
            default:
        }
        return false;
    }

    public static boolean assertValueClass(Object value, Object...source) {
        // Only the first source is checked, and an empty list passes.
        return source.length > 0 ? assertValueClass(value, source[0]) : true;
    }

    public static boolean assertValueClass(Object value, Object source) {
        if (value == null || source == null) {
            return true;
        }
        // Passes when either is null or when source is of value's class or a subclass of it.
        return value.getClass().isAssignableFrom(source.getClass());
    }

    public boolean is(String...ids) {
        boolean result = false;
        // Stops at the first matching id; no ids gives false.
        for (int i = 0; !result && i < ids.length; i++) {
            if (id == ids[i]) {
                result = true;
            }
            else result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        return "id=" + id + ", args=" + Arrays.toString(args) + ", producer=" + noticeProducer;
    }

    public Object[] getArgs() {
        return args;
    }

}
