/*
 * Renders one bank shop tile for a SKU, or hides it when the SKU is null. link() rebuilds the tile
 * from the SKU's UI properties. It first looks up a GameOfWhales special offer whose count and
 * price factors scale the shown amount, bonus and RP price. Then it fills the header amount, the
 * bonus line, the countdown and sale badges, and the price text. The countdown is kept in a field
 * so that update() can refresh it later, and it only changes when update() is called.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.app.App;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.scenes.scene2d.ui.SelectionLinkModelGroup2;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;
import com.gameofwhales.sdk.GameOfWhales;
import com.gameofwhales.sdk.SpecialOffer;

public class ShopItem extends SelectionLinkModelGroup2<ShopStaticData.SKUS> {
    SSprite background;
    /**
     * Stays null until the first non-null link, which update() checks for.
     */
    BonusChipsDate bonusChipsDate;

    public ShopItem() {
        background = Ui.sprite(this, "graphics/bank/item-bg.png").copyDimension().done();
    }

    public void link(ShopStaticData.SKUS model) {
        super.link(model);
        // A relinked tile drops the actors of its last link; only the background stays.
        clear();
        addActor(background);
        // Visibility is reset first, so a tile hidden by an earlier null link reappears.
        setVisible(true);
        if (model == null) {
            setVisible(false);
            return;
        }
        // get configured properties
        ShopStaticData.SkuUiProperties prop = model.getProperties();
        ShopStaticData.ResourceSkuValue iCost = model.getResource();

        // ui creation
        SSprite image = Ui.sprite(this, "").align(background, CreateHelper.Align.CENTER_TOP, 0, prop.getShiftImageY()).done();

        MoneyAmmount moneyAmount = Ui.actor(this, new MoneyAmmount()).align(background, CreateHelper.Align.CENTER_TOP, 0, 12).disable().done();
        BonusMoneyAmmount moneyAmount0 = Ui.actor(this, new BonusMoneyAmmount()).align(background, CreateHelper.Align.CENTER_TOP, 0, 47).disable().done();

        Text price = Ui.text(this, "2525", RacingSurfaceView.instance.getMainFont(), 30).align(background, CreateHelper.Align.CENTER_BOTTOM, 0, -17).color(255, 255, 255).done();
        Text xText = Ui.text(this, "", RacingSurfaceView.instance.getMainFont(), 60).align(background, CreateHelper.Align.BOTTOM_RIGHT, -20, -65).color(255, 255, 255).done();

        SSprite bannerImage = Ui.sprite(this, "graphics/bank/noAds.png").align(background, CreateHelper.Align.CENTER, 0, prop.getShiftImageY()).done();
        SSprite saleAmount = Ui.sprite(this, "").align(background, CreateHelper.Align.CENTER_TOP, 0, 40).done();
        // special offer
        bonusChipsDate = Ui.actor(this, new BonusChipsDate()).align(background, CreateHelper.Align.CENTER_TOP, -27, -3).disable().done();
        SaleChipsAmount saleChipsAmount = Ui.actor(this, new SaleChipsAmount()).align(background, CreateHelper.Align.CENTER_TOP, -70, 180).disable().done();
        bonusChipsDate.setVisible(false);
        saleChipsAmount.setVisible(false);

        float countKof = 1f;
        float priceKof = 1f;
        // Looks up the offer by SKU string. When there is none, both factors stay at 1 and nothing
        // is scaled.
        SpecialOffer targetOffer = GameOfWhales.GetSpecialOffer(model.getSku().toString());
        if (targetOffer != null) {
            countKof = targetOffer.hasCountFactor() ? targetOffer.countFactor : 1f;
            priceKof = targetOffer.hasPriceFactor() ? targetOffer.priceFactor : 1f;
        }

        // Stores both factors on the properties object returned by the model, so later readers of
        // those properties see this link's values.
        prop.setPriceKof(priceKof);
        prop.setCountKof(countKof);

        // change background if it's need
        if (prop.getBgImage() != null && !prop.getBgImage().isEmpty()) {
            background.setImage(prop.getBgImage());
        }
        image.setImage(prop.getSubBgImage() != null ? prop.getSubBgImage() : null);
        image.setColor(prop.getColorBg());

        // image property
        bannerImage.setImage(model.getImageName() != null ? "graphics/bank/" + model.getImageName() + ".png" : null);
        saleAmount.setImage(prop.getImage());

        // money header
        if (iCost != null) {
            boolean icoGMoney = iCost.getResource() == Resource.Credits; // use $ icon?
            // Any resource other than Credits or Respect counts as a card pack.
            boolean card = iCost.getResource() != Resource.Credits && iCost.getResource() != Resource.Respect;
            // processing card amount
            int textMoney = (int) (iCost.getAmount() * countKof);

            if (card) {
                MoneyAmmount MoneyAmmount = moneyAmount;
                BonusMoneyAmmount bonusMoneyAmmount = moneyAmount0;

                String moneyText = String.valueOf(textMoney)
                        + ' ' + ChipsUtils.getShortChipName(ChipsUtils.typeFromRes(iCost.getResource()));
                MoneyAmmount.setText(moneyText);

                // With an amount of 1000 and countKof 1.5, the bonus is 500 and the line reads
                // "1000 + 500". The line shows only when the factor differs from 1 and the rounded
                // bonus is positive.
                int bonusAmount = Math.round((countKof - 1F) * iCost.getAmount());
                bonusMoneyAmmount.setVisible(countKof != 1F && bonusAmount > 0);
                bonusMoneyAmmount.setText(iCost.getAmount() + " + " + bonusAmount);
                bonusMoneyAmmount.setImageVisible(false);

                // try to find own offer for this pack
                if (targetOffer != null && (countKof != 1f || priceKof != 1f)) {
                    bonusChipsDate.setVisible(true);
                    bonusChipsDate.setDate(targetOffer.finishedAt);

                    int perc = Math.round((countKof - 1f) * 100);
                    if (perc > 0) {
                        saleChipsAmount.setVisible(true);
                        saleChipsAmount.setText(perc + "%");
                    }
                }

            } else { // RP / credits
                MoneyAmmount MoneyAmmount = moneyAmount;
                BonusMoneyAmmount bonusMoneyAmmount = moneyAmount0;

                // The shown bonus is the configured bonus plus the truncated offer gain. A bonus
                // of 200 with an amount of 1000 and countKof 1.5 gives 700, shown as "+700" for
                // Credits or "+700 RP".
                bonusMoneyAmmount.setVisible(iCost.getBonus() > 0 || countKof != 1F);
                int bonusAmount = iCost.getBonus() + (int) ((countKof - 1f) * iCost.getAmount());

                String mString = textMoney + (icoGMoney ? "" : " RP");
                MoneyAmmount.setText(mString);
                bonusMoneyAmmount.setText(icoGMoney ? ("+" + bonusAmount) : ("+" + bonusAmount + " RP"));
                bonusMoneyAmmount.setImageVisible(icoGMoney);
            }


            // Only Credits packs show the cash icon in the header.
            moneyAmount.setImageVisible(icoGMoney);
            // other properties
            moneyAmount.setTextColor(prop.getHeaderColor());

            if (prop.getHeaderLeftIcon() != null && !prop.getHeaderLeftIcon().isEmpty()) {
                // A header left icon moves the text to make room before the icon is added.
                moneyAmount.setTextShift(10);
                moneyAmount.setLeftIcon(prop.getHeaderLeftIcon());
            }

            // xText property
            if (prop.isShowXText()) {
                xText.setColor(prop.getHeaderColor());
                xText.setText("x" + textMoney);
            }
        } else {
            UiHelper2.setVisible(false, moneyAmount0, moneyAmount); // hide groups for buttons without amount
        }

        // caption set. If not set - show old amount card
        String cap = prop.getCaptureName();
        // A configured caption replaces the header amount, hides its icon and shows the header
        // even when the pack has no resource.
        if (cap != null) {
            moneyAmount.setText(cap);
            moneyAmount.setImageVisible(false);
            moneyAmount.setVisible(true);
        }

        // price set
        String priceString = App.get(PlayerApi.class).getPrice(model);

        // Price precedence: an RP price scaled by priceKof comes first, then a button name, then
        // the store price. A price of 100 RP with priceKof 0.8 shows "80 RP".
        if (prop.getPriceRP() > 0){
            priceString = (int) (prop.getPriceRP() * priceKof) + " RP";
        } else if (prop.getButtonName() != null) {
            priceString = prop.getButtonName();
        }

        price.setText(priceString);

        realign();
    }

    /**
     * Refreshes the countdown only after a link has created it and only while it is visible. The
     * owner must call this repeatedly for the timer to tick.
     */
    public void update() {
        if (bonusChipsDate != null && bonusChipsDate.isVisible()){
            bonusChipsDate.update();
        }
    }
}
