/*
 * Settings screen with two levels: a top list of categories and, for the chosen category, either
 * toggle rows backed by stored boolean options or action rows that open legal pages and
 * account-transfer dialogs. init builds three parallel lists indexed first by mode and then by
 * row: labels, option keys and default values. mMode picks which list is on screen, with 0 being
 * the category list. process rebuilds every list sprite and text each frame through refreshList,
 * so a change to mMode, the selection or a stored option appears on the next frame. Touch, D-pad
 * and back input only move mMode and mSelectedButtonIdx or toggle a setting.
 */
package com.telrilin.engine.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.KeyEvent;

import cm.common.gdx.app.App;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.transfer_account.TransferAccountManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;

public class SettingsView extends GeneralView {

	/**
	 * Mode index of the category list; also the value handleBack returns to.
	 */
	private static int mModeUpLevel = 0; // Always 0
	/**
	 * Current index into buttonTexts. Tapping top-level row i sets it to i + 1, so category order
	 * in the top list must match the order of the per-category lists.
	 */
	private int mMode = mModeUpLevel;
	/**
	 * Online it is 4. Offline, init sets it to 6, past the last list, so no mode ever equals it.
	 */
	private int mModeLegal = 4;
	/**
	 * Online it is 5. Offline it becomes 4, because the legal list is left out and backup moves up
	 * one slot.
	 */
	private int mModeBackup = 5;
	/**
	 * Set by touchDown and cleared by touchUp, so further touchDown calls are ignored until the
	 * finger lifts.
	 */
	boolean waitForUp = false;
	/**
	 * Option keys per mode and row, passed to Options and PlayerApi. Index 0 is an empty list for
	 * the category level.
	 */
	ArrayList<ArrayList<String>> optionButtons = new ArrayList<ArrayList<String>>();
	/**
	 * On-screen labels per mode and row. The size of the current mode's list drives the row loops
	 * in touch, key and drawing code.
	 */
	ArrayList<ArrayList<String>> buttonTexts = new ArrayList<ArrayList<String>>();
	/**
	 * Default value per mode and row, used when an option has not been stored. Each list must have
	 * the same length and order as the matching optionButtons list.
	 */
	ArrayList<ArrayList<Boolean>> buttonValues = new ArrayList<ArrayList<Boolean>>();
	/**
	 * Row highlighted by the D-pad; -1 means none. It is reset whenever the mode changes.
	 */
	private int mSelectedButtonIdx = -1;
	/**
	 * Becomes true after the first refreshList, so keyDown ignores keys until rows have been
	 * drawn.
	 */
	private boolean initComplete = false;

