/*
 * Tracks in its own persistent storage whether a terms-of-service and privacy notice has been
 * handled, and provides showPopup to display that notice. A main-menu or car-lot notice calls
 * checkCondition, and if the stored PopupShown flag is still unset, it is set to true. showPopup
 * is not called from this class. Its dialog has two link buttons and an accept button, and only
 * the accept button closes it. Like the first policy filter, the constructor requires
 * StatisticsApi in the App pool.
 */
package com.telrilin.engine.view.filter;

import cm.common.gdx.android.GdxApp2Activity;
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
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;

/**
 * Terms of service and privacy policy notice
 */
public class PolicyPopupScreenFilter2 extends AppHandler implements SetupListener {
    private GdxApp2Activity activity;
    private enum SaveStorageKeys {
        PopupShown
    }
    EnumStorable<SaveStorageKeys> storage;

    public PolicyPopupScreenFilter2(GdxApp2Activity activity) {
        this.activity = activity;
        if (App.get(StatisticsApi.class) == null) LangHelper.throwRuntime("StatisticsApi required to be in App pool.");
    }

    @Override
    public void setup() {
        // Uses a separate file from PolicyPopupScreenFilter, so the two PopupShown flags are
        // independent.
        storage = App.get(PersistenceApi.class).register(new EnumStorable<SaveStorageKeys>("policyPopupScreenFilter2.bin", "STORAGE_KEY_PLACEHOLDER"));
        consumeEventsFor(ViewManager.class);
    }

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        // Debug traces mark how far each notice gets through the checks below.
        debug("PolicyPopupScreenFilter2.consumeNotice() 1 " + notice);
        if (ViewManager.isScreen(notice, MainMenuView2.class)
            || ViewManager.isScreen(notice, CarLotView.class)) {
            debug("PolicyPopupScreenFilter2.consumeNotice() 2");
            // After the flag is set, later main-menu or car-lot notices find checkCondition false
            // and do nothing.
            if (checkCondition()) {
                debug("PolicyPopupScreenFilter2.consumeNotice() 3");
                storage.putValue(SaveStorageKeys.PopupShown, true);
            }
        }
    }

    private boolean checkCondition() {
        return !storage.getBoolean(SaveStorageKeys.PopupShown);
    }

    public void showPopup() {
        final RacingDialog dialog = new RacingDialog("Privacy Policy Notice",
                "Welcome to Drag Racing!  Please read and accept the Terms of Service and Privacy Policy to continue using the game.",
                0, 19, 28);
        // The link buttons only open their pages through openURL and are not combined with
        // closeDialogClick. The first link's text is reduced to size 21.
        dialog.addButton(new ButtonFixed("Terms of service",
                OnClickListener.Methods.openURL("http://game-studio.example/terms-of-use/"), true).setTextSize(21));
        dialog.addButton(new ButtonFixed("Privacy policy",
                OnClickListener.Methods.openURL("http://game-studio.example/privacy-policy/"), true));
        // The accept button uses the glow image as its background and is the only button that
        // closes the dialog.
        dialog.addButton(new ButtonFixed("graphics/menu/glow.png", "I accept", RacingDialog.closeDialogClick, true));
        Engine.instance.showDialog(dialog);
    }

}
