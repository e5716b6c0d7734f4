/*
 * Keeps one reusable StringBuilder per thread so strings can be assembled without a new builder
 * each time. get() hands out the calling thread's instance with its buffer emptied, first
 * shrinking a buffer whose capacity has grown past 2,000 chars. Callers then chain append (no
 * separator), append2 (space after values), append3 (newline after values) or the list and array
 * helpers, and read the text with toString or a method that returns a String. Every asString
 * except the one-argument form, and asString2, clears the buffer first, while the append forms,
 * iterableAsString and arrayAsString add to what is already there. Because the instance is shared
 * within a thread, turn the text into a String before the next get() on that thread clears it.
 */
package cm.common.util.lang;

import cm.common.util.Callable;
import cm.common.util.link.LinkTo;

import java.util.List;

public class StringBuildHelper {

    /**
     * Capacity threshold: a buffer grown above this many chars is cut back to it when next handed
     * out, so a thread does not keep a large backing array after one long string.
     */
    private static final int MAXIMUM_CHAR_KEEP_LIMIT = 2_000;

    /**
     * Each thread lazily gets its own helper, and get() is overridden so every retrieval returns
     * an emptied buffer.
     */
    private static final ThreadLocal<StringBuildHelper> threadLocalStringBuilder = new ThreadLocal<>() {
        @Override
        protected StringBuildHelper initialValue() {
            return new StringBuildHelper();
        }

        @Override
        public StringBuildHelper get() {
            // Length is set to the limit before trimming because trimToSize shrinks to the current
            // length, and trimming at length 0 would drop nearly all capacity; e.g. capacity
            // 10,000 becomes 2,000, and setLength(0) below then leaves length 0.
            StringBuildHelper helper = super.get();
            StringBuilder sb = helper.sb;
            if (sb.capacity() > MAXIMUM_CHAR_KEEP_LIMIT) {
                sb.setLength(MAXIMUM_CHAR_KEEP_LIMIT);
                sb.trimToSize();
            }
            // Discards text left by the previous user on this thread; Strings already taken from
            // it are unaffected.
            sb.setLength(0);
            return helper;
        }
    };

    /**
     * Consumer for the list append and asString forms that wraps an element in double quotes, so
     * abc is written as "abc"; the delimiter comes from the calling method.
     */
    public static final Callable.CP2<StringBuildHelper, Object> appendStringValue = new Callable.CP2<>() {
        @Override
        public void call(StringBuildHelper helper, Object arg2) {
            helper.append("\"").append(arg2).append("\"");
        }
    };

    /**
     * Returns the calling thread's shared, already emptied instance; don't hold its contents
     * across another get() on the same thread, since that call clears them.
     */
    public static final StringBuildHelper get() {
        return threadLocalStringBuilder.get();
    }

    /**
     * Exposed builder; direct writes mix with the helper's own methods.
     */
    public final StringBuilder sb;

    public StringBuildHelper() {
        sb = new StringBuilder(512);
    }

    /**
     * Leaves the buffer alone and only converts o, giving "null" for null.
     */
    public String asString(Object o) {
        return String.valueOf(o);
    }

    /**
     * Appends onto the current contents without clearing, lets linkTo decide what each element
     * writes, and returns the whole buffer.
     */
    public <T> String iterableAsString(Iterable<T> iterable, LinkTo<StringBuildHelper, T> linkTo) {
        for (T t : iterable) {
            linkTo.link(this, t);
        }
        return sb.toString();
    }

    /**
     * Each element is followed by the delimiter, so one trails: {1,2} with ',' gives "1,2," after
     * any existing text.
     */
    public String arrayAsString(Object[] a, char delimiter) {
        for (Object o : a) {
            sb.append(o).append(delimiter);
        }
        return sb.toString();
    }

    /**
     * Same output as arrayAsString but returns this for chaining; trimLast() removes the final
     * delimiter.
     */
    public StringBuildHelper append(Object[] a, char delimiter) {
        for (Object o : a) {
            sb.append(o).append(delimiter);
        }
        return this;
    }

