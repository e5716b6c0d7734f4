/*
 * Static helpers that create, fill, filter, look up and sort arrays of objects bound to data
 * values. Many newArray overloads first build a typed array through java.lang.reflect.Array. They
 * fill it from a no-arg constructor, a provider callback or per-class instantiation, then hand it
 * to a link overload that pairs element i with data item i. Filtered overloads first compute one
 * boolean flag per data item with collectFilterData, then copy only the flagged items into a
 * compacted array. Lookup and sort helpers read each element's value back through getModel.
 */
package cm.common.util.link;

import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.array.CompareDifferent;
import cm.common.util.array.EachElementAction;
import cm.common.util.lang.LangHelper;
import cm.common.util.reflect.ReflectHelper;

import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.List;

public class LinkHelper {

    /**
     * Passes data to the item's link method and returns the same item, so creation and binding can
     * be chained in one expression.
     */
    public static <V, T extends Link<V>> T link(T item, V data) {
        item.link(data);
        return item;
    }

    public static <V, V2, T extends Link2<V, V2>> T link(T item, V data, V2 data2) {
        item.link(data, data2);
        return item;
    }

    /**
     * Pairs the same first value with each list entry in order; items must be at least as long as
     * data2, and any extra items stay unlinked.
     */
    public static <V, V2, T extends Link2<V, V2>> void link(T[] items, V data, List<V2> data2) {
        int i = 0;
        for (V2 datum : data2) {
            items[i].link(data, datum);
            i++;
        }
    }

    /**
     * The loop bound is data.length, so items may be longer than data but never shorter; trailing
     * items are left untouched and the same array is returned.
     */
    public static <V, T extends Link<V>> T[] link(T[] items, V[] data) {
        for (int i = 0, len = data.length; i < len; i++)
            items[i].link(data[i]);

        return items;
    }

    public static <V, T extends Link<V>> T[] link(T[] items, List<V> data) {
        for (int i = 0, len = data.size(); i < len; i++)
            items[i].link(data.get(i));

        return items;
    }

    /**
     * The LinkTo callback does the binding here, so elements need not implement Link themselves.
     */
    public static <T, V> T[] link(T[] items, V[] data, LinkTo<T, V> linkTo) {
        for (int i = 0; i < data.length; i++)
            linkTo.link(items[i], data[i]);

        return items;
    }

    /**
     * Hands each element its own position, e.g. an array of length 3 gives ids 0, 1 and 2 to its
     * elements in order.
     */
    public static <T> T[] link(T[] items, LinkId<T> linkTo) {
        for (int i = 0, len = items.length; i < len; i++)
            linkTo.link(items[i], i);

        return items;
    }

    public static <T, V> T[] link(T[] items, List<V> data, LinkTo<T, V> linkTo) {
        for (int i = 0, len = data.size(); i < len; i++)
            linkTo.link(items[i], data.get(i));

        return items;
    }

    /**
     * Instantiates through ReflectHelper and links before returning, so the caller only receives
     * an item that is already linked.
     */
    public static <V, T extends Link<V>> T newItem(Class<T> itemCls, V data) {
        T t = ReflectHelper.newInstance(itemCls);
        t.link(data);
        return t;
    }

    public static <V, T extends Link<V>> T[] newArray(Class<T> type, List<V> data) {
        return LinkHelper.link(newArray(type, data.size()), data);
    }

    /**
     * Elements come from the toData provider instead of reflection, then are linked to data by
     * position.
     */
    public static <V, T extends Link<V>> T[] newArray(Class<T> type, Callable.CR<T> toData, List<V> data) {
        return LinkHelper.link(newArray(type, toData, data.size()), data);
    }

    /**
     * The array is sized by data.length and walked with a parallel counter, so result[i] is passed
     * to the callback together with data[i].
     */
    public static <V, T> T[] newArray(Class<T> type, Callable.CP2<T, V> linkTo, V... data) {
        T[] result = newArray(type, data.length);
        int i = 0;
        for (T datum : result) {
            linkTo.call(datum, data[i]);
            i++;
        }

        return result;
    }

    public static <V, T> T[] newArray(Class<T> type, Callable.CP2<T, V> linkTo, List<V> data) {
        T[] result = newArray(type, data.size());
        int i = 0;
        for (T datum : result) {
            linkTo.call(datum, data.get(i));
            i++;
        }

        return result;
    }

