/*
 * Static helpers for combinatorial selection, bit flags, random values, clamping, remapping and
 * small geometry. Every selection method drives an int index array through incrementIndex, which
 * counts like an odometer with index 0 as the fastest-changing digit. Each index state becomes a
 * new T array built by ArrayUtils.newEmptyArray. The unique variants bubble-sort each index tuple
 * before building it and then pass the result list to ArrayUtils.keepUnique. The byte-array flag
 * helpers store flag n in byte n / 8 at bit n % 8, and setFlag may return a larger array than it
 * was given. One shared Random, seeded from the clock when the class loads, backs every random
 * helper.
 */
package cm.common.util;

import cm.common.util.array.ArrayUtils;
import cm.common.util.lang.StringBuildHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Class for calculation cases
 */
@SuppressWarnings ({"UnusedDeclaration", "WeakerAccess"})
public class CalcUtils {
    // Masks an int down to its low 8 bits, so the getXxxByte helpers return values from 0 to 255.
    public static final int BIT_MASK = 255;
    // Shared generator used by every random helper here and exposed through random().
    private static final Random random = new Random ( System.currentTimeMillis () );
    // Serves only as an equality test for keepUnique: it returns 0 when Arrays.equals holds and -1
    // otherwise, and never returns a positive value.
    private static final Comparator<Object[]> uniqueArrayComparator = new Comparator<Object[]>() {
        @Override
        public int compare ( Object[] o1, Object[] o2 ) {
            return Arrays.equals ( o1, o2 ) ? 0 : -1;
        }
    };

    // Returns an int in [min, max), so max itself is never produced; random(3, 7) yields 3 to 6.
    public static int random ( int min, int max ) {
        // The equal case returns early because nextInt(0) throws; if max is less than min, nextInt
        // gets a negative bound and throws IllegalArgumentException.
        if ( min == max ) {
            return min;
        }
        return random.nextInt ( max - min ) + min;
    }

    // Returns a float in [min, max), because nextFloat is in [0, 1) and is scaled by the span.
    public static float random ( float min, float max ) {
        if ( min == max ) {
            return min;
        }
        return random.nextFloat () * (max - min) + min;
    }

    // Demo that prints sample output from each selection method and from the incrementIndex
    // counter.
    public static void main ( String[] args ) {

        ArrayList<String[]> result;


        ArrayList<String[]> input = new ArrayList<String[]> ();
        input.add ( new String[] {"1", "2", "3", "4"} );
        input.add ( new String[] {"A", "B", "C"} );

        for ( String[] string : getByOneSelection ( String.class, input ) ) {
            System.out.println ( "getByOneSelection " + Arrays.toString ( string ) );
        }

        // A one-element counter with limit 5 prints [0] through [4], then incrementIndex returns
        // false.
        int[] arr = {0};
        do {
            System.out.println ( "CalcUtils.main() " + Arrays.toString ( arr ) );
        } while ( incrementIndex ( arr, 0, 5 ) );


        result = getMathUniqueSelection ( String.class, ArrayUtils.asList ( new String[] {"AA", "BB", "CC", "DD", "EE"} ), 2 );
        for ( String[] strings : result ) {
            System.out.println ( "getMathUniqueSelection " + Arrays.toString ( strings ) );
        }
        StringBuildHelper bh = StringBuildHelper.get ();
        for ( String[] strings : result ) {
            bh.append ( "[" );
            bh.append ( Arrays.asList ( strings ), ';' );
            bh.append ( "]" );
        }
        String source = bh.toString ();
        System.out.println ( "getMathUniqueSelection data " + source );
        // The helper is cleared so the second listing does not append to the first.
        bh.clear ();
        result = getMathSelection ( String.class, ArrayUtils.asList ( new String[] {"AA", "BB", "CC", "DD", "EE"} ), 2 );
        for ( String[] strings : result ) {
            System.out.println ( "getMathSelection " + Arrays.toString ( strings ) );
        }
        for ( String[] strings : result ) {
            bh.append ( "[" );
            bh.append ( Arrays.asList ( strings ), ';' );
            bh.append ( "]" );
        }
        source = bh.toString ();
        System.out.println ( "CalcUtils.main() " + source );

        {
            ArrayList<String[]> set = getBruteForceUniqueSet ( String.class, ArrayUtils.asList ( new String[] {"AA", "BB", "CC", "DD"} ) );
            for ( String[] strings : set ) {
                System.out.println ( "getBruteForceSet " + Arrays.toString ( strings ) );
            }
        }
    }

//-----------------
    // Selections
//-----------------

