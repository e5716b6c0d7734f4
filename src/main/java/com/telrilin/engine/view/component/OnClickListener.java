/*
 * Single-method click callback, plus static helpers that build listeners capturing their arguments
 * and attach them to IActor components. Most helpers either return a new listener or call
 * addListener on each given actor.
 */
package com.telrilin.engine.view.component;

import cm.common.util.Callable;
import cm.common.util.Refresh;
import cm.common.util.SelectNext;
import cm.common.util.SelectPrev;
import cm.common.util.Selection;
import cm.common.util.link.LinkModel;
import cm.common.util.link.ModelProvider;
import cm.graphics.Engine;

import com.badlogic.gdx.scenes.scene2d.ui.ItemsList;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.List;

public interface OnClickListener {
    void click();

    public static class Methods {
        /**
         * One shared instance is returned by every closeDialog() call. It reads Engine.instance at
         * click time, not at creation.
         */
        private static final OnClickListener closeDialog = new OnClickListener() {
            public void click() {
                Engine.instance.closeDialog();
            }
        };

        /**
         * Gives each item a listener that passes that item and the whole group to
         * Selection.Methods.setSelected.
         */
        public static <T extends IActor & Selection> void setSelectedClick(T... items) {
            for (T model : items) {
                model.addListener(setSelectedClick(model, items));
            }
        }

        /**
         * Same wiring, but through addTouchDownClick instead of addListener.
         */
        public static <T extends IActor & Selection> void setTouchDownSelectedClick(T... items) {
            for (T model : items) {
                model.addTouchDownClick(setSelectedClick(model, items));
            }
        }

        public static OnClickListener setSelectedClick(final Selection model, final Selection... items) {
            return new OnClickListener() {
                public void click() {
                    Selection.Methods.setSelected(model, items);
                }
            };
        }

        public static OnClickListener setSelectedClick(final Selection model, final List<? extends Selection> list) {
            return new OnClickListener() {
                public void click() {
                    Selection.Methods.setSelected(model, list);
                }
            };
        }

        /**
         * Updates the selection first, then calls the callable with the clicked model.
         */
        public static <T extends Selection> OnClickListener setSelectedClick(final T model, final Callable.CP<T> callable,
                                                                             final T... items) {
            return new OnClickListener() {
                public void click() {
                    Selection.Methods.setSelected(model, items);
                    callable.call(model);
                }
            };
        }

        public static <T extends IActor & Selection> void setInverseSelectionClick(final T model) {
            model.addListener(new OnClickListener() {
                public void click() {
                    Selection.Methods.invertSelection(model);
                }
            });
        }

        /**
         * The callable receives each component's getModel() result, cast unchecked to V through
         * the raw ModelProvider.
         */
        public static <V, T extends IActor & ModelProvider<V>> void setCallableClick(final Callable.CP<V> callable,
                                                                                     T... component) {
            for (final T model : component) {
                model.addListener(new OnClickListener() {
                    public void click() {
                        callable.call((V) ((ModelProvider) model).getModel());
                    }
                });
            }
        }

        public static OnClickListener closeDialog() {
            return closeDialog;
        }

        /**
         * Runs the listeners in array order. The varargs array is captured by reference, so later
         * changes to a passed array affect the clicks, and an empty array does nothing.
         */
        public static OnClickListener combo(final OnClickListener... items) {
            return new OnClickListener() {
                public void click() {
                    for (OnClickListener l : items) {
                        l.click();
                    }
                }
            };
        }

        /**
         * Each element is cast to IActor while wiring, so an element of another type throws
         * ClassCastException here rather than on click.
         */
        public static <T extends IActor> void setItemsClickCallable(final Callable.CP<T> callable, List<?> list) {
            for (int j = 0, size = list.size(); j < size; j++) {
                final T listener = (T) ((IActor) list.get(j));
                listener.addListener(new OnClickListener() {
                    public void click() {
                        callable.call(listener);
                    }
                });
            }
        }

        public static OnClickListener inverseVisible(final IActor component) {
            return new OnClickListener() {
                public void click() {
                    component.setVisible(!component.isVisible());
                }
            };
        }

        public static OnClickListener setVisible(final IActor component, final boolean visibible) {
            return new OnClickListener() {
                public void click() {
                    component.setVisible(visibible);
                }
            };
        }

        public static void addListener(OnClickListener l, IActor... menuItems) {
            for (IActor menuItem : menuItems) {
                menuItem.addListener(l);
            }
        }

        public static void addListener(OnClickListener l, List<? extends IActor> menuItems) {
            for (IActor menuItem : menuItems) {
                menuItem.addListener(l);
            }
        }

        /**
         * Applies the same visibility value to every captured component.
         */
        public static OnClickListener setVisible(final boolean visibible, final IActor... components) {
            return new OnClickListener() {
                public void click() {
                    for (IActor component : components) {
                        component.setVisible(visibible);
                    }
                }
            };
        }

        public static OnClickListener refreshClick(final Refresh r) {
            return new OnClickListener() {
                public void click() {
                    r.refresh();
                }
            };
        }

        public static OnClickListener refreshClick(final Refresh... rs) {
            return new OnClickListener() {
                public void click() {
                    Refresh.Methods.refresh(rs);
                }
            };
        }

        public static OnClickListener gotoPrev(final SelectPrev scroll) {
            return new OnClickListener() {
                public void click() {
                    scroll.prev();
                }
            };
        }

        public static OnClickListener gotoNext(final SelectNext scroll) {
            return new OnClickListener() {
                public void click() {
                    scroll.next();
                }
            };
        }

        /**
         * Delegates to the list's scroll pane, paging one page backward.
         */
        public static OnClickListener gotoPrevPage(final ItemsList<?> scroll) {
            return new OnClickListener() {
                public void click() {
                    scroll.getScrollPane().moveToPreviousPage();
                }
            };
        }

        public static OnClickListener gotoNextPage(final ItemsList<?> scroll) {
            return new OnClickListener() {
                public void click() {
                    scroll.getScrollPane().moveToNextPage();
                }
            };
        }

        /**
         * Wires a selection-and-callback listener on every item, then applies the initial
         * selection for the given model right away.
         */
        public static <M, T extends IActor & Selection & LinkModel<M>> void setSelectedClick(M model, Callable.CP<M> callable,
                                                                                             T... items) {
            for (T t : items) {
                t.addListener(setSelectedModelClick(t, callable, items));
            }
            Selection.Methods.setSelected(model, items);
        }

        public static <M, T extends IActor & Selection & LinkModel<M>> void setSelectedModelClick(Callable.CP<M> callable,
                                                                                                  T... items) {
            for (T model : items) {
                model.addListener(setSelectedModelClick(model, callable, items));
            }
        }

        /**
         * Selects first, then passes the model's getModel() result to the callable, cast unchecked
         * to M.
         */
        public static <M, T extends Selection & LinkModel<M>> OnClickListener setSelectedModelClick(final T model,
                                                                                                    final Callable.CP<M> callable, final T... items) {
            return new OnClickListener() {
                public void click() {
                    Selection.Methods.setSelected(model, items);
                    callable.call((M) ((ModelProvider) model).getModel());
                }
            };
        }

        /**
         * Reads RacingSurfaceView.instance when clicked, so the view only needs to exist by then.
         */
        public static OnClickListener openURL(final String url) {
            return new OnClickListener() {
                public void click() {
                    RacingSurfaceView.instance.openURL(url);
                }
            };
        }
    }
}