    /**
     * mapper converts each element before it is appended, and existing contents are not cleared.
     */
    public String arrayAsString(Object[] a, Callable.CRP<Object, Object> mapper, char delimiter) {
        for (Object o : a) {
            sb.append(mapper.call(o)).append(delimiter);
        }
        return sb.toString();
    }

    public String asString(Object a, Object b) {
        sb.setLength(0);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    /**
     * Clears, then delegates to append(List, char), so a null list yields an empty string.
     */
    public String asString(List a, char delimiter) {
        sb.setLength(0);
        append(a, delimiter);
        return sb.toString();
    }

    /**
     * Clears first; with appendStringValue and ',' the list [a, b] gives "a","b", trailing comma
     * included.
     */
    public <T> String asString(List<T> a, Callable.CP2<StringBuildHelper, T> consumer, char delimiter) {
        sb.setLength(0);
        append(a, consumer, delimiter);
        return sb.toString();
    }

    public String asString(Object a, Object b, Object c) {
        sb.setLength(0);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public String asString(Object a, Object b, Object c, Object d) {
        sb.setLength(0);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    /**
     * A null list appends nothing; otherwise each element gets a delimiter after it, leaving one
     * at the end.
     */
    public StringBuildHelper append(List a, char delimiter) {
        if (a == null) {
            return this;
        }
        for (Object o : a) {
            sb.append(o).append(delimiter);
        }
        return this;
    }

    public StringBuildHelper append(List a, String delimiter) {
        if (a == null) {
            return this;
        }
        for (Object o : a) {
            sb.append(o).append(delimiter);
        }
        return this;
    }

    /**
     * consumer writes each element through this helper, then the delimiter follows; a null list is
     * a no-op.
     */
    public <T> StringBuildHelper append(List<T> a, Callable.CP2<StringBuildHelper, T> consumer, char delimiter) {
        if (a == null) {
            return this;
        }
        for (T o : a) {
            consumer.call(this, o);
            sb.append(delimiter);
        }
        return this;
    }

    /**
     * Unlike the delimiter form, there is no null check, so a null list throws
     * NullPointerException, and nothing separates elements.
     */
    public <T> StringBuildHelper append(List<T> a, Callable.CP2<StringBuildHelper, T> consumer) {
        for (T o : a) {
            consumer.call(this, o);
        }
        return this;
    }

    public String asString(Object a, Object b, Object c, Object d, Object e) {
        sb.setLength(0);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb.toString();
    }

    public String asString(Object a, Object b, Object c, Object d, Object e, Object f) {
        sb.setLength(0);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        sb.append(f);
        return sb.toString();
    }

    public String asString(Object... values) {
        sb.setLength(0);
        for (Object value : values) {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Each value is followed by one space, the last included: (1, "a") gives "1 a ".
     */
    public String asString2(Object... values) {
        sb.setLength(0);
        for (Object value : values) {
            sb.append(value);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Only empties the buffer; the instance stays bound to its thread.
     */
    public void release() {
        clear();
    }

    public void clear() {
        sb.setLength(0);
    }

    public String toString() {
        // Returns a new String of the contents and leaves the buffer intact.
        return (sb.length() == 0) ? "" : sb.toString();
    }

    public StringBuildHelper append(Object o) {
        sb.append(o);
        return this;
    }

    /**
     * Space-separated booleans with a trailing space, or the text null for a null array.
     */
    public void append(boolean[] value) {
        if (value != null) {
            for (boolean b : value) {
                sb.append(b).append(" ");
            }
        } else {
            sb.append("null");
        }
    }

    public void appendLine(Object value) {
        // Ends with CRLF whatever the platform.
        sb.append(value).append("\r\n");
    }

    public void append2(char value) {
        sb.append(value).append(" ");
    }

    public void append2(int value) {
        sb.append(value).append(" ");
    }

    /**
     * Unlike the other append2 forms, this puts a space only between the two values, with none
     * trailing: (1, 2) gives "1 2".
     */
    public void append2(Object a, Object b) {
        sb.append(a).append(" ").append(b);
    }

    public void append2(Object a, Object b, Object c) {
        sb.append(a).append(" ").append(b).append(" ").append(c).append(" ");
    }

    public void append2(Object a, Object b, Object c, Object d) {
        sb.append(a).append(" ").append(b).append(" ").append(c).append(" ").append(d).append(" ");
    }

    public void append2(Object a, Object b, Object c, Object d, Object e) {
        sb.append(a).append(" ").append(b).append(" ").append(c).append(" ").append(d).append(" ").append(e).append(" ");
    }

    public void append2(Object a, Object b, Object c, Object d, Object e, Object f) {
        sb.append(a).append(" ").append(b).append(" ").append(c).append(" ").append(d).append(" ").append(e).append(" ").append(f).append(" ");
    }

    public void append2(Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
        sb.append(a).append(" ").append(b).append(" ").append(c).append(" ").append(d).append(" ").append(e).append(" ").append(f).append(" ").append(g).append(" ");
    }

    /**
     * A null array, e.g. append2((Object[]) null), writes the text null instead of throwing.
     */
    public void append2(Object... values) {
        if (values != null) {
            for (Object value : values) {
                sb.append(value).append(" ");
            }
        } else {
            sb.append("null");
        }
    }

    /**
     * The append3 forms end every value with '\n'.
     */
    public void append3(char value) {
        sb.append(value).append('\n');
    }

    public void append3(int value) {
        sb.append(value).append('\n');
    }

    public void append3(Object a, Object b) {
        sb.append(a).append('\n').append(b).append('\n');
    }

    public void append3(Object a, Object b, Object c) {
        sb.append(a).append('\n').append(b).append('\n').append(c).append('\n');
    }

    public void append3(Object a, Object b, Object c, Object d) {
        sb.append(a).append('\n').append(b).append('\n').append(c).append('\n').append(d).append('\n');
    }

    public void append3(Object a, Object b, Object c, Object d, Object e) {
        sb.append(a).append('\n').append(b).append('\n').append(c).append('\n').append(d).append('\n').append(e).append('\n');
    }

    public void append3(Object a, Object b, Object c, Object d, Object e, Object f) {
        sb.append(a).append('\n').append(b).append('\n').append(c).append('\n').append(d).append('\n').append(e).append('\n').append(f).append('\n');
    }

    public void append3(Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
        sb.append(a).append('\n').append(b).append('\n').append(c).append('\n').append(d).append('\n').append(e).append('\n').append(f).append('\n').append(g).append('\n');
    }

    public void append3(Object... values) {
        if (values != null) {
            for (Object value : values) {
                sb.append(value).append('\n');
            }
        } else {
            sb.append("null");
        }
    }

    public void append(char value) {
        sb.append(value);
    }

    public void append(int value) {
        sb.append(value);
    }

    public void append(Object a, Object b) {
        sb.append(a).append(b);
    }

    public void append(Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public void append(Object a, Object b, Object c, Object d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public void append(Object a, Object b, Object c, Object d, Object e) {
        sb.append(a).append(b).append(c).append(d).append(e);
    }

    public void append(Object a, Object b, Object c, Object d, Object e, Object f) {
        sb.append(a).append(b).append(c).append(d).append(e).append(f);
    }

    public void append(Object a, Object b, Object c, Object d, Object e, Object f, Object g) {
        sb.append(a).append(b).append(c).append(d).append(e).append(f).append(g);
    }

    /**
     * Unlike the varargs append2 and append3, a null array here throws NullPointerException from
     * the loop.
     */
    public void append(Object... values) {
        for (Object value : values) {
            sb.append(value);
        }
    }

    /**
     * Pads until the whole buffer, not only the last segment, reaches size, and does nothing if it
     * is already that long: length 3, size 6, '-' adds "---".
     */
    public final void appendTillSize(int size, char c) {
        while (sb.length() < size) {
            sb.append(c);
        }
    }

    public final int length() {
        return sb.length();
    }

    /**
     * Replaces the contents with a; a null a is written as "null".
     */
    public void set(CharSequence a) {
        sb.setLength(0);
        sb.append(a);
    }

    /**
     * Drops the last char, e.g. "1,2," becomes "1,2"; on an empty buffer setLength(-1) throws an
     * out-of-bounds exception.
     */
    public StringBuildHelper trimLast() {
        return trimLast(1);
    }

    private StringBuildHelper trimLast(int size) {
        sb.setLength(sb.length() - size);
        return this;
    }
}
