/*
 * Draws a badge that counts down to an expiry date. setDate() stores the date and formats the
 * remaining time into the rotated text at once. Later calls to update() reformat it, and realign()
 * re-centres the text over the badge image after every change.
 */
package com.telrilin.engine.view.component.payment;

import cm.common.gdx.creation.TextSetter;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.Date;

public class BonusChipsDate extends Group2 implements TextSetter {
	SSprite bg;
	Text text;
	Date expiredDate;

	public BonusChipsDate() {
		bg = Ui.sprite(this, "graphics/bank/badge_date.png").copyDimension().done();
		text = Ui.text(this, "22:22:21", RacingSurfaceView.instance.getMainFont(), 18) //
				.color(255, 255, 255).done();
		text.setAngle(-45);

		realign();
	}

	/**
	 * Needs expiredDate, so setDate() must run before the first call.
	 */
	public void update() {
		long delta = (expiredDate.getTime() - System.currentTimeMillis()) / 1000;
		// Once the date has passed, the badge hides itself and shows zeros.
		if (delta < 0) {
			setVisible(false);
			delta = 0;
		}

		String chipsText;
		// Above one day, the text shows days:hours:minutes, so 90061 s gives "01:01:01". Otherwise
		// it shows hours:minutes:seconds, so 3725 s gives "01:02:05". Exactly 86400 s takes the
		// second branch and gives "24:00:00".
		if (delta > 60 * 60 * 24) {
			int minutes = (int) (delta % 3600 / 60);
			int hoursTotal = (int) (delta / 3600);
			int hours = hoursTotal % 24;

			chipsText = String.format("%02d:%02d:%02d", hoursTotal / 24, hours, minutes);
		} else {
			int sec = (int) (delta % 60);
			int minutesTotal = (int) (delta / 60);
			int minutes = minutesTotal % 60;

			chipsText = String.format("%02d:%02d:%02d", minutesTotal / 60, minutes, sec);
		}
		setText(chipsText);
	}

	public void setDate(Date date) {
		this.expiredDate = date;
		update();
	}

	@Override
	public void setText(CharSequence txt) {
		text.setText(txt);
		realign();
	}

	@Override
	public void realign() {
		super.realign();
		// Centres the visible text across the badge width, 18 units below the group's mid-height.
		CreateHelper2.alignCenterW(0, height() / 2 + 18, 6, bg.width(), UiHelper2.getVisible(text));
	}

}
