/*
 * Builds the top menu bar: a left-to-right row of buttons, with the second button added only
 * outside offline mode, and optionally a chip counter tab. The buttons share one click callback
 * that switches on the model of the pressed button. The chip tab holds four counts with icons over
 * a three-piece background whose center piece is stretched in realign, and updateChipsValue
 * refreshes the counts and stretches it again.
 */
package com.telrilin.engine.ui;

import cm.common.gdx.app.App;
import cm.common.util.Callable;
import cm.common.util.link.LinkHelper;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper;
import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.api.FlurryEventsMapper;
import com.telrilin.DragRacing.api.PlayerApi;
import com.telrilin.DragRacing.api.PlayerDataHolder;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.engine.game.ChipsUtils;
import com.telrilin.engine.view.MainMenuView2;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.SettingsView;
import com.telrilin.engine.view.component.OnClickListener;
import com.telrilin.utils.PlatformConfigurator;

import java.util.ArrayList;
import java.util.HashMap;

public class TopButtonsPanel extends Group2 {
	ISprite imageBgRight;
	ISprite imageBgCenter;
	ISprite imageBgLeft;
	Text chip0Count;
	Text chip1Count;
	Text chip2Count;
	Text chip3Count;

	public TopButtonsPanel(EngineInterface e, boolean enableBlueStars) {

		// The list decides which buttons exist and in what order; Settings is always first.
		final ArrayList<MainMenuView2.TopButtonsModel> list = new ArrayList<MainMenuView2.TopButtonsModel>();
		list.add(MainMenuView2.TopButtonsModel.Settings);
		if (!App.get(PlatformConfigurator.class).isOfflineMode()) {
			list.add(MainMenuView2.TopButtonsModel.Facebook);
		}

		MainMenuTopButton[] sprites = LinkHelper.newArray(MainMenuTopButton.class, list);
		UiHelper2.addActor(this, sprites);

		// The row gap of 30 matches the 30 passed to width() below, so the panel size fits the
		// row.
		CreateHelper2.alignLeftW(0, 0, 30, sprites);

		Callable.CP<MainMenuView2.TopButtonsModel> click = new Callable.CP<MainMenuView2.TopButtonsModel>() {

			@Override
			public void call(MainMenuView2.TopButtonsModel model) {
				// Settings opens the settings view and shows the ad; the other case records an
				// event with the player's cash range, respect range, car count and highest car
				// level, then opens an external page.
				switch (model) {
					case Settings:
						RacingSurfaceView.instance.setNewView(new SettingsView(), false);
						MainMenu.instance.setAdVisible(true);
						break;
					case Facebook:
						HashMap<String, String> event = new HashMap<String, String>();
						event.put("Cash", "$"+ RacingSurfaceView.instance.getPlayerCashRange());
						event.put("RP", ""+ RacingSurfaceView.instance.getPlayerRespectPointsRange());
						event.put("Cars", ""+ App.get(PlayerDataHolder.class).getVar().getPlayerCars().size());
						event.put("Level", String.valueOf(App.get(PlayerApi.class).getPlayerCarMaxLevel()));
						App.get(FlurryEventsMapper.class).onEvent("FB_like_link", event);
						RacingSurfaceView.instance.openURL("http://www.facebook.com/examplepage");
						break;
				}
			}

		};
		OnClickListener.Methods.setSelectedClick(MainMenuView2.TopButtonsModel.Settings, click, sprites);

		// make adaptive size
		UiHelper2.setSize(this, CreateHelper2.width(30, sprites), CreateHelper2.maxHeight(sprites));

		// Without this tab the chip and background fields stay null.
		if (enableBlueStars) {
			addResourceTab(e);
		}
	}

	public void addResourceTab(EngineInterface e) {
		PlayerApi api = App.get(PlayerApi.class);

		// The chain is built from right to left: the legendary count is anchored to the top right,
		// each icon sits 4 left of its count and each next count 15 left of the previous icon, so
		// the creation order must stay as written.
		chip3Count = Ui.text(this, "" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_LEGENDARY), RacingSurfaceView.instance.getMainFont(), 24).color(ChipsUtils.getChipTextColor(ChipsUtils.CHIP_TYPE_LEGENDARY))
				.align(CreateHelper.Align.TOP_RIGHT, -270, 25).done();
		SSprite blue_star = Ui.sprite(this, "graphics/chips/chip3.png").align(chip3Count, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -4, 0).done();
		chip2Count = Ui.text(this, "" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_EPIC), RacingSurfaceView.instance.getMainFont(), 24).color(ChipsUtils.getChipTextColor(ChipsUtils.CHIP_TYPE_EPIC))
				.align(blue_star, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -15, 0).done();
		SSprite yellow_star = Ui.sprite(this, "graphics/chips/chip2.png").align(chip2Count, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -4, 0).done();
		chip1Count = Ui.text(this, "" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_RARE), RacingSurfaceView.instance.getMainFont(), 24).color(ChipsUtils.getChipTextColor(ChipsUtils.CHIP_TYPE_RARE))
				.align(yellow_star, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -15, 0).done();
		SSprite green_star = Ui.sprite(this, "graphics/chips/chip1.png").align(chip1Count, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -4, 0).done();
		chip0Count = Ui.text(this, "" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_COMMON), RacingSurfaceView.instance.getMainFont(), 24).color(ChipsUtils.getChipTextColor(ChipsUtils.CHIP_TYPE_COMMON))
				.align(green_star, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -15, 0).done();
		SSprite white_star = Ui.sprite(this, "graphics/chips/chip0.png").align(chip0Count, CreateHelper.Align.OUTSIDE_CENTER_LEFT, -4, 0).done();

		// The left and right pieces are anchored to the outer ends of the chain and moved behind
		// the other children; the center piece's final place and width are set in realign.
		imageBgLeft = Ui.sprite(this,"graphics/chips/chips-list-back_left.png").align(white_star, CreateHelper.Align.TOP_LEFT, -50, -27).moveBack().done();
		imageBgCenter = Ui.sprite(this,"graphics/chips/chips-list-back_center.png").align(imageBgLeft, CreateHelper.Align.TOP_LEFT, 58, 0).moveBack().done();
		imageBgRight = Ui.sprite(this,"graphics/chips/chips-list-back_right.png").align(chip3Count, CreateHelper.Align.TOP_RIGHT, 64, -30).moveBack().done();

		realign();

	}

	public void updateChipsValue() {
		// chip0Count is set only by addResourceTab, together with the other three counts, so one
		// check covers all four.
		if (chip0Count == null){
			return;
		}
		PlayerApi api = App.get(PlayerApi.class);

		chip0Count.setText("" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_COMMON));
		chip1Count.setText("" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_RARE));
		chip2Count.setText("" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_EPIC));
		chip3Count.setText("" + api.getPlayerVipChips(ChipsUtils.CHIP_TYPE_LEGENDARY));
		realign();
	}

	@Override
	public void realign() {
		super.realign();
		//correct width
		imageBgCenter.setX(imageBgLeft.getX() + imageBgLeft.getSpriteWidth());
		// Scale is the gap between the left piece's right edge and the right piece, divided by the
		// center texture's width: left at 100 and 20 wide, right at 320 and a 50 wide texture give
		// (320 - 100 - 20) / 50 = 4.
		float w2 = (imageBgRight.getX() - imageBgLeft.getX() - imageBgLeft.getSpriteWidth()) / imageBgCenter.getTexture().getOriginalWidth();
		imageBgCenter.setScale(w2, 1);
	}
}
