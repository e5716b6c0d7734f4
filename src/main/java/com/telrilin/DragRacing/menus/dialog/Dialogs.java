package com.telrilin.DragRacing.menus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cm.common.gdx.app.App;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.api.transfer_account.TransferAccountManager;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.view.FriendsLoader;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.PasswordLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.TuningView;

import java.util.Locale;

/**
 * The native input dialogs MainMenu shows by id: the player's name, a friend's name, a tuning
 * value, a car's name and the PIN of a transferred account.
 */
public class Dialogs {
    public static final int DIALOG_USER_NAME = 100;
    public static final int DIALOG_ADD_FRIEND = 101;
    public static final int DIALOG_TUNING_VALUE = 102;
    public static final int DIALOG_CAR_NAME = 105;
    public static final int DIALOG_RESTORE_ACCOUNT = 106;

    /** Player names: 4 to 16 letters, digits or underscores. */
    static final String USER_NAME_PATTERN = "[A-Za-z0-9_]{4,16}";
    /** A transfer PIN is digits only. */
    static final String PIN_PATTERN = "[0-9]{4,12}";

    /** Server answers of PasswordLayer.setNewUserName. */
    private static final int NAME_SET = 200, NAME_USED = 811, NAME_SYNTAX = 812;

    public enum DialogType {
        DIALOG_NAMECAR(DIALOG_CAR_NAME);

        private final int id;

        DialogType(int id) {
            this.id = id;
        }

        /** The id to pass to MainMenu.showDialog. */
        public int getId() {
            return id;
        }
    }

    /** Takes the text entered; returns true when it was taken and the dialog may close. */
    interface InputHandler {
        boolean onInput(String text);
    }

    /**
     * Returns null for an id no dialog has, and for the tuning dialog asked for off the tuning
     * screen.
     */
    public static Dialog createDialog(final MainMenu activity, int id) {
        final RacingSurfaceView game = activity.getMainView();
        switch (id) {
            case DIALOG_USER_NAME:
                return createInputDialog(activity, RacingSurfaceView.getString(R.string.TXT_CHANGE_NAME_BIG),
                        game.isPlayerRegistered() ? App.get(PlayerDataHolder.class).getVar().getUserName() : "",
                        16, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, new InputHandler() {
                            @Override
                            public boolean onInput(String text) {
                                return setUserName(activity, text.trim());
                            }
                        });
            case DIALOG_ADD_FRIEND:
                return createInputDialog(activity, RacingSurfaceView.getString(R.string.TXT_FRIENDS), "",
                        16, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, new InputHandler() {
                            @Override
                            public boolean onInput(String text) {
                                String name = text.trim();
                                if (name.length() == 0) return false;
                                App.get(FriendsLoader.class).addFriend(name);
                                return true;
                            }
                        });
            case DIALOG_TUNING_VALUE:
                GeneralView view = game.getView();
                if (!(view instanceof TuningView)) return null;
                final TuningView tuning = (TuningView) view;
                return createInputDialog(activity, tuning.settingNames[tuning.mTuningIdx],
                        String.format(Locale.US, "%.2f", tuning.settingValues[tuning.mTuningIdx]),
                        6, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new InputHandler() {
                            @Override
                            public boolean onInput(String text) {
                                return setTuningValue(activity, tuning, text);
                            }
                        });
            case DIALOG_CAR_NAME:
                return RenameCar.createRenameCarDialog(game.getSelectedCar());
            case DIALOG_RESTORE_ACCOUNT:
                return createInputDialog(activity, RacingSurfaceView.getString(R.string.TXT_SETTINGS_RESTORE), "",
                        12, InputType.TYPE_CLASS_NUMBER, new InputHandler() {
                            @Override
                            public boolean onInput(String text) {
                                return restoreAccount(activity, text.trim());
                            }
                        });
            default:
                return null;
        }
    }

    /**
     * A registered player's new name is sent to the race server and kept only when the server
     * takes it; a player with no name yet registers under it.
     */
    static boolean setUserName(final MainMenu activity, final String name) {
        if (!name.matches(USER_NAME_PATTERN)) {
            activity.showToast("A name has 4 to 16 letters, digits or _");
            return false;
        }
        if (!activity.isNetworkAvailable()) {
            activity.showToast("No network connection");
            return false;
        }
        final RacingSurfaceView game = activity.getMainView();
        final PasswordLayer passwordLayer = App.get(PasswordLayer.class);
        if (!game.isPlayerRegistered()) {
            passwordLayer.registerUser(name, System.getProperty("countryCode"), true);
            return true;
        }
        App.runAsync(new Runnable() {
            @Override
            public void run() {
                int result = passwordLayer.setNewUserName(name);
                if (result == NAME_SET) {
                    game.setUserName(name);
                    activity.showToast(RacingSurfaceView.getString(R.string.TXT_NAME_SET) + " " + name);
                } else if (result == NAME_USED) {
                    activity.showToast("The name " + name + " is taken");
                } else if (result == NAME_SYNTAX) {
                    activity.showToast("The name " + name + " is not allowed");
                } else {
                    activity.showToast("The name could not be changed, try again later");
                }
            }
        });
        return true;
    }

    /** TuningView.setSetting keeps only values in the range of the edited setting. */
    static boolean setTuningValue(MainMenu activity, TuningView tuning, String text) {
        try {
            if (tuning.setSetting(Float.parseFloat(text.trim().replace(',', '.')))) return true;
        } catch (NumberFormatException e) {
            // told below
        }
        activity.showToast("Enter a number from 0.4 to 5");
        return false;
    }

    static boolean restoreAccount(final MainMenu activity, String pin) {
        if (!pin.matches(PIN_PATTERN)) {
            activity.showToast("Enter the PIN you got when you saved the account");
            return false;
        }
        App.get(TransferAccountManager.class).restoreAccount(pin, new TransferAccountManager.OnRestoreAccount() {
            @Override
            public void onRestore(boolean isSucced, String error) {
                activity.showToast(isSucced ? RacingSurfaceView.getString(R.string.TXT_TRANSFER_ACCOUNT) : error);
            }
        });
        return true;
    }

    /**
     * One line of text with OK and Cancel, laid out like the rename dialog.
     */
    private static Dialog createInputDialog(MainMenu activity, String title, String text, int maxLength, int inputType,
                                            final InputHandler handler) {
        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout entryLayout = new LinearLayout(activity);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);
        entryLayout.setPadding(10, 10, 10, 10);
        entryLayout.setGravity(Gravity.CENTER_VERTICAL);
        final EditText value = new EditText(activity);
        value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        value.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        value.setText(text);
        value.setSingleLine();
        value.setInputType(inputType);
        value.setId(R.id.tuningvalue);
        entryLayout.addView(value);
        dialogLayout.addView(entryLayout);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(10, 10, 10, 10);
        Button ok = new Button(activity);
        ok.setId(R.id.btncreate);
        ok.setText(RacingSurfaceView.getString(R.string.TXT_OK));
        ok.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok);
        Button cancel = new Button(activity);
        cancel.setText(RacingSurfaceView.getString(R.string.TXT_CANCEL));
        cancel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel);
        dialogLayout.addView(buttons);

        final Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(dialogLayout).create();
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (handler.onInput(value.getText().toString())) {
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
