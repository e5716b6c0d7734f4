/*
 * Builds and positions the on-screen entry for one offer in a more-games list, using the engine's
 * named sprites and texts. The constructor loads shared textures once and creates sprites whose
 * names end in the offer id, so several entries can coexist. It also creates the title,
 * description, prize and label texts, then clips everything to one rectangle and sets the layers.
 * move must be called afterwards to place every part relative to the entry's origin. The reward
 * sprite and the prize texts are added to the engine only when the offer's prize is positive.
 */
package com.telrilin.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.utils.Offer;

import java.util.ArrayList;

public class MoreGamesElement {

    Offer offer;
    ArrayList<Text> description;
    Text name, button, prize;
    public String id;

    public MoreGamesElement(EngineInterface g2d, Offer offer, Typeface mainFont, int x, int y, int w, int h) {
        description = new ArrayList<Text>();
        id = offer.getId();

        // A shared texture is added only when no texture with that name exists yet, so later
        // entries reuse it.
        if (g2d.getTexture("greenButton") == null) {
            g2d.addTexture("greenButton", "graphics/moregames/btnDownload.png", Config.ARGB_8888);
        }

        if (g2d.getTexture("barMore") == null) {
            g2d.addTexture("barMore", "graphics/moregames/barMore.png", Config.ARGB_8888);
        }

        if (g2d.getTexture("whitePlate") == null) {
            g2d.addTexture("whitePlate", "graphics/moregames/whitePlate.png", Config.ARGB_8888);
        }
        if (g2d.getTexture("btnReward") == null) {
            g2d.addTexture("btnReward", "graphics/moregames/btnReward.png");
        }

        // The offer picture is built from the offer's own data; g2d must actually be an Engine, or
        // the cast throws ClassCastException.
        if (g2d.getTexture("offerImage" + offer.getId()) == null) {
            ((Engine) g2d).addTexture("offerImage" + offer.getId(), offer.getData());
        }

        this.offer = offer;
        g2d.addSprite("offerImage" + offer.getId(), "offerImage" + offer.getId(), 0, 0);
        g2d.addSprite("greenButton" + offer.getId(), "greenButton", 0, 0).setScaleIndex(0.75f);
        g2d.addSprite("whitePlate" + offer.getId(), "whitePlate", 0, 0);
        g2d.addSprite("barMore" + offer.getId(), "barMore", 0, 0);

        if (offer.getPrize() > 0) {
            g2d.addSprite("btnReward" + offer.getId(), "btnReward", 0, 0);
        }

        Paint paint = new Paint();

        paint.setColor(0xFFFFFFFF);

        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(24);
        paint.setTypeface(mainFont);
        paint.setAntiAlias(true);
        paint.setShadowLayer(2, 1, 1, 0xFF000000);
        name = new Text(offer.getTitle(), 0, 0);
        name.setOwnPaintWhite(paint);

        // textCheck is never drawn. Its paint has the same size, colour and font as the
        // description texts, so splitString measures with the same paint they are drawn with.
        Text textCheck = new Text("", 0, 0);
        textCheck.setOwnPaint(20, 0xFF666666, Paint.Align.LEFT, mainFont);
        String[] words = ((Engine) g2d).splitString(offer.getDescription(), textCheck.getOwnPaintWhite(), 306, 0, ' ').toArray(new String[0]);


        for (String string : words) {

            Text element = new Text(string, 0, 0);
            element.setOwnPaint(20, 0xFF666666, Paint.Align.LEFT, mainFont);
            description.add(element);

        }

        // The prize and label texts are always created, since move positions them unconditionally,
        // but they are added to the engine only for a positive prize.
        prize = new Text((offer.getPrize()) + " RP", 0, 0);
        prize.setOwnPaint(24, 0xFFFE9500, Paint.Align.CENTER, mainFont);

        button = new Text("Reward:", 0, 0);
        button.setOwnPaint(24, 0xFFFFFFFF, Paint.Align.CENTER, mainFont);

        g2d.addText(name);

        for (Text string : description) {
            g2d.addText(string);
        }

        if (offer.getPrize() > 0) {
            g2d.addText(prize);
            g2d.addText(button);
        }

        g2d.getSprite("offerImage" + offer.getId()).setClip(x, y, w, h);
        g2d.getSprite("greenButton" + offer.getId()).setClip(x, y, w, h);
        g2d.getSprite("whitePlate" + offer.getId()).setClip(x, y, w, h);
        g2d.getSprite("barMore" + offer.getId()).setClip(x, y, w, h);

        if (offer.getPrize() > 0) {
            g2d.getSprite("btnReward" + offer.getId()).setClip(x, y, w, h);
        }

        // The plate sits lowest at 8, the button, bar and reward badge at 10, and the offer
        // picture on top at 11.
        g2d.getSprite("whitePlate" + offer.getId()).setLayer(8);
        g2d.getSprite("greenButton" + offer.getId()).setLayer(10);
        g2d.getSprite("barMore" + offer.getId()).setLayer(10);
        if (offer.getPrize() > 0) {
            g2d.getSprite("btnReward" + offer.getId()).setLayer(10);
        }
        g2d.getSprite("offerImage" + offer.getId()).setLayer(11);
        name.setClip(x, y, w, h);
        for (Text string : description) {
            string.setClip(x, y, w, h);
        }
        if (offer.getPrize() > 0) {
            prize.setClip(x, y, w, h);

            button.setClip(x, y, w, h);
        }
    }

    public void move(EngineInterface g2d, int x, int y) {
        // Offsets are relative to the entry origin. For x=0, y=0 the plate lands at (74,0), the
        // picture at (80,5), the bar at (276,5) and the title at (285,28).
        g2d.getSprite("offerImage" + offer.getId()).setXY(x + 74 + 6, y + 5);
        g2d.getSprite("barMore" + offer.getId()).setXY(x + 74 + 200 + 2, y + 5);
        g2d.getSprite("greenButton" + offer.getId()).setXY(x + 590, y + 60);
        g2d.getSprite("whitePlate" + offer.getId()).setXY(x + 74, y);
        if (offer.getPrize() > 0) {
            g2d.getSprite("btnReward" + offer.getId()).setXY(x + 600, y + 42);
        }
        name.setX(x + 286 - 1);
        name.setY(y + 28);
        int i = 0;
        // Description lines stack 25 units apart starting at y+57, so the third line sits at
        // y+107.
        for (Text string : description) {
            string.setX(x + 286);
            string.setY(y + 57 + i * 25);
            i++;
        }
        prize.setX(x + 660);
        prize.setY(y + 87);
        button.setX(x + 660);
        button.setY(y + 63);
    }
}
