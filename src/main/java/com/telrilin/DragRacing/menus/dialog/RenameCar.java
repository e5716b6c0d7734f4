/*
 * Builds a rename dialog for one car in code and returns it without showing it; the caller must
 * call show. The dialog has a single-line text field, pre-filled with the car's current name,
 * above a row of OK and Cancel buttons. Input is limited to 22 characters and to letters, digits,
 * underscore and space. OK rejects names shorter than two characters. Otherwise, if the game view
 * has a selected car, it stores the name on the passed setting, saves game data and calls the
 * optional listener. Both buttons dismiss the dialog.
 */
package com.telrilin.DragRacing.menus.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.PlayerCarSetting;
import com.telrilin.engine.view.RacingSurfaceView;

public class RenameCar {

    /**
     * Same dialog with no callback after a successful rename.
     */
    public static Dialog createRenameCarDialog(PlayerCarSetting set) {
        return createRenameCarDialog(set, null);
    }

    public static Dialog createRenameCarDialog(final PlayerCarSetting set, final ActionListener listener) {
        // With no setting there is nothing to rename, so callers get null instead of a dialog and
        // must check before showing it. The static main-menu instance must already exist, because
        // its view is read on the next line.
        if (set == null) return null;
        final MainMenu activity = MainMenu.instance;
        final RacingSurfaceView game = activity.getMainView();
        // build the dialog
        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout entryLayout = new LinearLayout(activity);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);
        entryLayout.setPadding(10, 10, 10, 10);
        entryLayout.setGravity(Gravity.CENTER_VERTICAL);
        final EditText value = new EditText(activity);
        value.setMaxLines(1);
        // The length filter runs first and caps the text at 22 characters. The second filter
        // strips every character outside A–Z, a–z, 0–9, underscore and space from each inserted
        // chunk, so pasting "Car#1!" inserts "Car1".
        value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(22), new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // block symbols except for letters, digits, underscore and space
                String filtered = source.toString().replaceAll("[^A-Za-z0-9_ ]", "");
                // When nothing was stripped, the original sequence is returned so its spans
                // survive; otherwise the stripped string replaces the insertion.
                if (filtered.equals(source.toString()))
                    return source;
                return filtered;
            }
        }});
        value.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        value.setHint(RacingSurfaceView.getString(R.string.TXT_NAME_YOUR_CAR));
        value.setText(set.carName);
        value.setSingleLine();
        value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        value.setId(R.id.tuningvalue);

        entryLayout.addView(value);
        dialogLayout.addView(entryLayout);
        LinearLayout entryLayout2 = new LinearLayout(activity);
        entryLayout2.setOrientation(LinearLayout.HORIZONTAL);
        entryLayout2.setPadding(10, 10, 10, 10);
        entryLayout2.setGravity(Gravity.CENTER_VERTICAL);

        Button create = new Button(activity);
        create.setId(R.id.btncreate);
        create.setText(RacingSurfaceView.getString(R.string.TXT_OK));
        // Zero width with weight 1 on both buttons splits the row evenly between OK and Cancel.
        create.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        entryLayout2.addView(create);

        Button cancel = new Button(activity);
        cancel.setText(RacingSurfaceView.getString(R.string.TXT_CANCEL));
        cancel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        entryLayout2.addView(cancel);

        dialogLayout.addView(entryLayout2);

        // set up the dialog
        final Dialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(RacingSurfaceView.getString(R.string.TXT_NAME_YOUR_CAR))
                .setView(dialogLayout)
                .create();

        create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String carName = value.getText().toString();
                // Too short a name shows a toast and returns without dismissing, so the player can
                // keep editing. "A" fails and "AB" passes; spaces count, so two spaces also pass.
                if (carName.length() < 2) {
                    activity.showToast(RacingSurfaceView.getString(R.string.TXT_CAR_NAME_TOO_SHORT));
                    return;
                }
                // Without a selected car, the name is neither stored nor saved and the listener is
                // not called, yet the dialog still closes below.
                if (game.getSelectedCar() != null) {
                    set.carName = carName;
                    // Saving after the assignment writes the new name; swapping these steps would
                    // persist the old one.
                    game.saveData();
                    if (listener != null) {
                        listener.actionPerformed();
                    }
                }
                alertDialog.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        return alertDialog;
    }
}