    /**
     * Creates an array filled with instances made by the type's no-arg constructor.
     */
    public static <T> T[] newArray(Class<T> type, int count) {
        // Array.newInstance is needed because a generic T[] cannot be created directly; the cast
        // is unchecked.
        T[] result = (T[]) Array.newInstance(type, count);

        for (int i = 0; i < count; i++)
            try {
                // type needs an accessible no-arg constructor; when one of the caught exceptions
                // is thrown, the trace is printed and that slot stays null.
                result[i] = type.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        return result;
    }

    /**
     * Unlike newArray, every slot is left null for the caller to fill.
     */
    public static <T> T[] newEmptyArray(Class<T> type, int count) {
        return (T[]) Array.newInstance(type, count);
    }

    /**
     * Each slot is built from its own class, so one array can hold different subclasses of type in
     * the given order.
     */
    public static <T> T[] newArray(Class<T> type, Class<? extends T>... types) {
        int len = types.length;
        T[] result = (T[]) Array.newInstance(type, len);
        for (int i = 0; i < len; i++)
            result[i] = LangHelper.newInstance(types[i]);

        return result;
    }

    public static <T> T[] newArray(Class<T> type, Callable.CR<T> provide, int count) {
        T[] result = (T[]) Array.newInstance(type, count);

        for (int i = 0; i < count; i++)
            result[i] = provide.call();

        return result;
    }

    /**
     * The provider receives the slot index, so elements can differ by position.
     */
    public static <T> T[] newArray(Class<T> type, Callable.CRPInt<T> provide, int count) {
        T[] result = (T[]) Array.newInstance(type, count);

        for (int i = 0; i < count; i++)
            result[i] = provide.call(i);

        return result;
    }

    /**
     * Build, link, then sort by model; sorting calls getModel, which is why T must be a LinkModel
     * rather than a plain Link.
     */
    public static <V, T extends LinkModel<V>> T[] newArray(Class<T> type, Comparator<? super V> cmp, V... datas) {
        T[] arr = newArray(type, datas.length);
        arr = link(arr, datas);
        sort(arr, cmp);

        return arr;
    }

    public static <V, T extends Link<V>> T[] newArray(Class<T> type, V... datas) {
        return link(newArray(type, datas.length), datas);
    }

    public static <V, T extends Link<V>> T[] newArray(Class<T> type, Callable.CR<T> provide, V... datas) {
        return link(newArray(type, provide, datas.length), datas);
    }

    public static <V, T> T[] newArray(Class<T> type, LinkTo<T, V> linkTo, V... datas) {
        return link(newArray(type, datas.length), datas, linkTo);
    }

    public static <V, T> T[] newArray(Class<T> type, LinkId<T> link, int count) {
        return link(newArray(type, count), link);
    }

    /**
     * Only the list's size is used; the callback receives each element with its index, never the
     * list entries.
     */
    public static <V, T> T[] newArray(Class<T> type, LinkId<T> link, List<V> data) {
        T[] arr = newArray(type, data.size());
        int i = 0;
        for (T t : arr) {
            link.link(t, i);
            i++;
        }

        return arr;
    }

    public static <V, T> T[] newArray(Class<T> type, Callable.CR<T> provide, LinkId<T> link, int count) {
        return link(newArray(type, provide, count), link);
    }

    public static <V, T> T[] newArray(Class<T> type, LinkTo<T, V> linkTo, List<V> datas) {
        return link(newArray(type, datas.size()), datas, linkTo);
    }

    public static <V, T> T[] newArray(Class<T> type, LinkTo<T, V> linkTo, EachElementAction<V> filter, List<V> datas) {

        // Filtering runs before allocation so the result array is sized to the kept items only.
        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, ArrayUtils.count(filterResult));

        // i walks the data while c walks the compacted output; e.g. flags [true,false,true] link
        // data 0 to arr[0] and data 2 to arr[1].
        for (int i = 0, c = 0, e = datas.size(); i < e; i++)
            if (filterResult[i])
                linkTo.link(arr[c++], datas.get(i));

        return arr;
    }

    public static <V, T extends Link<V>> T[] newArray(Class<T> type, EachElementAction<V> filter, V... datas) {
        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.length; i < e; i++)
            if (filterResult[i])
                arr[c++].link(datas[i]);

