/*
 * Shows a dialog naming the missing credits, respect points and chips, and offers one button
 * leading to a payment screen. The message parts are joined with " and " in a fixed order. The
 * title switches to a chips-specific text when only chips (not credits) are short. The button's
 * target resource follows a priority of respect, then chips, then credits. When the platform has
 * no shop screen, the button is relabelled OK and only closes the dialog.
 */
package com.telrilin.engine.view.popup;

import cm.common.gdx.app.App;
import cm.common.util.lang.StringBuildHelper;

import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.view.CarLotView;
import com.telrilin.engine.view.PaymentsView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.utils.PlatformConfigurator;

public class NotEnoughResourcesPopup extends RacingDialog {
    public NotEnoughResourcesPopup(int credits, int respect, int chips, int chipGroupId) {
        StringBuildHelper helper = StringBuildHelper.get();

        if (credits > 0) {
            helper.append2(credits, "Credits");
        }
        if (respect > 0) {
            // The separator goes in only when an earlier part was written, so a lone respect
            // amount gets no leading " and ".
            if (credits > 0) helper.append(" and ");
            helper.append2(respect, "RP");
        }
        if (chips > 0) {
            if (credits > 0 || respect > 0) helper.append(" and ");
            helper.append2(chips, ChipsUtils.getChipName(chipGroupId));
        }
        helper.append(" are missing. ");

        // Chips get a hint about winning them; otherwise the text asks whether to add resources.
        if (chips > 0) {
            helper.append(RacingSurfaceView.getString(R.string.TXT_YOU_CAN_WIN_CHIPS));
        } else {
            helper.append("Would you like to add some?");
        }

        String title = RacingSurfaceView.getString(R.string.TXT_NOT_ENOUGH_RESOURCES);
        final boolean noShopScreen = PlatformConfigurator.isConfigurationFeature(PlatformConfigurator.ConfigurationFeature.NO_SHOP_SCREEN);

        String addCreditsAndRespect = RacingSurfaceView.getString(R.string.TXT_ADD_CREDITS) + "/RP";

        if (credits > 0 && chips <= 0) {
            RacingSurfaceView.getString(R.string.TXT_ADD_CREDITS);
        }
        // When chips are short and credits are not, the title becomes the not-enough-chips text.
        if (chips > 0 && credits <= 0) {
            RacingSurfaceView.getString(R.string.TXT_ADD_CHIPS);
            title = RacingSurfaceView.getString(R.string.TXT_NOT_ENOUGH_CHIPS);
        }

        if (chips > 0 && credits > 0) {
            String addCreditsAndChips = RacingSurfaceView.getString(R.string.TXT_ADD_CREDITS) + "/" + RacingSurfaceView.getString(R.string.TXT_CHIPS);
        }

        String add = RacingSurfaceView.getString(R.string.TXT_ADD);
        if (noShopScreen) {
            add = RacingSurfaceView.getString(R.string.TXT_OK);
        }
        setup(title, helper.toString(), 0, 24, 28);

        // Logs the first-car tutorial event only while the player owns no cars, so later purchases
        // are not counted.
        OnClickListener flurry = new OnClickListener() {
            @Override
            public void click() {
                PlayerApi api = App.get(PlayerApi.class);
                if (api.hasNoCars()) {
                    App.get(FlurryEventsMapper.class).onEvent("tutorial_firstcar_addrp");
                }
            }
        };

        // Respect wins over chips, and credits is the default. Example: credits 100 and respect 5
        // opens the Respect payment dialog.
        Resource resource = Resource.Credits;
        if (respect > 0) {
            resource = Resource.Respect;
        } else if (chips > 0) {
            resource = ChipsUtils.getResource(chipGroupId);
        }

        // Without a shop, the button only closes the dialog. Otherwise it runs the tutorial
        // logging, then opens the payment dialog for the chosen resource, returning to CarLotView.
        OnClickListener runOnClick = noShopScreen ? OnClickListener.Methods.closeDialog() :
                OnClickListener.Methods.combo(flurry, PaymentsView.getPaymentDialogViewListener(CarLotView.class, resource));
        addButton(new ButtonFixed(add, runOnClick, true));
    }
}