	/**
	 * Notice lines shown one per row by the trademark view. Empty strings produce blank spacer
	 * rows between sections.
	 */
	public static final String[] text = {
	"© 2014 Example Studio Ltd. All Rights Reserved.",
			"Example Studio, the Example Studio logo and",
			"associated logos are trademarks of Example Studio in the U.S. and/or other",
			"countries.",
			"All manufacturers, cars, names, brands and associated imagery",
			"featured in the Drag Racing mobile game are trademarks and/or",
			"copyrighted materials of their respective owners.",
			"",
			"ALFA ROMEO",
			"The ALFA ROMEO logo, the ALFA ROMEO word mark and the ALFA ROMEO model",
			"designation are trademarks of FIAT GROUP AUTOMOBILES SPA and are used under",
			"License.",
			"",
			"BMW",
			"The BMW logo, the BMW word mark and the BMW model designation are trademarks",
			"of BMW AG and are used under License.",
			"",
			"CALLAWAY",
			"The CALLAWAY logo, the CALLAWAY word mark and the CALLAWAY model",
			"designation are trademarks of CALLAWAY Cars, Inc. and are used under License.",
			"",
			"FORD",
			"The FORD logo, the FORD word mark and the FORD model designation are",
			"trademarks of FORD Motor Company and are used under License.",
			"",
			"GUMPERT",
			"The GUMPERT logo, the GUMPERT word mark and the GUMPERT model designation",
			"are trademarks of GUMPERT Sportwagenmanufaktur GmbH and are used under",
			"License.",
			""
			, "AMERICAN HONDA"
			, "For Honda Automobiles: Honda Official Licensed Product. Designed, manufactured"
			, "and distributed by or for Example Studio Ltd. Honda®, the \"H\" logo®, Honda"
			, "vehicles and their trade dress, and all associated vehicle emblems, logos,"
			, "marks and names are trademarks and intellectual property of Honda Motor Co.,"
			, "Ltd., used under license from American Honda Motor Co., Inc. All rights"
			, "reserved."
			, ""
			, "HONDA JAPAN"
			, "For Honda Automobiles: Honda Official Licensed Product. Designed, manufactured"
			, "and distributed by or for Example Studio Ltd. Honda®, the \"H\" logo®, Honda"
			, "vehicles and their trade dress, and all associated vehicle emblems, logos,"
			, "marks and names are trademarks and intellectual property of Honda Motor Co.,"
			, "Ltd., used under license from American Honda Motor Co., Inc. All rights"
			, "reserved."
			, ""
			, "JAGUAR"
			, "The JAGUAR logo, the JAGUAR word mark and the JAGUAR model designation are"
			, "trademarks of JAGUAR LAND ROVER Limited and are used under License."
			, ""
			, "KOENIGSEGG"
			, "The Koenigsegg names, emblems, body designs and logos are trademarks and"
			, "intellectual property of Koenigsegg and are used under license to Example"
			, "Studio Ltd."
			, ""
			, "MAZDA"
			, "The MAZDA logo, the MAZDA word mark and the MAZDA model designation are"
			, "trademarks of MAZDA Motor Corporation and are used under License."
			, ""
			, "NISSAN"
			, "Nissan Motor Co., Ltd. trademarks, designs, copyrights and/or other"
			, "intellectual property rights are used under license."
			, ""
			, "RENAULT"
			, "RENAULT Official License Products. Vehicle models and trademarks protected by"
			, "intellectual property laws. Used with permission of RENAULT."
			, "All rights reserved."
			, ""
			, "SALEEN"
			, "The SALEEN logo, the SALEEN word mark and the SALEEN model designation are"
			, "trademarks of HP Asset Management, LLC and are used under License."
			, ""
			, "CARROLL SHELBY"
			, "Shelby® and GT-500® are isSkydeoInitialized trademarks and/or intellectual property of"
			, "Carroll Shelby Licensing, Inc. and are used by Example Studio Ltd under"
			, "license. The SSC logo, the SSC word mark and the SSC model designation are"
			, "trademarks of SSC North America, LLC and are used under License."
			, ""
			, "TOYOTA"
			, "Trademarks, design patents and copyrights are used with the permission of the"
			, "owner Toyota Motor Corporation."
			, ""
			, "VOLKSWAGEN"
			, "Trademarks, design patents and copyrights are used with the permission of the"
			, "owner Volkswagen AG."
	};
	/**
	 * Main font from the listener, set in init and used for every text on this screen.
	 */
	Typeface electrotomeFont;
	ViewListener listener;
	Text title, hint;
	/**
	 * Panel showing the player's cash and respect points, refreshed every frame.
	 */
	private CashBox mCashPanel;

	@Override
	public void process(EngineInterface ei, long currentTime) {
		// refreshList calls clearTexts first, so the cash panel's values and text are set again
		// after it within the same frame.
		refreshList(ei);
		mCashPanel.setPlayerMoney(listener.getPlayerCash(), listener.getPlayerRespectPoints());
		mCashPanel.resetText(ei);
		mCashPanel.process(ei, currentTime);
	}

	@Override
	public void touchDown(EngineInterface ei, float x, float y) {
		// Repeated touchDown events before a touchUp are dropped.
		if (waitForUp) return;

		if (mCashPanel.isShown()) {
			mCashPanel.touchDown(ei, x, y);
		}

		// Row selection happens on touchUp, not here.
		waitForUp = true;

	}