    public static <T> ArrayList<T[]> getMathSelection ( Class<T> tClass, List<T> input, int groupSize ) {
        // Builds every groupSize-long tuple of input elements with repetition, so the result holds
        // inputSize^groupSize arrays; 5 inputs and groupSize 2 give 25. The first position varies
        // fastest. groupSize must be at least 1 and input must not be empty: otherwise indexes[0]
        // or input.get(0) throws on the first pass.
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int inputSize = input.size ();
        int[] indexes = new int[groupSize];
        // A do-while loop is used so the all-zero state is emitted before the first increment.
        do {
            T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, groupSize );
            for ( int i = 0; i < groupSize; i++ ) {
                arrayElement[i] = input.get ( indexes[i] );
            }
            result.add ( arrayElement );
        } while ( incrementIndex ( indexes, 0, inputSize ) );
        return result;
    }

    // Builds the Cartesian product, taking one element from each array in input, in list order.
    // For {1,2,3,4} and {A,B,C} it yields 12 arrays: [1,A], [2,A], [3,A], [4,A], [1,B], and so on.
    // An empty inner array makes the first element access throw.
    public static <T> ArrayList<T[]> getByOneSelection ( Class<T> tClass, List<T[]> input ) {
        int inputSize = input.size ();
        int[] indexes = new int[inputSize];
        // Each position gets its own limit, so the mixed-radix form of incrementIndex is used.
        int[] sizeLimits = new int[inputSize];
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int i = 0;
        for ( T[] arr : input ) {
            sizeLimits[i] = arr.length;
            i++;
        }
        do {
            T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, inputSize );
            for ( i = 0; i < inputSize; i++ ) {
                arrayElement[i] = input.get ( i )[indexes[i]];
            }
            result.add ( arrayElement );
        } while ( incrementIndex ( indexes, 0, sizeLimits ) );
        return result;
    }

    // Varargs form of the Cartesian product above; it behaves the same but reads input[i] directly
    // instead of going through a List.
    public static <T> ArrayList<T[]> getByOneSelection ( Class<T> tClass, T[]... input ) {
        int inputSize = input.length;
        int[] indexes = new int[inputSize];
        int[] sizeLimits = new int[inputSize];
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int i = 0;
        for ( T[] arr : input ) {
            sizeLimits[i] = arr.length;
            i++;
        }
        do {
            T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, inputSize );
            for ( i = 0; i < inputSize; i++ ) {
                arrayElement[i] = input[i][indexes[i]];
            }
            result.add ( arrayElement );
        } while ( incrementIndex ( indexes, 0, sizeLimits ) );
        return result;
    }

    // Walks all inputSize^groupSize index tuples and keeps only those accepted by
    // ArrayUtils.isElementsUnique. Each kept tuple is sorted before elements are picked, so [0,1]
    // and [1,0] both produce [input0, input1], and keepUnique then drops the repeats. For the
    // demo's 5 strings and groupSize 2, the loop visits 25 tuples.
    public static <T> ArrayList<T[]> getMathUniqueSelection ( Class<T> tClass, List<T> input, int groupSize ) {
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int inputSize = input.size ();
        int[] indexes = new int[groupSize];
        int[] indexesPattern = new int[groupSize];
        do {
            if ( ArrayUtils.isElementsUnique ( indexes ) ) {
                // The sort is done on a copy, because changing indexes itself would disturb the
                // odometer state that incrementIndex continues from.
                ArrayUtils.copy ( indexes, indexesPattern );
                ArrayUtils.bubbleSort ( indexesPattern );
                T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, groupSize );
                for ( int i = 0; i < groupSize; i++ ) {
                    arrayElement[i] = input.get ( indexesPattern[i] );
                }
                result.add ( arrayElement );
            }
        } while ( incrementIndex ( indexes, 0, inputSize ) );
        keepUnique ( result );
        return result;
    }

    // Concatenates the with-repetition tuples for every group size, from inputSize down to 1. Four
    // inputs give 256 + 64 + 16 + 4 = 340 arrays. Empty input skips the outer loop and returns an
    // empty list.
    public static <T> ArrayList<T[]> getBruteForceSet ( Class<T> tClass, List<T> input ) {
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int inputSize = input.size ( );
        for ( int groupSize = inputSize; groupSize > 0; groupSize -- ) {
            int[] indexes = new int[groupSize];
            do {
                T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, groupSize );
                for ( int i = 0; i < groupSize; i++ ) {
                    arrayElement[i] = input.get ( indexes[i] );
                }
                result.add ( arrayElement );
            } while ( incrementIndex ( indexes, 0, inputSize ) );
        }
        return result;
    }

    // Same walk as getBruteForceSet, but each group size keeps only tuples accepted by
    // isElementsUnique, sorted by index, with keepUnique run once over the whole list at the end.
    // Empty input returns an empty list.
    public static <T> ArrayList<T[]> getBruteForceUniqueSet ( Class<T> tClass, List<T> input ) {
        ArrayList<T[]> result = new ArrayList<T[]> ();
        int inputSize = input.size ();
        for ( int groupSize = inputSize; groupSize > 0; groupSize -- ) {
            int[] indexes = new int[groupSize];
            int[] indexesPattern = new int[groupSize];
            do {
                if ( ArrayUtils.isElementsUnique ( indexes ) ) {
                    ArrayUtils.copy ( indexes, indexesPattern );
                    ArrayUtils.bubbleSort ( indexesPattern );
                    T[] arrayElement = ArrayUtils.newEmptyArray ( tClass, groupSize );
                    for ( int i = 0; i < groupSize; i++ ) {
                        arrayElement[i] = input.get ( indexesPattern[i] );
                    }
                    result.add ( arrayElement );
                }
            } while ( incrementIndex ( indexes, 0, inputSize ) );
        }
        keepUnique ( result );
        return result;
    }

    // Passes uniqueArrayComparator to ArrayUtils.keepUnique, so two arrays count as the same when
    // Arrays.equals holds on them.
    private static <T> void keepUnique ( ArrayList<T[]> input ) {
        ArrayUtils.keepUnique ( input, uniqueArrayComparator );
    }

    // Advances arr as a base-limit counter whose least significant digit is at index. Returns
    // false once the last digit overflows, leaving arr all zero. With limit 3, [2,0] becomes
    // [0,1]: digit 0 reaches 3, so digits up to 0 are reset and the call recurses on digit 1,
    // which becomes 1. An empty arr throws on the first access.
    private static boolean incrementIndex ( int[] arr, int index, int limit ) {
        arr[index] += 1;
        if ( arr[index] >= limit ) {
            // Resetting every digit up to index, not only index itself, keeps lower digits at zero
            // when a carry moves upward.
            for ( int i = 0; i <= index; i++ ) {
                arr[i] = 0;
            }
            index++;
            if ( index >= arr.length ) {
                return false;
            } else {
                return incrementIndex ( arr, index, limit );
            }
        }
        return true;
    }

    // Mixed-radix version: digit i rolls over at limit[i] instead of at one shared limit, so limit
    // must be at least as long as arr.
    private static boolean incrementIndex ( int[] arr, int index, int[] limit ) {
        arr[index] += 1;
        if ( arr[index] >= limit[index] ) {
            for ( int i = 0; i <= index; i++ ) {
                arr[i] = 0;
            }
            index++;
            if ( index >= arr.length ) {
                return false;
            } else {
                return incrementIndex ( arr, index, limit );
            }
        }
        return true;
    }

