/*
 * Builds the in-game bank: a tab panel over a horizontally scrolling grid of ShopItem tiles, plus
 * a top panel, cash box and special offer timer. On two configured platforms, init hands over to
 * AmazonPaymentsView at once and builds nothing. The tabs and the scroll stay in step in both
 * directions through the BankScreenTabs ordinal. Clicks on tiles go to buyCall, which picks the
 * action from the SKU. Notices refresh the counters, show or hide the offer timer, and rebuild the
 * tiles after a bank video. handleBack leaves for the screen stored by setNextScreen, if one was
 * set.
 */
package com.telrilin.engine.view;

import android.util.Log;

import cm.common.gdx.app.App;
import cm.common.gdx.notice.Notice;
import cm.common.util.Callable;
import cm.common.util.array.ArrayUtils;
import cm.common.util.link.LinkHelper;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.SSprite;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.ui.TabPanel;
import com.telrilin.DragRacing.R;
import com.telrilin.DragRacing.api.AdContentApi;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.RewardApi;
import com.telrilin.DragRacing.api.SpecialOfferApi;
import com.telrilin.DragRacing.api.ads.AdvertisementApi;
import com.telrilin.DragRacing.api.ads.IronSourceVideoBannerProvider;
import com.telrilin.DragRacing.api.model.Resource;
import com.telrilin.DragRacing.billing.ShopStaticData;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.SpecialOfferDialog;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.ui.ComponentScrollArrows;
import com.telrilin.engine.ui.ComponentsScroll;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.SpecialOfferTimer;
import com.telrilin.engine.ui.TopButtonsPanel;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.component.ButtonFixed;
import com.telrilin.engine.view.component.CashBox2;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.engine.view.component.RacingDialog;
import com.telrilin.engine.view.component.payment.ShopItem;
import com.telrilin.engine.view.component.payment.TabItem;
import com.telrilin.utils.PlatformConfigurator;
import com.gameofwhales.sdk.GameOfWhales;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankScreen extends NewGeneralView {
    private TopButtonsPanel topPanel;
    /**
     * Replaced on every setupUI call and ticked by process, so it must be built before the first
     * frame.
     */
    ShopItem[] shopItems;
    private CashBox2 cashBox;
    private SpecialOfferTimer specialOfferTimer;
    /**
     * Created in init before setupUI runs, because setupUI sizes its pages from this scroll.
     */
    private ComponentsScroll scroll;

    /**
     * Handles a click on a shop item, depending on the selected SKU.
     */
    Callable.CP<ShopStaticData.SKUS> buyCall = new Callable.CP<ShopStaticData.SKUS>() {
        @Override
        public void call(final ShopStaticData.SKUS model) {
            // The two offer SKUs open ad content, the four chip SKUs are paid in RP inside the
            // game, and every other SKU goes to the store purchase flow.
            switch (model) {
                case FREE_RP_OFFER:
                    App.get(AdContentApi.class).showCatalog();
                    break;
                case VIDEO_OFFER:
                    App.get(RewardApi.class).showBankScreenVideo();
                    break;
                case CHIPS_Common:
                case CHIPS_Rare:
                case CHIPS_Epic:
                case CHIPS_Legend:
                    // The cast truncates toward zero: with priceRP 100 and priceKof 0.75 the price
                    // is 75, and with 0.755 it is still 75.
                    final int price = (int) (model.getProperties().getPriceRP() * model.getProperties().getPriceKof());
                    // The confirmation dialog appears only when the player can pay; otherwise a
                    // not-enough-RP dialog is shown.
                    if (price <= App.get(PlayerApi.class).getPlayerRP()) {
                        final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_CONFIRMATION),
                                RacingSurfaceView.getString(R.string.TXT_ADD_CHIPS) + "?", 1);
                        Engine.instance.showDialog(dialog);
                        // The price captured above is the one charged when Yes is pressed.
                        dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_YES), new OnClickListener() {
                            @Override
                            public void click() {
                                // RP is deducted first, then chips are granted and the conversion
                                // is reported with the same two signed amounts.
                                App.get(PlayerApi.class).addPlayerRP(-price);

                                int type = ChipsUtils.typeFromRes(model.getResource().getResource());
                                // The key carries the numeric chip type, so type 2 gives "chip2".
                                String chipKey = "chip" + type;
                                // The amount is scaled by countKof and truncated, so 10 chips with
                                // countKof 1.5 gives 15.
                                int add = (int) (model.getResource().getAmount() * model.getProperties().getCountKof());
                                App.get(PlayerApi.class).addPlayerVipChips(add, type);
                                // Reports the trade to the analytics SDK with RP as a negative
                                // amount and the chips as a positive one, tagged "bank".
                                Map<String, Long> convertData = new HashMap<String, Long>();
                                convertData.put("rp", Long.valueOf(-price));
                                convertData.put(chipKey, Long.valueOf(add));
                                GameOfWhales.getInstance().converting(convertData, "bank");

                                // The top panel and cash box are refreshed by hand before the
                                // dialog closes, so the new totals show at once.
                                topPanel.updateChipsValue();
                                cashBox.refresh();
                                Engine.instance.closeDialog();
                            }
                        }, true));
                        dialog.addButton(new ButtonFixed(RacingSurfaceView.getString(R.string.TXT_NO), RacingDialog.closeDialogClick, true));
                    } else {
                        // The item text fills the format slot of the localized not-enough-RP
                        // message.
                        String message = String.format(RacingSurfaceView.getString(R.string.TXT_NOT_RP), model.getText());
                        final RacingDialog dialog = new RacingDialog(RacingSurfaceView.getString(R.string.TXT_NOT_MONEY), message);
                        Engine.instance.showDialog(dialog);
                    }
                    break;
                default:
                    // Every SKU not listed above is treated as a store product and passed to
                    // MainMenu.buyItem along with the app's ViewListener.
                    MainMenu.buyItem(model.getSku(), App.get(ViewListener.class));
                    break;
            }
        }
    };

    @Override
    public void consumeNotice(Notice notice) {
        super.consumeNotice(notice);
        Log.d("Bank", "consumeNotice=" + notice);
        // RP and chip changes both refresh the chip value on the top panel.
        if (notice.is(PlayerApi.EVENT_VIP_CHIPS_UPDATED) || notice.is(PlayerApi.EVENT_RP_UPDATED)) {
            topPanel.updateChipsValue();
        }
        // The offer timer is hidden when the offer ends and shown again on each offer-time notice.
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME_END)) {
            specialOfferTimer.setVisible(false);
        }
        if (notice.is(SpecialOfferApi.EVENT_OFFER_TIME)) {
            specialOfferTimer.setVisible(true);
        }
        // The rebuild runs only when one video-completed notice carries this provider class in
        // parameter 1 and the BankScreen reason in parameter 0.
        if (notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, IronSourceVideoBannerProvider.class, Notice.ICheck.EQUALS, 1)
                && notice.is(AdvertisementApi.EVENT_VIDEO_COMPLETED, RewardApi.VideoReason.BankScreen, Notice.ICheck.EQUALS, 0)) {
            // Rebuilding through setupUI replaces every shop tile, so their contents come from a
            // fresh getSkuItems list.
            App.run(new Runnable() {
                @Override
                public void run() {
                    setupUI();
                }
            });
        }
    }

    @Override
    public void init(EngineInterface ei, ViewListener listener) throws Exception {
        //open platform specific bank scene
        if (App.get(PlatformConfigurator.class).isCurrentPlatform(PlatformConfigurator.Platforms.AMAZON, PlatformConfigurator.Platforms.AMAZON_PREMIUM)) {
            // The view switch goes through App.run, and the early return leaves every field of
            // this screen unset.
            App.run(new Runnable() {
                @Override
                public void run() {
                    RacingSurfaceView.instance.setNewView(new AmazonPaymentsView(), false);
                }
            });
            // Because of this return, shopItems stays null and none of the setup below runs for
            // these platforms.
            return;
        }

        final SSprite background = Ui.sprite(this, "graphics/moregames/bg.jpg").done();
        final SSprite frame = Ui.sprite(this, "graphics/bank/frame.png").align(background, CreateHelper.Align.CENTER, 0, 22).done();
        // The tab panel is built from BankScreenTabs.values(), so the tab order follows the enum
        // declaration order.
        final TabPanel panel = (TabPanel) Ui.actor(this, new TabPanel<BankScreenTabs, TabItem>(TabItem.class)).pos(27, 80).done(ArrayUtils.array(BankScreenTabs.values()));
        panel.setItemsOffset(-16);
        // Selecting a tab scrolls to the page whose id equals the tab's ordinal.
        final Callable.CP<BankScreenTabs> cp = new Callable.CP<BankScreenTabs>() {
            @Override
            public void call(BankScreenTabs model) {
                scroll.setSelectedId(model.ordinal());
            }
        };
        panel.setCall(cp);
        scroll = Ui.actor(this, new ComponentsScroll()).size(frame, 0, 20f).align(frame, CreateHelper.Align.CENTER, 0, 20).done();
        scroll.setClipOffsetX(5);
        scroll.setIntentToSpeed(40);
        scroll.setItemsOffset(0);
        scroll.setScrollSpeed(30);
        // When scrolling stops, the tab is selected from the scroll's page id, the reverse of the
        // mapping above, so the two controls stay in step.
        scroll.setScrollEndRunnable(new Runnable() {
            @Override
            public void run() {
                panel.setSelected(BankScreenTabs.values()[scroll.getSelectedId()]);
            }
        });
        final ComponentScrollArrows scrollArrows = Ui.actor(this, new ComponentScrollArrows())
                .align(scroll, CreateHelper.Align.CENTER, 0, -50).done(scroll);

        // setupUI comes after realign, and both run before the top panel and cash box exist.
        realign();
        setupUI();

        // Credits is the default tab; a Respect resource in the open params selects RP, and any of
        // the four chip resources selects Chips.
        BankScreenTabs type = BankScreenTabs.Credits;
        if (ArrayUtils.contains(Resource.Respect, getParams().getOpenParams())) {
            type = BankScreenTabs.RP;
        } else if (ArrayUtils.contains(Resource.ChipsCommon, getParams().getOpenParams())
                || ArrayUtils.contains(Resource.ChipsRare, getParams().getOpenParams())
                || ArrayUtils.contains(Resource.ChipsEpic, getParams().getOpenParams())
                || ArrayUtils.contains(Resource.ChipsLegend, getParams().getOpenParams())) {
            type = BankScreenTabs.Chips;
        }
        // cp.call is invoked directly so the scroll moves to the same page as the tab that was
        // just selected.
        panel.setSelected(type);
        cp.call(type);

        // top panel
        topPanel = Ui.actor(this, new TopButtonsPanel(ei, true)).pos(20, 5).done();
        cashBox = Ui.actor(this, new CashBox2()).align(background, CreateHelper.Align.TOP_LEFT, 805, 15).done();
        // Subscribes this screen to the offer and advertisement notices that consumeNotice
        // handles.
        consumeEventsFor(SpecialOfferApi.class, AdvertisementApi.class);

        // special offer
        specialOfferTimer = Ui.actor(this, new SpecialOfferTimer()).align(background, CreateHelper.Align.TOP_RIGHT, -13, 80)
                .visible(App.get(SpecialOfferApi.class).getOfferTimer() > 0).done();
        // open special offer window
        specialOfferTimer.addListener(new OnClickListener() {
            @Override
            public void click() {
                // The offer dialog opens only when no other dialog is showing, so a second tap
                // cannot stack a second copy.
                if (Engine.instance.getCurrentDialog() == null) {
                    SpecialOfferApi.OfferLevelType open = App.get(SpecialOfferApi.class).getOffer();
                    Engine.instance.showDialog(LinkHelper.link(new SpecialOfferDialog(), open));
                }
            }
        });
    }

    /**
     * Pads the SKU list, wraps each entry in a ShopItem, lays the items out as pages in the
     * scroll, and wires each one to buyCall.
     */
    private void setupUI() {
        final List skuItems = App.get(PlayerApi.class).getSkuItems();
        Log.d("Bank", "skuItems=" + skuItems.size());
        // Pads with null entries until the count is a multiple of 4 and at least 16: 10 items
        // become 16, 18 become 20, and 16 stays 16.
        while (skuItems.size() % 4 != 0 || skuItems.size() < 16) {
            skuItems.add(null);
        }
        // The null padding entries also become ShopItem tiles, so the grid ends with filled slots.
        shopItems = LinkHelper.newArray(ShopItem.class, skuItems);
        final Group2[] pages = CreateHelper2.createPages(scroll.width(), scroll.height(), 4, 1, 16, 0, shopItems);
        Log.d("Bank", "pages=" + pages.length + " ui=" + shopItems.length);
        scroll.setActors(pages);
        // The start offset is set after setActors, so it applies to the new pages.
        scroll.setStartX(-1159.0F);

        // Each tile passes its model SKU to buyCall when clicked.
        OnClickListener.Methods.setSelectedModelClick(buyCall, shopItems);
    }

    @Override
    public void process(EngineInterface ei, long dt) {
        // Each shop tile is updated once per frame.
        for (ShopItem item : shopItems) {
            item.update();
        }
    }

    @Override
    public boolean handleBack(EngineInterface ei) {
        PlayerLayer playerLayer = RacingSurfaceView.instance;
        // Bonuses are checked on every back press, even when no next screen is set.
        App.get(PlayerApi.class).checkBonuses();

        if (mNextScreen != null) {
            try {
                // CarLotView is built with its last filter and this layer, because it is not
                // created through the no-argument newInstance.
                if (mNextScreen.equals(CarLotView.class)) {
                    playerLayer.setNewView(new CarLotView(CarLotView.mLastFilterString, playerLayer), false, nextScreenParams);
                    return true;
                }
                // Other screens are created by reflection, and only on this path are server
                // request actions checked afterward.
                playerLayer.setNewView((GeneralView) mNextScreen.newInstance(), false, nextScreenParams);
                App.get(PlayerApi.class).checkServerRequestActions();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // With no next screen set, false is returned.
        return false;
    }

    private Class mNextScreen;
    private Object[] nextScreenParams;

    /**
     * Stores the screen class and open params that handleBack uses.
     */
    public void setNextScreen(Class cls, Object... openParams) {
        mNextScreen = cls;
        this.nextScreenParams = openParams;
    }

    /**
     * The ordinal of each constant is used as a scroll page id, so reordering the constants
     * changes which page each tab opens.
     */
    public enum BankScreenTabs {
        Credits("Credits"), RP("RP"), Chips("Chips"), Offers("Offers");
        private String text;

        private BankScreenTabs(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
