/*
 * Shows a privacy-policy notice on the main menu to players who installed an older version and are
 * past their first start. setup must run before notices arrive, because it registers the
 * persistent storage that consumeNotice reads and writes. On a main-menu notice, checkCondition
 * decides whether the dialog is scheduled 500 ms later. PopupShown is stored as true either way,
 * so later visits never qualify.
 */
package com.telrilin.engine.view.filter;

import cm.common.gdx.app.App;
import cm.common.gdx.app.AppHandler;
import cm.common.gdx.app.SetupListener;
import cm.common.gdx.notice.Notice;
import cm.common.serialize.EnumStorable;
import cm.common.util.lang.LangHelper;
import cm.graphics.Engine;

import com.telrilin.DragRacing.api.PersistenceApi;
import com.telrilin.DragRacing.api.StatisticsApi;
import com.telrilin.DragRacing.api.ViewManager;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.RacingDialog;

/**
 * To inform players about updated privacy policy
 */
public class PolicyPopupScreenFilter extends AppHandler implements SetupListener {
    private enum SaveStorageKeys {
        PopupShown
    }
    EnumStorable<SaveStorageKeys> storage;

    public PolicyPopupScreenFilter() {
        // Construction fails if StatisticsApi is not in the App pool, since checkCondition reads
        // the install version from its statistics.
        if (App.get(StatisticsApi.class) == null) LangHelper.throwRuntime("StatisticsApi required to be in App pool.");
    }

    @Override
    public void setup() {
        // The storage is registered with PersistenceApi under its own file, so the PopupShown flag
        // is kept between runs.
        storage = App.get(PersistenceApi.class).register(new EnumStorable<SaveStorageKeys>("policyPopupScreenFilter.bin", "STORAGE_KEY_PLACEHOLDER"));
        consumeEventsFor(ViewManager.class);
    }

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        if (ViewManager.isScreen(notice, MainMenuView2.class)) {
            // The dialog is queued through App.run with a 500 ms delay instead of being shown
            // inline.
            if (checkCondition()) App.run(new Runnable() {
                @Override
                public void run() {
                    showPopup();
                }
            }, 500);
            // The flag is written even when the condition is false, so the check passes at most on
            // the first main-menu notice.
            storage.putValue(SaveStorageKeys.PopupShown, true);
        }
    }

    /**
     * True if popup wasn't shown yet, an old version was installed and this isn't the first start
     */
    private boolean checkCondition() {
        // Example: flag unset, install version below the fixed threshold, and not the first start
        // gives true. Once the flag is set, the result is false.
        return !storage.getBoolean(SaveStorageKeys.PopupShown)
                && StatisticsApi.StatItem.INSTALL_VERSION.getValue() < 1646000
                && !App.get(Options.class).isFirstStart();
    }

    public void showPopup() {
        final RacingDialog dialog = new RacingDialog("Policy updated", "Dear Player, " +
		        "Our Privacy Policy has been updated! The updated policy can be found here:" +
                "\nhttp://game-studio.example/about-us/privacy-policy/" +
                "\nSincerely yours," +
                "\nDrag Racing Team.",
                0, 19, 28);
        dialog.addButton(new ButtonFixed("OK", RacingDialog.closeDialogClick, true));
        Engine.instance.showDialog(dialog);
    }

}