	@Override
	public void touchUp(EngineInterface ei, float x, float y) {

		if (mCashPanel.isShown()) {
			mCashPanel.touchUp(ei, x, y);
		}

		waitForUp = false;

		// At the category level a tapped row only switches mode. For example, tapping row 3 online
		// gives mode 4 (legal); offline the same row is backup, and it also gives mode 4, which is
		// mModeBackup.
		if (mMode == mModeUpLevel) {
			for (int i = 0; i < buttonTexts.get(0).size(); i++) {
				// Hit test against the row sprite named listitem plus its index, with a margin of
				// 10.
				if (ei.isTouched("listitem" + i, x, y, 10)) {
					SoundManager.playSound(SoundManager.SND_CLICK);
					mMode = i + 1;

					mSelectedButtonIdx = -1;

					return;
				}
			}
		}

		else {
			for (int i = 0; i < buttonTexts.get(mMode).size(); i++) {
				if (ei.isTouched("listitem" + i, x, y, 10)) {
					SoundManager.playSound(SoundManager.SND_CLICK);
					// Legal and backup rows are actions and return before the option lookup below,
					// so their optionButtons entries are never toggled.
					if (mMode == mModeLegal) {
						switch (i) {
							case 0:
								addPrivacyMenu();
								return;
							case 1:
								addTradeMarkMenu();
								return;
							case 2:
								addTermsMenu();
								return;
						}
					}
					if (mMode == mModeBackup) {
						switch (i) {
							case 0:
								storePopup();
								return;
							case 1:
								restorePopup();
								return;
						}
					}

					// Toggle rows: hand PlayerApi the option key and its default. The next
					// refreshList shows the value read back from Options.
					String option = optionButtons.get(mMode).get(i);
					Boolean defaultValue = buttonValues.get(mMode).get(i);
					App.get(PlayerApi.class).invertSetting(option, defaultValue);
					return;
				}
			}
		}
	}

	private void addTermsMenu() {
		listener.setNewView(new TermsOfServiceView(), false);
	}

