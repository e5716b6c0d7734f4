/*
 * Click is a ClickListener whose clicked() ignores the event and calls the abstract click(), plus
 * static helpers that build such listeners or attach them to actors. Most helpers capture their
 * arguments in an anonymous Click, so the action runs when the click happens, not at setup. Some
 * attach one listener instance to many actors, while others create one per actor. The helpers
 * cover screen and popup navigation, platform text input, selection groups, visibility, refresh
 * and mouse-wheel scrolling.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import cm.common.gdx.api.input.TextInputAdapter;
import cm.common.gdx.api.screen.Popup;
import cm.common.gdx.api.screen.ScreenApi;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.TextProvider;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.Callable.CP;
import cm.common.util.Callable.CR;
import cm.common.util.Refresh;
import cm.common.util.ScrollSelection;
import cm.common.util.SelectNext;
import cm.common.util.SelectPrev;
import cm.common.util.Selection;
import cm.common.util.lang.LangHelper;
import cm.common.util.link.Link;
import cm.common.util.link.LinkModel;
import cm.common.util.link.ModelProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.ItemsList;

import java.util.List;

public abstract class Click extends ClickListener {
	/**
	 * Shared instance; every backScreenClick() call returns this same object.
	 */
	private static final Click backScreenClick = gotoPrevScreen();

	/**
	 * Calls click() directly with no InputEvent, so plain ClickListener instances on the actor,
	 * such as the one from getSelectedClick, are skipped.
	 */
	public static void invokeClicks(Actor actor) {
		for (EventListener l : actor.getListeners()) if (l instanceof Click) ((Click) l).click();
	}

	/**
	 * Touching the list gives it scroll focus so that later wheel events reach it. Each wheel step
	 * then scrolls by 300, so an amount of 2 passes 600 to scrollY.
	 */
	public static void setupWheelScroll(final ItemsList list) {
		list.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				list.getStage().setScrollFocus(list);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public boolean scrolled(InputEvent event, float x, float y, int amount) {
				list.scrollY(amount * 300);
				return super.scrolled(event, x, y, amount);
			}
		});
	}

	public static <A extends Actor & ScrollSelection> void setupWheelScroll(A... actors) {
		for (A actor : actors) {
			setupWheelScroll(actor);
		}
	}

	/**
	 * Only the sign of the amount matters: -3 calls next() once, 1 calls prev() once, and 0 does
	 * nothing.
	 */
	public static <A extends Actor & ScrollSelection> void setupWheelScroll(final A actor) {
		actor.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				actor.getStage().setScrollFocus(actor);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public boolean scrolled(InputEvent event, float x, float y, int amount) {
				if (amount < 0) actor.next();
				if (amount > 0) actor.prev();
				return super.scrolled(event, x, y, amount);
			}
		});
	}

	/**
	 * Builds a fresh instance on each call, unlike backScreenClick().
	 */
	public static Click gotoPrevScreen() {
		return new Click() {
			@Override
			public void click() {
				App.get(ScreenApi.class).back();
			}
		};
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		click();
	}

	public abstract void click();

	/**
	 * The model is read from the actor when the click happens, so later model changes are seen.
	 */
	public static <V, T extends Actor & ModelProvider<V>> void setCallableClick(final CP<V> callable, T... actors) {
		for (final T actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					callable.call(actor.getModel());
				}
			});
		}
	}

	/**
	 * Passes the clicked actor itself; V and T are not used.
	 */
	public static <V, T extends Actor & ModelProvider<V>> void setClick(final CP<Actor> callable, List<? extends Actor> actors) {
		for (final Actor actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					callable.call(actor);
				}
			});
		}
	}

	public static <V, T extends Actor & ModelProvider<V>> void setClick(final CP<T> callable, T... actors) {
		for (final T actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					callable.call(actor);
				}
			});
		}
	}

	/**
	 * Clicking opens the platform text-input dialog with capture as its title and value as its
	 * initial text. The entered text goes to callable once the dialog reports input.
	 */
	public static Click setTextInputClick(String capture, String value, final CP<String> callable) {
		return setTextInputClick(capture, value, new TextInputAdapter() {
			@Override
			public void input(String text) {
				callable.call(text);
			}
		});
	}

	public static Click setTextInputClick(String capture, final CR<String> valueCallable, final CP<String> callable) {
		return setTextInputClick(capture, valueCallable, new TextInputAdapter() {
			@Override
			public void input(String text) {
				callable.call(text);
			}
		});
	}

	/**
	 * Both callbacks get the same text, callable first.
	 */
	public static Click setTextInputClick(String capture, final CR<String> valueCallable, final CP<String> callable, final CP<String> callable2) {
		return setTextInputClick(capture, valueCallable, new TextInputAdapter() {
			@Override
			public void input(String text) {
				callable.call(text);
				callable2.call(text);
			}
		});
	}

	/**
	 * The dialog starts with the actor's current text and writes the result back through its
	 * TextSetter.
	 */
	public static <M extends Actor & TextSetter & TextProvider> void addInputListener(M actor, String capture) {
		actor.addListener(Click.setTextInputClick(capture, TextProvider.Methods.getCallable(actor), TextSetter.Methods.getCallable(actor)));
	}

	/**
	 * cp is notified after the actor's text has been set.
	 */
	public static <M extends Actor & TextSetter & TextProvider> void addInputListener(M actor, String capture, CP<String> cp) {
		actor.addListener(Click.setTextInputClick(capture, TextProvider.Methods.getCallable(actor), TextSetter.Methods.getCallable(actor), cp));
	}

	public static Click setTextInputClick(final String capture, final String value, final TextInputAdapter input) {
		return new Click() {
			@Override
			public void click() {
				// The hint argument is null.
				Gdx.input.getTextInput(input, capture, value, null);
			}
		};
	}

	public static Click setTextInputClick(final String capture, final CR<String> valueCallable, final TextInputAdapter input) {
		return new Click() {
			@Override
			public void click() {
				Gdx.input.getTextInput(input, capture, valueCallable.call(), null);
			}
		};
	}

	public static <T extends Actor> void setItemsClickCallable(final CP<T> callable, T... actors) {
		for (final Actor actor : actors) actor.addListener(new Click() {
			@SuppressWarnings("unchecked")
			@Override
			public void click() {
				callable.call((T) actor);
			}
		});
	}

	public static <T extends Actor> void setItemsLinkClick(final Link<T> link, T... actors) {
		for (final Actor actor : actors) actor.addListener(new Click() {
			@SuppressWarnings("unchecked")
			@Override
			public void click() {
				link.link((T) actor);
			}
		});
	}

	/**
	 * The model is fixed at setup; the clicked actor is not passed.
	 */
	public static <T> void setItemsLinkClick(final Link<T> link, Actor actor, final T model) {
		actor.addListener(new Click() {
			@Override
			public void click() {
				link.link(model);
			}
		});
	}

	/**
	 * Hands delegate.click() to App.run instead of running it inside the input handler.
	 */
	public static Click gdxClick(final Click delegate) {
		return new Click() {
			@Override
			public void click() {
				App.run(new Runnable() {
					@Override
					public void run() {
						delegate.click();
					}
				});
			}
		};
	}

	/**
	 * One listener instance is shared by all the actors.
	 */
	public static void hidePopupClick(Popup popup, Actor... actors) {
		ClickListener click = hidePopupClick(popup);
		for (Actor d : actors) {
			d.addListener(click);
		}
	}

	public static Click hidePopupClick(final Popup popup) {
		return new Click() {
			@Override
			public void click() {
				popup.hide();
			}
		};
	}

	/**
	 * Each element is cast to Actor through T's erasure, so a non-Actor element throws
	 * ClassCastException here at setup.
	 */
	public static <T extends Actor> void setItemsClickCallable(final CP<T> callable, List<?> dls) {
		for (int i = 0, s = dls.size(); i < s; i++) {
			@SuppressWarnings("unchecked")
			final T fi = (T) dls.get(i);
			fi.addListener(new Click() {
				@Override
				public void click() {
					callable.call(fi);
				}
			});
		}
	}

	/**
	 * Reads visibility at click time, so each click flips it.
	 */
	public static Click inverseVisible(final Actor actor) {
		return new Click() {
			@Override
			public void click() {
				actor.setVisible(!actor.isVisible());
			}
		};
	}

	public static Click setVisible(final Actor actor, final boolean visible) {
		return new Click() {
			@Override
			public void click() {
				actor.setVisible(visible);;
			}
		};
	}

	/**
	 * The same listener object is added to every actor.
	 */
	public static void addListener(ClickListener listener, Actor... actors) {
		for (Actor actor : actors) {
			actor.addListener(listener);
		}
	}

	public static void addListener(ClickListener listener, List<? extends Actor> actors) {
		for (Actor actor : actors) {
			actor.addListener(listener);
		}
	}

	public static Click setVisible(final boolean b, final Actor... target) {
		return new Click() {
			@Override
			public void click() {
				for (Actor actor : target) {
					actor.setVisible(b);
				}
			}
		};
	}

	public static Click refreshClick(final Refresh refresh) {
		return new Click() {
			@Override
			public void click() {
				refresh.refresh();
			}
		};
	}

	public static Click refreshClick(final Refresh... refreshes) {
		return new Click() {
			@Override
			public void click() {
				Refresh.Methods.refresh(refreshes);
			}
		};
	}

	public static Click gotoPrev(final SelectPrev scroll) {
		return new Click() {
			@Override
			public void click() {
				scroll.prev();
			}
		};
	}

	public static Click gotoNext(final SelectNext scroll) {
		return new Click() {
			@Override
			public void click() {
				scroll.next();
			}
		};
	}

	/**
	 * Moves by whole pages of the list's scroll pane rather than by item.
	 */
	public static Click gotoPrevPage(final ItemsList<?> scroll) {
		return new Click() {
			@Override
			public void click() {
				scroll.getScrollPane().moveToPreviousPage();
			}
		};
	}

	public static Click gotoNextPage(final ItemsList<?> scroll) {
		return new Click() {
			@Override
			public void click() {
				scroll.getScrollPane().moveToNextPage();
			}
		};
	}

	/**
	 * Each actor's click selects it among all the actors and passes its model to callable. The
	 * initial selection is then applied from model without calling callable.
	 */
	public static <M, T extends Actor & Selection & LinkModel<M>> void setSelectedClick(M model, CP<M> callable, T... actors) {
		for (T actor : actors) {
			actor.addListener(setSelectedModelClick(actor, callable, actors));
		}
		Selection.Methods.setSelected(model, actors);
	}

	public static <M, T extends Actor & Selection & LinkModel<M>> void setSelectedClick(M model, T... actors) {
		setSelectedClick(actors);
		Selection.Methods.setSelected(model, actors);
	}

	/**
	 * Each listener holds the whole array, so clicking one actor selects it among all of them.
	 */
	public static <T extends Actor & Selection> void setSelectedClick(T... actors) {
		for (final T actor : actors) {
			actor.addListener(setSelectedClick(actor, actors));
		}
	}

	/**
	 * The listener keeps a reference to the list, so items added or removed later are seen at
	 * click time.
	 */
	public static <T extends Actor & Selection> void setSelectedClick(List<T> actors) {
		for (int i = 0, s = actors.size(); i < s; i++) {
			final T actor = actors.get(i);
			actor.addListener(setSelectedClick(actor, actors));
		}
	}

	public static <T extends Actor & Selection> void setInverseSelectionClick(T... actors) {
		for (T actor : actors) {
			setInverseSelectionClick(actor);
		}
	}

	/**
	 * Toggles only the clicked actor; the others are not touched.
	 */
	public static <T extends Actor & Selection> void setInverseSelectionClick(final T actor) {
		actor.addListener(new Click() {
			@Override
			public void click() {
				Selection.Methods.invertSelection(actor);
			}
		});;
	}

	/**
	 * The click on actor toggles a different object, selection.
	 */
	public static void setInverseSelectionClick(Actor actor, final Selection selection) {
		actor.addListener(new Click() {
			@Override
			public void click() {
				Selection.Methods.invertSelection(selection);
			}
		});;
	}

	/**
	 * One listener serves every actor, because the clicked item is found from the event at click
	 * time.
	 */
	public static <T extends Actor & Selection> void setSelectedClick(CP<T> callable, T... actors) {
		ClickListener selectedClick = getSelectedClick(callable, actors);
		for (T actor : actors) {
			actor.addListener(selectedClick);
		}
	}

	public static Click setSelectedClick(final Selection selected, final Selection... allItems) {
		return new Click() {
			@Override
			public void click() {
				Selection.Methods.setSelected(selected, allItems);
			}
		};
	}

	public static Click setSelectedClick(final Selection selected, final List<? extends Selection> allItems) {
		return new Click() {
			@Override
			public void click() {
				Selection.Methods.setSelected(selected, allItems);
			}
		};
	}

	/**
	 * Returns a plain ClickListener that needs a real event: the listener actor is cast to T,
	 * selected among allItems, and then passed to callable.
	 */
	public static <T extends Selection> ClickListener getSelectedClick(final CP<T> callable, final T... allItems) {
		return new ClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void clicked(InputEvent event, float x, float y) {
				T selected = (T) event.getListenerActor();
				Selection.Methods.setSelected(selected, allItems);
				callable.call(selected);
			}
		};
	}

	public static <M, T extends Actor & Selection & LinkModel<M>> void setSelectedModelClick(CP<M> callable, T... actors) {
		for (T actor : actors) {
			actor.addListener(setSelectedModelClick(actor, callable, actors));
		}
	}

	/**
	 * Selection is updated before callable receives the selected item's model.
	 */
	public static <M, T extends Selection & LinkModel<M>> Click setSelectedModelClick(final T selected, final CP<M> callable, final T... allItems) {
		return new Click() {
			@Override
			public void click() {
				Selection.Methods.setSelected(selected, allItems);
				callable.call(selected.getModel());
			}
		};
	}

	public static Click runnableClick(final Runnable runnable) {
		return new Click() {
			@Override
			public void click() {
				runnable.run();
			}
		};
	}

	/**
	 * The same popup instance is shown on every click.
	 */
	public static void showPopupClick(final Popup popup, Actor... actors) {
		for (Actor actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					App.get(ScreenApi.class).showPopup(popup);
				}
			});
		}
	}

	/**
	 * Creates a new popup on each click; if newInstance returns null, nothing is shown.
	 */
	public static void showPopupClick(final Class<? extends Popup> popup, Actor... actors) {
		for (Actor actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					Popup newInstance = LangHelper.newInstance(popup);
					if (newInstance != null) {
						App.get(ScreenApi.class).showPopup(newInstance);
					}
				}
			});
		}
	}

	public static Click backScreenClick() {
		return backScreenClick;
	}

	public static void addToFrontClick(final Actor[] actors) {
		for (final Actor actor : actors) {
			actor.addListener(new Click() {
				@Override
				public void click() {
					UiHelper.addToFront(actor);
				}
			});
		}
	}

	public static Click setTouchable(final Touchable touchable, final Actor actor) {
		return new Click() {
			@Override
			public void click() {
				actor.setTouchable(touchable);
			}
		};
	}
}