//-----------------
    // Bit flags
//-----------------

    public static boolean compareFloats ( float f1, float f2, float precision ) {
        // The test is strict, so a difference exactly equal to precision counts as not equal.
        return Math.abs ( f1 - f2 ) < precision;
    }

    // Flag 11 maps to byte 1, bit 3. A flag whose byte lies past the array, as judged by
    // ArrayUtils.isValidIndex, reads as unset instead of throwing.
    public static boolean isFlagSet ( byte[] flags, int flag ) {
        int targetByte = flag / 8;
        if ( !ArrayUtils.isValidIndex ( flags, targetByte ) ) {
            return false;
        }
        int targetBit = flag % 8;
        return (flags[targetByte] & (1 << targetBit)) != 0;
    }

    // Tests each of the flags.length * 8 bit positions in turn; a null array counts as having no
    // flags.
    public static int getFlagsCount ( byte[] flags ) {
        if ( flags == null ) {
            return 0;
        }
        int count = 0;
        int size = flags.length * 8;
        for ( int i = 0; i < size; i++ ) {
            if ( isFlagSet ( flags, i ) ) {
                count++;
            }
        }
        return count;
    }

    // Convenience overload that always sets the bit to true.
    public static byte[] setFlag ( byte[] flags, int flag ) {
        return setFlag ( flags, flag, true );
    }

    // Callers must keep the returned array, because a flag beyond the current length makes this
    // method copy into a new array of targetByte + 1 bytes. For example, flag 10 on a 1-byte array
    // grows it to 2 bytes and ORs 4 into byte 1.
    public static byte[] setFlag ( byte[] flags, int flag, boolean value ) {
        int targetByte = flag / 8;
        int targetBit = flag % 8;
        if ( !ArrayUtils.isValidIndex ( flags, targetByte ) ) {
            flags = ArrayUtils.copy ( flags, new byte[targetByte + 1] );
        }
        if ( value ) {
            flags[targetByte] = (byte) (flags[targetByte] | (1 << targetBit));
        } else {
            flags[targetByte] = (byte) (flags[targetByte] & ~(1 << targetBit));
        }
        return flags;
    }

    // The result length is the number of set bits, and it is filled in ordinal order by testing
    // each constant's ordinal against the flags.
    public static <T extends Enum<T>> T[] asEnumsFromFlags ( Class<T> tClass, byte[] flags ) {
        T[] result = (T[]) Array.newInstance ( tClass, getFlagsCount ( flags ) );
        int index = 0;
        for ( T t : tClass.getEnumConstants () ) {
            if ( CalcUtils.isFlagSet ( flags, t.ordinal () ) ) {
                result[index] = t;
                index++;
            }
        }
        return result;
    }

    // Null or no values returns the shared empty array. Otherwise it starts from one byte and lets
    // setFlag grow it, so ordinals 0 and 9 give [1, 2].
    public static <T extends Enum<T>> byte[] asFlagArray ( T... values ) {
        if ( values == null || values.length == 0 ) {
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }
        byte[] result = new byte[1];
        for ( T value : values ) {
            result = CalcUtils.setFlag ( result, value.ordinal () );
        }
        return result;
    }

    public static Random random () {
        return random;
    }

    // Wraps within 0..total inclusive, because both branches delegate with min 0 and total as the
    // inclusive max.
    public static int cyclic ( boolean next, int value, int total ) {
        return next ? cyclicNext ( value, total ) : cyclicPrev ( value, total );
    }

    // Counts decimal digits by repeated division: 0 to 9 give 1 and 12345 gives 5. A negative
    // value never enters the loop and gives 1.
    public static int getIntLevel ( int value ) {
        int rez = 1;
        while ( value >= 10 ) {
            value /= 10;
            rez++;
        }
        return rez;
    }

    // Takes the square root of getDistanceCoef; when only comparing distances, getDistanceCoef
    // alone avoids the sqrt.
    public static float getDistance ( float x1, float y1, float x2, float y2 ) {
        return ( float ) Math.sqrt ( getDistanceCoef ( x1, y1, x2, y2 ) );
    }

    /*@formatter:off*/
    public static int cyclic ( int value, int offset, int max ) {
        // Wraps value + offset into 0..max using modulus max + 1. Java's % keeps the sign of the
        // dividend, so a negative remainder is shifted up: value 2, offset -5, max 4 gives -3 % 5
        // = -3, then -3 + 5 = 2.
        int val = (offset + value) % (max + 1);
        if ( val < 0 ) {
            val += max + 1;
        }
        return val;
    }

    public static int cyclicNext ( int value, int max ) {
        return cyclicNext ( value, 0, max );
    }

    public static int cyclicPrev ( int value, int max ) {
        return cyclicPrev ( value, 0, max );
    }

    public static float max ( float... values ) {
        // An empty argument list returns 0.
        float rez = values.length > 0 ? values[0] : 0;
        for ( float value : values ) {
            if ( rez < value ) {
                rez = value;
            }
        }
        return rez;
    }

    public static float min ( float... values ) {
        // Starts from Integer.MAX_VALUE converted to float, which is what an empty argument list
        // returns.
        float rez = Integer.MAX_VALUE;
        for ( float value : values ) {
            if ( rez > value ) {
                rez = value;
            }
        }
        return rez;
    }

    public static int max ( int... values ) {
        // An empty argument list returns 0.
        int rez = values.length > 0 ? values[0] : 0;
        for ( int value : values ) {
            if ( rez < value ) {
                rez = value;
            }
        }
        return rez;
    }

    public static int min ( int... values ) {
        // 0x7FFFFFFF is Integer.MAX_VALUE, which is what an empty argument list returns.
        int rez = 0x7FFFFFFF;
        for ( int value : values ) {
            if ( rez > value ) {
                rez = value;
            }
        }
        return rez;
    }

    public static int remap ( int value, int oldMin, int oldMax, int newMin, int newMax ) {
        // Uses integer math, so the result is truncated: remap(5, 0, 10, 0, 100) gives 50, and
        // remap(1, 0, 3, 0, 10) gives 3. oldMax equal to oldMin throws ArithmeticException. Only
        // the upper bound newMax is clamped.
        int val = ((newMax - newMin) * (value - oldMin)) / (oldMax - oldMin) + newMin;
        if ( val > newMax ) {
            val = newMax;
        }
        return val;
    }

    public static int reverseRemap ( int value, int oldMin, int oldMax, int newMin, int newMax ) {
        // The inverse of remap: it maps value from the new range back to the old one, truncating,
        // and clamps only at oldMax.
        int val = ((oldMax - oldMin) * (value - newMin)) / (newMax - newMin) + oldMin;
        if ( val > oldMax ) {
            val = oldMax;
        }
        return val;
    }

    public static boolean isPointInsideEllipse ( float x, float y, float centerX, float centerY, float radiusX, float radiusY ) {
        // The bounding box check, with inclusive edges, rejects far points cheaply before the
        // divisions below.
        if ( !isPointInsideRect ( x, y, centerX - radiusX, centerY - radiusY, radiusX * 2f, radiusY * 2f ) ) {
            return false;
        }
        float deltaX = x - centerX;
        float deltaY = y - centerY;
        // Uses the normalised ellipse equation, strictly less than 1, so points exactly on the
        // ellipse count as outside.
        return ((deltaX * deltaX) / (radiusX * radiusX) + (deltaY * deltaY) / (radiusY * radiusY)) < 1f;
    }

    public static boolean isPointInsideCircle ( float x, float y, float centerX, float centerY, float radius ) {
        if ( !isPointInsideRect ( x, y, centerX - radius, centerY - radius, radius * 2f, radius * 2f ) ) {
            return false;
        }
        float deltaX = x - centerX;
        float deltaY = y - centerY;
        // Strictly less than radius, so a point exactly on the circle counts as outside even
        // though the box check passed.
        return ( float ) Math.sqrt ( deltaX * deltaX + deltaY * deltaY ) < radius;
    }

    public static float sum ( float... values ) {
        float rez = 0;
        for ( float value : values ) {
            rez += value;
        }
        return rez;
    }

    public static int sum ( int... values ) {
        int rez = 0;
        for ( int value : values ) {
            rez += value;
        }
        return rez;
    }

    // Bytes are summed as signed values in an int, so -1 adds -1, not 255.
    public static int sum ( byte... values ) {
        int rez = 0;
        for ( byte value : values ) {
            rez += value;
        }
        return rez;
    }

    public static int sum ( short... values ) {
        int rez = 0;
        for ( short value : values ) {
            rez += value;
        }
        return rez;
    }

    // Returns the smallest |n - i| over arr; an empty arr returns Integer.MAX_VALUE.
    public static int getMinAbs ( int n, int... arr ) {
        int rez = Integer.MAX_VALUE;
        for ( int i : arr ) {
            rez = min ( rez, Math.abs ( n - i ) );
        }
        return rez;
    }

    // Finds the smallest distance first, then scans for it. Later matches overwrite earlier ones,
    // so ties return the last index: n 5 with {3, 7, 9} gives index 1. An empty arr returns 0.
    public static int getClosestId ( int n, int... arr ) {
        int cond = getMinAbs ( n, arr );
        int index = 0;
        for ( int i = 0; i < arr.length; i++ ) {
            int i1 = arr[i];
            if ( cond == Math.abs ( n - i1 ) ) {
                index = i;
            }
        }
        return index;
    }

    public static int getClosestId ( float cnt, float... arr ) {
        float cond = getMinAbs ( cnt, arr );
        int index = 0;
        for ( int i = 0; i < arr.length; i++ ) {
            float i1 = arr[i];
            if ( cond == Math.abs ( cnt - i1 ) ) {
                index = i;
            }
        }
        return index;
    }

    // Each CRFloat is called once in getMinAbs and again here, so a match relies on call returning
    // the same value both times. If nothing matches, index stays 0.
    public static int getClosestId ( final float cnt, Callable.CRFloat... arr ) {
        float cond = getMinAbs ( cnt, arr );
        int index = 0;

        int i = 0;
        for ( Callable.CRFloat o : arr ) {
            if ( cond == Math.abs ( cnt - o.call () ) ) {
                index = i;
            }
            i++;
        }
        return index;
    }

    // Starts from Integer.MAX_VALUE as a float, which is what an empty objArr returns.
    public static float getMinAbs ( final float cnt, Callable.CRFloat... objArr ) {
        float rez = Integer.MAX_VALUE;
        for ( Callable.CRFloat o : objArr ) {
            rez = Math.min ( rez, Math.abs ( cnt - o.call () ) );
        }
        return rez;
    }

    // An empty arr returns Integer.MAX_VALUE.
    public static <P> int getMinValue ( Callable.CPRInt<P> callable, P... arr ) {
        int result = Integer.MAX_VALUE;
        for ( P p : arr ) {
            result = min ( result, callable.call ( p ) );
        }
        return result;
    }

    public static <P> int getMinValue ( Callable.CPRInt<P> callable, List<P> arr ) {
        int result = Integer.MAX_VALUE;
        for ( P p : arr ) {
            result = min ( result, callable.call ( p ) );
        }
        return result;
    }

    // An empty arr returns Integer.MIN_VALUE.
    public static <P> int getMaxValue ( Callable.CPRInt<P> callable, P... arr ) {
        int result = Integer.MIN_VALUE;
        for ( P p : arr ) {
            result = max ( result, callable.call ( p ) );
        }
        return result;
    }

    public static <P> int getMaxValue ( Callable.CPRInt<P> callable, List<P> arr ) {
        int result = Integer.MIN_VALUE;
        for ( P p : arr ) {
            result = max ( result, callable.call ( p ) );
        }
        return result;
    }

    public static <P> float getMaxValue ( Callable.CPRFloat<P> callable, P... arr ) {
        // Starts from -Integer.MAX_VALUE as a float, so an empty arr returns that value, not
        // negative infinity.
        float result = -Integer.MAX_VALUE;
        for ( P p : arr ) {
            result = Math.max ( result, callable.call ( p ) );
        }
        return result;
    }

    public static <P> float getMinValue ( Callable.CPRFloat<P> callable, P... arr ) {
        float result = Integer.MAX_VALUE;
        for ( P p : arr ) {
            result = Math.min ( result, callable.call ( p ) );
        }
        return result;
    }

    public static float getMinAbs ( float num, float... arr ) {
        float rez = Integer.MAX_VALUE;
        for ( float i : arr ) {
            rez = Math.min ( rez, Math.abs ( num - i ) );
        }
        return rez;
    }

    // Uses value itself as the default, so the first constant stays where it is.
    public static <T extends Enum<T>> T prev ( T value ) {
        return prev ( value, value );
    }

    // Returns defVal at ordinal 0; otherwise returns the constant just before value in declaration
    // order.
    public static <T extends Enum<T>> T prev ( T value, T defVal ) {
        int ordinal = value.ordinal ();
        if ( ordinal == 0 ) {
            return defVal;
        }
        return value.getDeclaringClass ().getEnumConstants ()[--ordinal];
    }

    // Uses value itself as the default, so the last constant stays where it is.
    public static <T extends Enum<T>> T next ( T value ) {
        return next ( value, value );
    }

    public static <T extends Enum<T>> T next ( T value, T defVal ) {
        int ordinal = value.ordinal ();
        if ( ordinal >= value.getDeclaringClass ().getEnumConstants ().length - 1 ) {
            return defVal;
        }
        return value.getDeclaringClass ().getEnumConstants ()[++ordinal];
    }

    public static <T extends Enum<T>> boolean isLast ( T value ) {
        return value.getDeclaringClass ().getEnumConstants ().length - 1 == value.ordinal ();
    }

    public static <T extends Enum<T>> boolean isFirst ( T value ) {
        return value.ordinal () == 0;
    }

    // random excludes its upper bound, so this yields -128 to 127 and the byte cast loses nothing.
    public static byte randomByte () {
        return ( byte ) random ( -128, 128 );
    }

    public static <T> T randomVale ( float chance, T normal, T unnormal ) {
        // unnormal is returned with probability chance
        return chance <= random.nextFloat () ? normal : unnormal;
    }

    public static int roundTo ( int val, int steps ) {
        // Rounds up to a multiple of steps: 7 with steps 5 gives (1 + 1) * 5 = 10, 10 stays 10,
        // and -7 gives -1 * 5 = -5. A steps value of 0 throws ArithmeticException.
        return ( ((val % steps > 0) ? 1 : 0) + val / steps ) * steps;
    }

    public static <T> float average ( Callable.CPRInt<T> callable, T... elements ) {
        // An empty elements array divides 0 by 0 as floats and yields NaN.
        return ( float ) sum ( callable, elements ) / elements.length;
    }

    public static <T> float average ( Callable.CPRFloat<T> callable, T... elements ) {
        return sum ( callable, elements ) / elements.length;
    }

    public static <T> int sum ( Callable.CPRInt<T> callable, T... elements ) {
        int intRez = 0;
        for ( T element : elements ) {
            intRez += callable.call ( element );
        }
        return intRez;
    }

    public static <T> float sum ( Callable.CPRFloat<T> callable, T... elements ) {
        float intRez = 0;
        for ( T element : elements ) {
            intRez += callable.call ( element );
        }
        return intRez;
    }

    public static int compareTo ( Boolean o1, Boolean o2 ) {
        // Orders false before true; a null Boolean throws NullPointerException on unboxing.
        return o2.booleanValue () == o1.booleanValue () ? 0 : o1 ? 1 : -1;
    }

    public static int compareTo ( boolean o1, Boolean o2 ) {
        return o2.booleanValue () == o1 ? 0 : o1 ? 1 : -1;
    }

    public static int compareTo ( Boolean o1, boolean o2 ) {
        return (o2 == o1) ? 0 : (o1 ? 1 : -1);
    }

    public static int compareTo ( int value1, int value2 ) {
        return (value1 < value2) ? -1 : (value1 == value2) ? 0 : 1;
    }

    public static int compareTo ( boolean o1, boolean o2 ) {
        return o2 == o1 ? 0 : o1 ? 1 : -1;
    }

    public static int cyclicNext ( int value, int min, int max ) {
        // max is inclusive, so value max wraps to min.
        return value < max ? value + 1 : min;
    }

    public static int cyclicPrev ( int value, int min, int max ) {
        // min is inclusive, so value min wraps to max.
        return value > min ? value - 1 : max;
    }

    // Returns the squared distance; comparing these values orders points by distance without a
    // sqrt.
    public static float getDistanceCoef ( float x1, float y1, float x2, float y2 ) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static int getFirstByte ( int value ) {
        // The cast binds before the mask, so the low byte is sign-extended and then masked back to
        // 0 to 255; 0x1234 gives 0x34.
        return ( byte ) value & BIT_MASK;
    }

    public static int getFourthByte ( int value ) {
        // The arithmetic shift copies the sign bit, but the mask still keeps only bits 24 to 31;
        // -1 gives 255.
        return (value >> 24) & BIT_MASK;
    }

    public static <T> T getNotNull ( T value1, T value2 ) {
        return value1 == null ? value2 : value1;
    }

    // value1 chooses between value2 and value3, and defaultVal is used only when the chosen value
    // is null.
    public static <T> T getNotNull ( boolean value1, T value2, T value3, T defaultVal ) {
        if (!value1) {
            value2 = value3;
        }
        return value2 == null ? defaultVal : value2;
    }

    public static int getSecondByte ( int value ) {
        // Extracts bits 8 to 15; 0x1234 gives 0x12.
        return (value >> 8) & BIT_MASK;
    }

    public static int getThirdByte ( int value ) {
        return (value >> 16) & BIT_MASK;
    }

    // Moves value one step toward target without passing it: 3 toward 10 with step 5 gives 8, and
    // the next call gives 10 instead of 13.
    public static float intentValue ( float value, float target, float step ) {
        if ( value == target ) {
            return target;
        } else if ( value < target ) {
            float rez = value + step;
            return rez > target ? target : rez;
        } else {
            float rez = value - step;
            return rez < target ? target : rez;
        }
    }

    public static int intentValue ( int value, int target, int step ) {
        if ( value == target ) {
            return target;
        } else if ( value < target ) {
            int rez = value + step;
            return rez > target ? target : rez;
        } else {
            int rez = value - step;
            return rez < target ? target : rez;
        }
    }

    public static boolean isFlagSet ( long flags, int flag ) {
        // Java uses only the low 6 bits of a long shift count, so flag 64 tests bit 0.
        return (flags & (1L << flag)) != 0;
    }

    public static boolean isInRange ( float value, float min, float max ) {
        return value >= min && value <= max;
    }

    public static boolean isInRange ( int value, int min, int max ) {
        return value >= min && value <= max;
    }

    public static boolean isInRange ( long value, long min, long max ) {
        return value >= min && value <= max;
    }

    public static boolean isPointInsideRect ( float x, float y, float startX, float startY, float width, float height ) {
        // All four edges are inclusive.
        return x >= startX && x <= startX + width && y >= startY && y <= startY + height;
    }

    public static double limit ( double value, double min, double max ) {
        if ( value < min ) {
            return min;
        } else if ( value > max ) {
            return max;
        }
        return value;
    }

    public static float limit ( float value, float min, float max ) {
        if ( value < min ) {
            return min;
        } else if ( value > max ) {
            return max;
        }
        return value;
    }

    // Out-of-range values are replaced by defaultValue instead of being clamped to the nearer
    // bound.
    public static float limit ( float value, float min, float max, float defaultValue ) {
        if ( value < min ) {
            return defaultValue;
        } else if ( value > max ) {
            return defaultValue;
        }
        return value;
    }

    public static int limit ( int value, int min, int max ) {
        if ( value < min ) {
            return min;
        } else if ( value > max ) {
            return max;
        }
        return value;
    }

    public static int limit ( int value, int min, int max, int defaultValue ) {
        if ( value < min ) {
            return defaultValue;
        } else if ( value > max ) {
            return defaultValue;
        }
        return value;
    }

    public static long limit ( long value, long min, long max ) {
        if ( value < min ) {
            return min;
        } else if ( value > max ) {
            return max;
        }
        return value;
    }

    public static float max ( float a, float b ) {
        // Ties return a.
        return a >= b ? a : b;
    }

    public static float max ( float a, float b, float c ) {
        float max = a > b ? a : b;
        // Returns c whenever c is at least the larger of a and b.
        return max > c ? a > b ? a : b : c;
    }

    public static int max ( int a, int b ) {
        return a < b ? b : a;
    }

    public static int max ( int a, int b, int c ) {
        int max = a > b ? a : b;
        return max > c ? a > b ? a : b : c;
    }

    public static float median ( float a, float b ) {
        // Returns the midpoint of a and b: 2 and 6 give 4.
        return a + (b - a) / 2;
    }

    public static float min ( float a, float b ) {
        return a <= b ? a : b;
    }

    public static int min ( int a, int b ) {
        return a > b ? b : a;
    }

    public static int min ( int a, int b, int c ) {
        int min = a < b ? a : b;
        // Returns c whenever c is no more than the smaller of a and b.
        return min < c ? a >= b ? b : a : c;
    }

    public static int nextPowerOfTwo ( int n ) {
        // Without this case, 0 would decrement to -1, every OR would keep it at -1, and the method
        // would return 0.
        if ( n == 0 ) {
            return 1;
        }
        n--;
        // The shifted ORs copy the highest set bit into every lower bit, so adding 1 gives the
        // next power of two: 5 becomes 4, then 7, then 8. Decrementing first keeps exact powers
        // unchanged, so 8 returns 8.
        n |= n >> 1;
        n |= n >> 2;
        n |= n >> 4;
        n |= n >> 8;
        n |= n >> 16;
        return n + 1;
    }

    public static float remap ( float value, float oldMin, float oldMax, float newMin, float newMax ) {
        // Float math with no clamping; equal oldMin and oldMax give an infinity or NaN instead of
        // throwing.
        return ((newMax - newMin) * (value - oldMin)) / (oldMax - oldMin) + newMin;
    }

    public static float reverseRemap ( float value, float oldMin, float oldMax, float newMin, float newMax ) {
        return ((oldMax - oldMin) * (value - newMin)) / (newMax - newMin) + oldMin;
    }

    public static long setFlag ( long flags, int flag ) {
        // Returns the new value instead of modifying anything; the shift count is masked to 6
        // bits, as in isFlagSet.
        return flags | (1L << flag);
    }

    public static int tillEnd ( int value, int maxValue ) {
        // Steps up by one but stops at maxValue instead of wrapping like cyclicNext.
        return value < maxValue ? value + 1 : maxValue;
    }

    public static int tillStart ( int value, int minValue ) {
        return value > minValue ? value - 1 : minValue;
    }
/*@formatter:on*/

}