	private void storePopup() {
		// Confirmation dialog with a single OK button; backing out relies on whatever closes the
		// dialog otherwise.
		final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT),
				RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT_SAVE), 1);

		OnClickListener ok = new OnClickListener() {

			@Override
			public void click() {
				// The result arrives through the callback, which opens a second dialog showing
				// either the PIN formatted into the success text or the error string.
				App.get(TransferAccountManager.class).storeAccount(new TransferAccountManager.OnStoreAccount() {

					@Override
					public void onStore(boolean isSucced, String pin, String error) {
						String text = isSucced ? String.format(RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT_GET_PIN), pin) : error;
						RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT), text);
						dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), RacingDialog.closeDialogClick, true));
						Engine.instance.showDialog(dialog);
					}
				});
				// Closes the confirmation dialog right after the store request is started.
				Engine.instance.closeDialog();
			}
		};

		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_OK), ok, true));
		Engine.instance.showDialog(dialog);

	}

	private void restorePopup() {
		// Confirm-or-cancel dialog that comes before the restore flow.
		final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT),
				RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT_POPUP_CONFIRM), 1);

		OnClickListener confirm = new OnClickListener() {
			@Override
			public void click() {
				// Posted through the listener's view handler, and the context is cast to MainMenu,
				// so this view must run under a MainMenu context.
				listener.getViewHandler().post(new Runnable() {

					@Override
					public void run() {
						// dialog id handled by MainMenu
						((MainMenu) listener.getContext()).showDialog(Dialogs.DIALOG_RESTORE_ACCOUNT);
					}
				});
				Engine.instance.closeDialog();
			}
		};

		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CONFIRM), confirm, true));
		dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_CANCEL), RacingDialog.closeDialogClick, true));
		Engine.instance.showDialog(dialog);
	}

	private void addTradeMarkMenu() {
		// Opens a one-tab MenuView built on the fly, listing every line of the notice text.
		listener.setNewView(new MenuView() {
			@Override
			public void init(EngineInterface ei, ViewListener vl) throws Exception {
				super.init(ei, vl);

				addTab(ei, "NOTICE");

				new Text("", 0, 0).setOwnPaint(24, -1, Paint.Align.LEFT, SettingsView.this.electrotomeFont);
				int ss = 0;
				while (ss < SettingsView.text.length) {
					Text _valueText = new Text(SettingsView.text[ss], 0, ++ss * 30);
					_valueText.setOwnPaint(24, -1, Paint.Align.LEFT, SettingsView.this.electrotomeFont);
					addTabContent(ei, 0, _valueText);
				}

				setCurrentTab(ei, 0);
			}
		}, false);
	}

	private void addPrivacyMenu() {
		listener.setNewView(new PrivacyView(), false);
	}

	/**
	 * Builds the three parallel lists, adjusts the legal and backup mode indexes for offline mode,
	 * then loads textures and creates the cash panel. The smoke, acceleration and vibration rows
	 * are added under the same conditions in all three lists so their indexes stay aligned.
	 */
	@Override
	public void init(EngineInterface ei, ViewListener vl) throws Exception {

		// default values of the preference buttons on the screen

		buttonValues = new ArrayList<ArrayList<Boolean>>();
		ArrayList<Boolean> opts = new ArrayList<Boolean>();
		buttonValues.add(opts);

		opts = new ArrayList<Boolean>();

		opts.add(true);// indicator
		opts.add(false);// aa
		if (MainMenu.isSmokeAvailible()) opts.add(true);// smoke
		if (MainMenu.ACCELERATION_AVAILIBLE) opts.add(MainMenu.ACCELERATION_DEFAULT_ON);// acceleration
		buttonValues.add(opts);

		opts = new ArrayList<Boolean>();
		opts.add(true);// sound
		opts.add(true);// music
		if (MainMenu.isVibroAvailible()) opts.add(true);// vibra
		opts.add(false);// old sounds
		buttonValues.add(opts);

		opts = new ArrayList<Boolean>();
		opts.add(true);// multitouch
		opts.add(false);// down shift
		opts.add(false);// metric power
		opts.add(false);// metric weight
		buttonValues.add(opts);

		// Online only: default values for the legal list, so buttonValues keeps the same mode
		// indexes as buttonTexts.
		if (!App.get(PlatformConfigurator.class).isOfflineMode()) {
			opts = new ArrayList<Boolean>();
			opts.add(false); // privacy policy
			opts.add(false);
			opts.add(false);
			buttonValues.add(opts);
		}

		// Defaults for the backup list, which is always last.
		opts = new ArrayList<Boolean>();
		opts.add(false);
		opts.add(false);
		buttonValues.add(opts);

		// Offline mode has no legal menu, backup takes its place
		if (App.get(PlatformConfigurator.class).isOfflineMode()) {
			// For example, offline the lists are categories, visual, audio, controls and backup,
			// so backup is at index 4, which is 6 minus 2.
			mModeLegal = 6; // offline hack
			mModeBackup = mModeLegal - 2;
		}

		// Initialize option buttons
		optionButtons = new ArrayList<ArrayList<String>>();

		ArrayList<String> ops = new ArrayList<String>();
		optionButtons.add(ops);

		ops = new ArrayList<String>();

		ops.add("indicator");
		ops.add("antialias");
		if (MainMenu.isSmokeAvailible()) ops.add("smoke");
		if (MainMenu.ACCELERATION_AVAILIBLE) ops.add("hardwarecanvas");
		optionButtons.add(ops);

		ops = new ArrayList<String>();
		ops.add("sound");
		ops.add("music");
		if (MainMenu.isVibroAvailible()) ops.add("vibration");
		ops.add("oldsounds");
		optionButtons.add(ops);

		ops = new ArrayList<String>();
		ops.add("multitouch");
		ops.add("nodownshift");
		ops.add("metricUnits");
		ops.add("metricWeight");
		optionButtons.add(ops);

		// optionButtons always holds six lists. Offline, index 4 holds the legal keys while mode 4
		// is backup, but backup rows return in touchUp before optionButtons is read.
		ops = new ArrayList<String>();
		ops.add("privacy");
		ops.add("trademark");
		optionButtons.add(ops);

		ops = new ArrayList<String>();
		ops.add("store");
		ops.add("restore");
		optionButtons.add(ops);

		// Initialize the settings menu
		buttonTexts = new ArrayList<ArrayList<String>>();

		ArrayList<String> texts = new ArrayList<String>();

		// Category labels. Each one's position becomes the mode index it opens, minus one.
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_VISUAL));
		if (MainMenu.isVibroAvailible()) texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_AUDIO));
		else texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_AUDIO_ONLY));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_CONTROLS));
		if (!App.get(PlatformConfigurator.class).isOfflineMode()) {
			texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_LEGAL));
		}
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_BACKUP));
		buttonTexts.add(texts);

		texts = new ArrayList<String>();
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_SHIFTS));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_SMOOTH));
		if (MainMenu.isSmokeAvailible()) texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_SMOKE));
		if (MainMenu.ACCELERATION_AVAILIBLE) texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_HARDWARE_ACCEL));
		buttonTexts.add(texts);

		texts = new ArrayList<String>();
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_SOUND));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_MUSIC));
		if (MainMenu.isVibroAvailible()) texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_VIBRATION));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SOUNDS_VER));
		buttonTexts.add(texts);

		texts = new ArrayList<String>();
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_MULTITOUCH));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_DOWNSHIFT));
		texts.add(RacingSurfaceView.getString(R.string.TXT_METRIC_POWER));
		texts.add(RacingSurfaceView.getString(R.string.TXT_METRIC_SPEED_AND_WEIGHT));
		buttonTexts.add(texts);

		if (!App.get(PlatformConfigurator.class).isOfflineMode()) {
			texts = new ArrayList<String>();
			texts.add(RacingSurfaceView.getString(R.string.TXT_PRIVACY_POLICY));
			texts.add(RacingSurfaceView.getString(R.string.TXT_TRADEMARK_NOTICE));
			buttonTexts.add(texts);
		}

		texts = new ArrayList<String>();
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_STORE));
		texts.add(RacingSurfaceView.getString(R.string.TXT_SETTINGS_RESTORE));
		buttonTexts.add(texts);

		this.listener = vl;
		electrotomeFont = vl.getMainFont();
		ei.setLoadingImage("graphics/loading.jpg");
		ei.setBackgroundColor(Color.GRAY);
		ei.addTexture("menu_bg", "graphics/menu_bg.jpg", Config.RGB_565);
		ei.addTexture("settings_graphic", "graphics/menu/settings_graphic.jpg", Config.RGB_565);
		// Layers: background 2, side graphic 3, list rows 8 and divider 9.
		ei.addSprite("menu_bg", "menu_bg", 0, 0).setLayer(2);
		ei.addSprite("settings_graphic", "settings_graphic", 541, 126).setLayer(3);

		ei.addTexture("divider", "graphics/divider.png", Config.RGB_565);
		ei.addSprite("divider", "divider", 510, 126).setLayer(9);

		ei.addTexture("listitem", "graphics/menu/listitem.png");
		ei.addTexture("listitemHL", "graphics/menu/listitem_hl.png");
		ei.addTexture("listitem_sel", "graphics/menu/listitem_sel.png");

		mCashPanel = new CashBox(ei, listener, 735, 735, 15, 15);
		mCashPanel.show();

	}

	/**
	 * Rebuilds the title, the optional backup hint and one sprite plus label per row for the
	 * current mode. It runs every frame from process.
	 */
	private void refreshList(EngineInterface ei) {
		// Removes rows 0 to 4. Five is the length of the longest list, the online category list.
		for (int i = 0; i < 5; i++) {
			ei.removeSprite("listitem" + i);
		}
		ei.clearTexts();
		int y = 115;

		String title = RacingSurfaceView.getString(R.string.TXT_SETTINGS_LABEL);
		Text _valueText = new Text(title, 50, y);
		_valueText.setOwnPaint(36, -1, Align.LEFT, electrotomeFont);

		// Backup mode swaps the title text and adds the hint, wrapped to a width of 730 and drawn
		// one line every 30 pixels from y 435.
		if (mMode == mModeBackup) {
			_valueText.setText(RacingSurfaceView.getString(R.string.TXT_TRANSFER_PROGRESS));

			String hint = RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT_HINT);
			// This Text only supplies the paint used to measure the wrap; the lines that are added
			// are created in the loop.
			Text text = new Text(hint, 50, 440);
			text.setOwnPaint(22, -1, Align.LEFT, electrotomeFont);
			ArrayList<String> _list = ((Engine) ei).splitString(hint, text.getOwnPaintWhite(), 730, 0, ' ');

			for (int cnt = 0; cnt < _list.size(); ++cnt) {
				text = new Text(_list.get(cnt), 30, cnt * 30 + 435);
				text.setOwnPaint(22, -1, Align.LEFT, electrotomeFont);
				ei.addText(text);
			}
		}

		ei.addText(_valueText);

		// Category, legal and backup rows have no on/off state, so each uses the highlighted
		// texture unless it is selected.
		if (mMode == mModeUpLevel || mMode == mModeLegal || mMode == mModeBackup) {
			for (int i = 0; i < buttonTexts.get(mMode).size(); i++) {
				// Row sprite top. The label baseline is 32 below it, so row 2 puts the sprite at
				// 200 and its text at 232.
				y = 150 + i * 50;

				if (mSelectedButtonIdx == i) {
					ei.addSprite("listitem" + i, "listitem_sel", 45, y).setLayer(8);
				} else {
					ei.addSprite("listitem" + i, "listitemHL", 45, y).setLayer(8);
				}

				y += 32;
				_valueText = new Text(buttonTexts.get(mMode).get(i), 55, y);
				_valueText.setOwnPaint(30, -1, Align.LEFT, electrotomeFont);
				ei.addText(_valueText);
			}
		}

		else {
			for (int i = 0; i < buttonTexts.get(mMode).size(); i++) {
				y = 150 + i * 50;
				String option = optionButtons.get(mMode).get(i);
				Boolean defaultValue = buttonValues.get(mMode).get(i);
				// The stored value, or the list default if the option was never stored, picks the
				// texture, the label colour and the ON/OFF text.
				boolean isTrue = App.get(Options.class).getBooleanOption(option, defaultValue);

				if (mSelectedButtonIdx == i) {
					ei.addSprite("listitem" + i, "listitem_sel", 45, y).setLayer(8);
				} else {
					// A selected row shows the selected texture whether the option is on or off.
					ei.addSprite("listitem" + i, isTrue ? "listitemHL" : "listitem", 45, y).setLayer(8);
				}

				y += 32;
				_valueText = new Text(buttonTexts.get(mMode).get(i), 55, y);
				if (!isTrue) _valueText.setOwnPaint(30, Color.GRAY, Align.LEFT, electrotomeFont);
				else _valueText.setOwnPaint(30, -1, Align.LEFT, electrotomeFont);
				ei.addText(_valueText);

				String s = RacingSurfaceView.getString(isTrue ? R.string.TXT_ON : R.string.TXT_OFF);
				// Right-aligned at x 445 so the ON/OFF text sits at the right edge of the row.
				Text text = new Text(s, 445, y);
				if (!isTrue) text.setOwnPaint(30, Color.GRAY, Align.RIGHT, electrotomeFont);
				else text.setOwnPaint(30, -1, Align.RIGHT, electrotomeFont);
				ei.addText(text);
			}
		}

		initComplete = true;
	}

	@Override
	public void unloadView(EngineInterface ei) {
	}

	/**
	 * Returns true when it moves back to the category list; at the top level it returns false and
	 * leaves back handling to the caller.
	 */
	@Override
	public boolean handleBack(EngineInterface ei) {
		if (mMode > mModeUpLevel) {
			mMode = mModeUpLevel;
			mSelectedButtonIdx = -1;
			return true;
		} else return false;
	}

	@Override
	public void keyUp(EngineInterface ei, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			// simulate a tap on the selected list item
			if (mSelectedButtonIdx >= 0) {
				// Fakes a tap 5 pixels inside the selected row's sprite, so the same touchUp logic
				// runs as for a real touch.
				touchUp(ei, ei.getSprite("listitem" + mSelectedButtonIdx).getX() + 5, ei.getSprite("listitem" + mSelectedButtonIdx).getY() + 5);
			}
		}
	}

	@Override
	public void keyDown(EngineInterface ei, int keyCode) {
		// Before the first draw, row sprites and counts are not ready.
		if (!initComplete) return;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				mSelectedButtonIdx--;
				// Wraps to the last row. The row count is taken from buttonTexts for the current
				// mode.
				if (mSelectedButtonIdx < 0) mSelectedButtonIdx = buttonTexts.get(mMode).size() - 1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				mSelectedButtonIdx++;
				// Wraps to the first row. For example, with 4 rows, pressing down at row 3 selects
				// row 0.
				if (mSelectedButtonIdx > buttonTexts.get(mMode).size() - 1) mSelectedButtonIdx = 0;
				break;
		}
	}
}
