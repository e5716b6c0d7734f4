/*
 * Gives objects a selected flag, and in Methods offers helpers over arrays and lists of them:
 * exclusive selection, where one item ends up selected and the rest are cleared, bulk setting,
 * first-selected lookup, counting and mapping selected items to their models. The Unsafe variants
 * take any objects and skip those that are not Selection. The others call isSelected or
 * setSelected on every element, so a null element throws.
 */
package cm.common.util;

import cm.common.util.array.ArrayUtils;
import cm.common.util.array.EachElementAction;
import cm.common.util.link.LinkModel;
import cm.common.util.link.ModelProvider;

import java.lang.reflect.Array;
import java.util.List;

@SuppressWarnings({"rawtypes","unchecked"})
public interface Selection {

	public boolean isSelected();

	public void setSelected(boolean value);

    public final static class Methods {

        /**
         * Clears every Selection in vals, then selects value; value need not be among vals, and a
         * value that is not a Selection leaves all cleared.
         */
        public static void setSelectedUnsafe(Object value,Object...vals) {
            setSelectedUnsafe(false,vals);
            if(value instanceof Selection){
                ((Selection) value).setSelected(true);
            }
        }

        private static void setSelectedUnsafe(boolean value,Object...vals) {
            for (Object val : vals) {
                if(val instanceof Selection){
                    ((Selection) val).setSelected(value);
                }
            }
        }

        /**
         * Clears all, then selects by position the first element whose model equals model; with no
         * match all stay cleared, and model must be non-null since equals is called on it.
         */
        public static <M,T extends LinkModel<M>> void setSelectedUnsafe(M model,T...modelsVals) {
            setSelectedUnsafe(false,modelsVals);
            int i=0;
            for (LinkModel<M> val : modelsVals) {
                if(model.equals(val.getModel())){
                    // With an int first argument this resolves to the positional overload, because
                    // it applies without boxing.
                    setSelectedUnsafe(i,modelsVals);
                    break;
                }
                i++;
            }
        }

        /**
         * Elements that are not Selection are ignored, and the first selected one wins.
         */
        public static <M,T extends LinkModel<M>> M getSelectedModelUnsafe(T...vals) {
            for (LinkModel<M> val : vals) {
                if(val instanceof Selection && ((Selection) val).isSelected()){
                    return val.getModel();
                }
            }
            return null;
        }

        /**
         * Clears every element before selecting value, so only value ends up selected even if it
         * is outside vals.
         */
        public static void setSelected(Selection value, Selection...vals) {
            for (Selection val : vals) {
                val.setSelected(false);
            }
            value.setSelected(true);
        }

        public static void setSelected(boolean value, Selection...vals) {
            for (Selection val : vals) {
                val.setSelected(value);
            }
        }

        /**
         * Returns the first selected element in array order, or null; later selected ones are
         * ignored.
         */
        public static<T extends Selection> T getSelected(T...vals) {
            for (T val : vals) {
                if(val.isSelected()){
                    return val;
                }
            }
            return null;
        }

        public static <M,T extends Selection & LinkModel<M>> M getSelectedModel(T...vals) {
            for (T val : vals) {
                if(val.isSelected()){
                    return val.getModel();
                }
            }
            return null;
        }

        /**
         * Unlike the Unsafe version, no match leaves every flag unchanged, because nothing is
         * cleared until a match is found.
         */
        public static <M,T extends Selection & LinkModel<M>>
                void setSelected(M model,T...vals) {
            int i=0;
            for (T val : vals) {
                if(model.equals(val.getModel())){
                    setSelected(i,vals);
                    break;
                }
                i++;
            }
        }

        public static <M,T extends Selection & LinkModel<M>>
                void setSelected(M model,Callable.CP<M> callable,T...vals) {
            setSelected(model,vals);
            callable.call(model);
        }

        private static <T extends Selection> boolean[] getSelection(T...vals) {
            boolean[] selection=new boolean[vals.length];
            for (int i = 0; i < selection.length; i++) {
                selection[i]=vals[i].isSelected();
            }
            return selection;
        }

        /**
         * Counts first to size the array, then fills it in array order; three items with the first
         * and third selected give a length-2 array of their models.
         */
        public static <M,T extends Selection & ModelProvider<M>> M[] getSelectedModel
                (Class<M> clz,T...vals) {
            M[] models=(M[])Array.newInstance(clz, getSelectedCount(vals));
            int i=0;
            for (T val : vals) {
                if(val.isSelected()){
                    models[i++]=val.getModel();
                }
            }
            return models;
        }

        public static<T extends Selection> int getSelectedCount(T...vals) {
            // A null array counts as zero selected.
            if(vals==null)
                return 0;
            int ret=0;
            for (T val : vals) {
                if(val.isSelected())
                    ret++;
            }
            return ret;
        }

        public static <T extends Selection> void forEachSelected
                (Callable.CP<T> c,T...vals) {
            for (T val : vals) {
                if(val.isSelected()){
                    c.call(val);
                }
            }
        }

        /**
         * Only elements the action accepts get value, and the others keep their flags; the index
         * passed starts at 0 and rises for every element, matched or not.
         */
        public static <T extends Selection> void setSelected(boolean value,EachElementAction<T> run,T...vals) {
            int i = 0;
            for (T val : vals) {
                if(run.run(val,i++)){
                    val.setSelected(value);
                }
            }
        }

        /**
         * Clears all, then gives each item the result of the action that ArrayUtils builds from
         * models.
         */
        public static <M,U extends ModelProvider<M> & Selection> void setContainsInModelSelected
                (U[] items, M...models) {
            setSelected(false,items);
            setSelected(ArrayUtils.containsInArrayEachElementAction(models),items);
        }

        /**
         * Every element takes the action's result, so rejected elements are cleared rather than
         * left as they were.
         */
        public static <T extends Selection> void setSelected(EachElementAction<T> run,T...vals) {
            int i = 0;
            for (T val : vals) {
                val.setSelected(run.run(val,i++));
            }
        }

        public static<T extends Selection> T getSelected(List<T> list) {
            for (T val : list) {
                if(val.isSelected()){
                    return val;
                }
            }
            return null;
        }

        /**
         * Clears by index, then selects model, which need not be in the list.
         */
        public static <T extends Selection> void setSelected(Selection model, List<T> models) {
            for (int i = 0; i < models.size(); i++) {
                models.get(i).setSelected(false);
            }
            model.setSelected(true);
        }

        public static void invertSelection(Selection selection) {
            selection.setSelected(!selection.isSelected());
        }

        /**
         * An empty array is ignored; a pos outside 0 to length-1 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static void setSelected(int pos, Selection... items) {
            if(items.length>0){
                setSelected(items[pos],items);
            }
        }

        /**
         * Does nothing when the item at pos is not a Selection, so the other items keep their
         * flags.
         */
        public static void setSelectedUnsafe(int pos, Object... items) {
            if(items.length>0 && items[pos] instanceof Selection){
                setSelectedUnsafe(items[pos],items);
            }
        }

        /**
         * Unlike the array version, an empty list makes get throw.
         */
        public static void setSelected(int pos, List<Selection> items) {
            setSelected(items.get(pos),items);
        }

    }

}