        return arr;
    }

    public static <V, T extends LinkModel<V>> T[] newArray(Class<T> type, EachElementAction<V> filter, Comparator<? super V> cmp, V... datas) {
        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.length; i < e; i++)
            if (filterResult[i])
                arr[c++].link(datas[i]);

        // Sorting comes after linking because the comparator compares the linked models.
        sort(arr, cmp);

        return arr;
    }

    /**
     * Here items are produced by DataToItem from each kept data value, so the array starts empty
     * rather than pre-constructed.
     */
    public static <U, M> U[] newArray(Class<U> type, Callable.CRP<U, M> DataToItem, EachElementAction<M> filter, M[] datas) {
        boolean[] filterResult = collectFilterData(filter, datas);

        U[] arr = newEmptyArray(type, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.length; i < e; i++)
            if (filterResult[i])
                arr[c++] = DataToItem.call(datas[i]);

        return arr;

    }

    public static <V, T> T[] newArray(Class<T> type, LinkTo<T, V> linkTo, EachElementAction<V> filter, V... datas) {

        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.length; i < e; i++)
            if (filterResult[i])
                linkTo.link(arr[c++], datas[i]);

        return arr;
    }

    /**
     * Elements come from provide, sized to the kept count, then are bound by linkTo in data order.
     */
    public static <V, T> T[] newArray(Class<T> type, Callable.CR<T> provide, LinkTo<T, V> linkTo, EachElementAction<V> filter, V... datas) {

        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, provide, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.length; i < e; i++)
            if (filterResult[i])
                linkTo.link(arr[c++], datas[i]);

        return arr;
    }


    public static <V, T> T[] newArray(Class<T> type, Callable.CR<T> provide, LinkTo<T, V> linkTo, V... datas) {

        T[] arr = newArray(type, provide, datas.length);

        for (int i = 0, e = datas.length; i < e; i++)
            linkTo.link(arr[i], datas[i]);

        return arr;
    }

    public static <V, T> T[] newArray(Class<T> type, Callable.CR<T> provide, LinkTo<T, V> linkTo, List<V> datas) {

        T[] arr = newArray(type, provide, datas.size());

        for (int i = 0, e = datas.size(); i < e; i++)
            linkTo.link(arr[i], datas.get(i));

        return arr;
    }

    public static <V, T extends Link<V>> T[] newArray(Class<T> type, EachElementAction<V> filter, List<V> datas) {
        boolean[] filterResult = collectFilterData(filter, datas);

        T[] arr = newArray(type, ArrayUtils.count(filterResult));

        int c = 0;
        for (int i = 0, e = datas.size(); i < e; i++)
            if (filterResult[i])
                arr[c++].link(datas.get(i));

        return arr;
    }

    public static <V> boolean[] collectFilterData(EachElementAction<V> dataFilter, List<V> datas) {

        boolean[] result = new boolean[datas.size()];
        // A null filter keeps everything: the flags go to ArrayUtils.set(true, ...) and no filter
        // call is made.
        if (dataFilter == null) {
            ArrayUtils.set(true, result);
            return result;
        }

        // The filter receives both the value and its index.
        for (int i = 0, e = datas.size(); i < e; i++)
            result[i] = dataFilter.run(datas.get(i), i);


        return result;
    }

    public static <V> boolean[] collectFilterData(EachElementAction<V> dataFilter, V... datas) {
        return collectFilterData(dataFilter, new boolean[datas.length], datas);
    }

    public static <V> boolean[] collectFilterData(EachElementAction<V> dataFilter, boolean[] result, V... datas) {
        return collectFilterData(ArrayUtils.FilterMode.Set, dataFilter, result, datas);
    }

    /**
     * result must be at least as long as datas. Set overwrites each flag, And keeps a flag only if
     * it was already true and the filter passes, Or keeps it if either holds; e.g. prior
     * [true,false] with filter results [false,true] gives And [false,false] and Or [true,true].
     */
    public static <V> boolean[] collectFilterData(ArrayUtils.FilterMode mode, EachElementAction<V> dataFilter, boolean[] result, V... datas) {
        if (dataFilter == null) {
            ArrayUtils.set(true, result);
            return result;
        }

        switch (mode) {

            case And: {
                for (int i = 0, e = datas.length; i < e; i++)
                    result[i] &= dataFilter.run(datas[i], i);
            }
            break;
            case Or: {
                for (int i = 0, e = datas.length; i < e; i++)
                    result[i] |= dataFilter.run(datas[i], i);
            }
            break;
            case Set: {
                for (int i = 0, e = datas.length; i < e; i++)
                    result[i] = dataFilter.run(datas[i], i);
            }
            break;
        }

        return result;
    }


    /**
     * The returned callback captures the given array and, on each call, links the value to every
     * item in array order.
     */
    public static <T> Callable.CP<T> linkCallable(final Link<T>... items) {

        return new Callable.CP<T>() {
            @Override
            public void call(T t) {
                for (Link<T> item : items) item.link(t);
            }
        };
    }

    public static <T> Callable.CP<T> linkCallable(final Link<T> item) {

        return new Callable.CP<T>() {
            @Override
            public void call(T t) {
                item.link(t);
            }
        };
    }

    /**
     * Null entries are skipped, so callers may pass optional targets.
     */
    public static <T> void link(T value, Link<T>... items) {
        for (Link<T> item : items)
            if (item != null)
                item.link(value);

    }

    /**
     * Returns the first item whose model equals the given one, or null; model must be non-null
     * because equals is called on it.
     */
    public static <M, T extends LinkModel<M>> T get(M model, T[] items) {

        for (T item : items)
            if (model.equals(item.getModel()))
                return item;

        return null;
    }

    /**
     * Same search, but a match is decided by the supplied comparator's compare result.
     */
    public static <M, T extends LinkModel<M>> T get(M model, T[] items, CompareDifferent<M, M> comparator) {

        for (T item : items)
            if (comparator.compare(model, item.getModel()))
                return item;

        return null;
    }

    /**
     * Index of the first equal model, or -1 when none matches.
     */
    public static <M, T extends LinkModel<M>> int getId(M model, T[] items) {

        int i = 0;
        for (T item : items) {
            if (model.equals(item.getModel()))
                return i;
            i++;
        }

        return -1;
    }

    /**
     * Extracts the models of the items the filter keeps, in their original order, into an array of
     * type addAsModel.
     */
    public static <M, T extends ModelProvider<M>> M[] getSelectedModel(Class<M> addAsModel, EachElementAction<T> filter, T... items) {

        boolean[] filterResult = collectFilterData(filter, items);

        M[] result = ArrayUtils.newEmptyArray(addAsModel, ArrayUtils.count(filterResult));

        for (int id = 0, c = 0, e = items.length; id < e; id++)
            if (filterResult[id])
                result[c++] = items[id].getModel();

        return result;
    }

    /**
     * Appends models in array order; the list is not cleared first.
     */
    public static <M, T extends ModelProvider<M>> void collectModel(List<M> result, T[] items) {
        for (T item : items)
            result.add(item.getModel());
    }

    /**
     * Bubble sort by model; passes repeat until one makes no swap.
     */
    public static <V, T extends ModelProvider<V>> void sort(T[] items, Comparator<? super V> cmp) {

        T item;
        T nItem;

        // last is length minus one, so an empty or single-element array does no comparisons and
        // the loop ends after one pass.
        int last = items.length - 1;
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int j = 0; j < last; ) {

                // j is advanced on this line, so item is slot j-1 and nItem is slot j.
                item = items[j++];
                nItem = items[j];

                // Only a strictly positive result swaps, so equal models keep their order; e.g.
                // models [3,1,2] become [1,3,2], then [1,2,3], and a second pass without swaps
                // ends the loop.
                if (cmp.compare(item.getModel(), nItem.getModel()) > 0) {
                    items[j - 1] = nItem;
                    items[j] = item;
                    swapped = true;
                }
            }
        }
    }

    /**
     * List version of the same bubble sort; a null list is ignored, and swaps go through get and
     * set.
     */
    public static <V, T extends ModelProvider<V>> void sort(List<T> items, Comparator<? super V> cmp) {

        if (items == null)
            return;

        T item;
        T nItem;

        int last = items.size() - 1;
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int j = 0; j < last; ) {

                item = items.get(j++);
                nItem = items.get(j);

                if (cmp.compare(item.getModel(), nItem.getModel()) > 0) {
                    items.set(j - 1, nItem);
                    items.set(j, item);
                    swapped = true;
                }
            }
        }
    }

    public static <V, T extends ModelProvider<V>> V safeGetModel(T[] arr, int id) {

        // Index handling is left to ArrayUtils.safeGet; a null element yields a null model instead
        // of a getModel call.
        T t = ArrayUtils.safeGet(arr, id);
        return t == null ? null : t.getModel();
    }

}
