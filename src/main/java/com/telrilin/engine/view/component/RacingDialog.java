/*
 * Modal dialog drawn as a centered frame with an upper-case header, a word-wrapped message that
 * can change color mid-text, an optional tutor picture, a close sprite and ButtonMain buttons.
 * setup loads textures by name if missing, builds the sprites and header, then calls setMessage,
 * which turns the text into positioned Text pieces that draw paints each frame. touchDown and
 * touchUp only react inside the frame's bounds: the close sprite closes the dialog on a press
 * followed by a release, and other touches go to every button. dismiss hides the buttons and then
 * notifies the close listener.
 */
package com.telrilin.engine.view.component;

import android.graphics.Paint;

import cm.common.gdx.creation.Create;
import cm.graphics.Canvas;
import cm.graphics.Engine;
import cm.graphics.EngineInterface;
import cm.graphics.ISprite;
import cm.graphics.SSprite;
import cm.graphics.Text;

import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.SoundManager;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.RacingSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** RACING Dialog */
public class RacingDialog extends DrDialog {
    /**
     * Shared listener that closes whatever dialog Engine.instance currently shows, so it can be
     * given to any button as its click handler.
     */
    public static final OnClickListener closeDialogClick = new OnClickListener() {
        @Override
        public void click() {
            Engine.instance.closeDialog();
        }
    };
    ViewListener mListener;
    private ArrayList<ButtonMain> mButtons = new ArrayList<ButtonMain>();
    private Text mHeaderText;
    private Paint mHeaderPaint;
    private ArrayList<Text> mDescriptionText;

    private ISprite mCloseSprite;
    private ISprite mFrameSprite;
    private ISprite mTutorSprite;
    /**
     * Wrapped lines from the last setMessage call, still holding '|' markers where color tags
     * were; null until the first call.
     */
    private ArrayList<String> lines;

    private int mStage;
    private boolean mIsDismissable = true;
    /**
     * When true, addButton leaves button positions to the caller; set it before adding buttons,
     * because positions are applied at add time.
     */
    private boolean customButtons = false;

    /**
     * closeDialogListener runs from dismiss, while closeButtonListener runs only when the close
     * sprite is tapped.
     */
    protected OnClickListener closeDialogListener = null;
    protected OnClickListener closeButtonListener = null;

    /**
     * Static, so the last setup call on any dialog overwrites it.
     */
    public static int tutorID;
    /**
     * textSize and lineOffsetH are read only when setMessage builds the Text pieces, so changing
     * them afterwards has no effect until the message is set again.
     */
    int textSize = 24;
    private int lineOffsetH = 28;

    /**
     * Shared y of every automatically placed button.
     */
    private static final float BUTTON_ROW_Y = 320;

    /**
     * Builds nothing, so a subclass must call setup before the dialog is drawn or touched, since
     * draw and the touch handlers use the sprites setup creates.
     */
    public RacingDialog() {
    }

    public RacingDialog(String header, String text, int tutorID, int textSize, int lineOffsetH) {
        setup(header, text, tutorID, textSize, lineOffsetH);
    }

    public void setCustomButtons(boolean customButtons) {
        this.customButtons = customButtons;
    }

    public RacingDialog(String header, String text, boolean tutor) {
        // true maps to tutor image 0 and false to -1, which means no tutor.
        this(header, text, tutor ? 0 : -1);
    }

    /**
     * @param tutorID zero based tutor ID or -1 in case of no tutor
     */
    public RacingDialog(String header, String text, int tutorID) {
        this(header, text, tutorID, 24, 28);
    }

    public RacingDialog(String header, String text) {
        this(header, text, false);
    }

    /**
     * mListener and textSize are set first because setMessage, called last, reads both.
     */
    protected void setup(String header, String text, int tutorID, int textSize, int lineOffsetH) {
        mListener = RacingSurfaceView.instance;
        final EngineInterface engine = Engine.instance;
        this.textSize = textSize;
        setLineOffsetH(lineOffsetH);

        RacingDialog.tutorID = tutorID;

        // load frame
        if (engine.getTexture("dialog_frame") == null) {
            // Textures are registered under fixed names only if missing, so later dialogs reuse
            // them.
            engine.addTexture("dialog_frame", "graphics/menu/dialog_frame.png", Config.RGB_565);
        }

        // load close button

        if (engine.getTexture("dialog_close") == null) {
            engine.addTexture("dialog_close", "graphics/menu/dialog_close.png", Config.RGB_565);
        }

        // load tutor image
        if (tutorID >= 0 && engine.getTexture("dialog_tutor" + tutorID) == null) {
            // Each tutor ID gets its own texture name, e.g. ID 2 loads dialog_tutor2.png as
            // dialog_tutor2.
            engine.addTexture("dialog_tutor" + tutorID, "graphics/menu/dialog_tutor" + tutorID + ".png",
                    Config.RGB_565);
        }

        // create sprites

        mFrameSprite = engine.createSprite(engine.getTexture("dialog_frame"));
        // The frame is centered on x = 400, so the touch tests treat its x as the middle and its y
        // as the top edge.
        mFrameSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mFrameSprite.setXY(400, 95);

        mCloseSprite = engine.createSprite(engine.getTexture("dialog_close"));
        mCloseSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
        mCloseSprite.setXY(620, 102);
        // Two tiles: index 0 is the normal look and index 1 marks the close sprite as pressed
        // between touchDown and touchUp.
        mCloseSprite.setTiles(1, 2);
        mCloseSprite.setTileIndex(0);

        if (tutorID >= 0) {
            mTutorSprite = engine.createSprite(engine.getTexture("dialog_tutor" + tutorID));
            mTutorSprite.setAlignHorizontal(ISprite.SAlign.ALIGN_HORIZONTAL_CENTER);
            mTutorSprite.setXY(580, 147);
            mTutorSprite.setClip(150, 142, 491, 244);
            mTutorSprite.setLayer(14);
        }

        // setup paint objects

        if (mHeaderPaint == null) {
            mHeaderPaint = new Paint();
            mHeaderPaint.setColor(0xff8addff);
            mHeaderPaint.setTextAlign(Paint.Align.LEFT);
            int size = 28;
            mHeaderPaint.setTextSize(size);
            mHeaderPaint.setTypeface(mListener.getMainFont());
            mHeaderPaint.setAntiAlias(true);
            mHeaderPaint.setShadowLayer(3, 0, 0, -16777216);
        }

        // setup header

        mHeaderText = new Text(header.toUpperCase(), 170, 130);
        mHeaderText.setOwnPaintWhite(mHeaderPaint);

        // setup message
        setMessage(engine, text, tutorID >= 0 ? true : false);

    }

    @Override
    public boolean isDismissable() {
        return mIsDismissable;
    }

    public void setDismissable(boolean isDismissable) {
        this.mIsDismissable = isDismissable;
    }

    @Override
    public boolean touchDown(EngineInterface engine, float x, float y) {
        // Hit box of the center-aligned frame: x within half its width of getX(), y between its
        // top and bottom.
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2 && y > mFrameSprite.getY()
                && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

            // check buttons
            if (mCloseSprite.touchedIn(x, y, 30)) {
                mCloseSprite.setTileIndex(1);
            } else {
                mCloseSprite.setTileIndex(0);
            }

            for (ButtonMain b : mButtons) {
                b.touchDown(engine, x, y);
            }

            // Touches inside the frame are consumed even when nothing in it is hit.
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(EngineInterface engine, float x, float y) {
        if (x > mFrameSprite.getX() - mFrameSprite.getSpriteWidth() / 2
                && x < mFrameSprite.getX() + mFrameSprite.getSpriteWidth() / 2 && y > mFrameSprite.getY()
                && y < mFrameSprite.getY() + mFrameSprite.getSpriteHeight()) {

            // Closing needs a dismissable dialog, a release passing the same touchedIn test and
            // tile 1 set by the matching touchDown; it returns before the buttons see the release.
            if (isDismissable() && mCloseSprite.touchedIn(x, y, 30) && mCloseSprite.getTileIndex() == 1) {
                engine.closeDialog();

                // play close sound
                SoundManager.playSound(SoundManager.SND_CLICK);

                // click close button listener
                if (closeButtonListener != null) {
                    closeButtonListener.click();
                }
                return true;
            }

            for (ButtonMain b : mButtons) {
                b.touchUp(engine, x, y);
            }

            return true;
        } else {
            // A release outside the frame clears any pending close press.
            mCloseSprite.setTileIndex(0);
            return false;
        }
    }

    /**
     * Add button.
     * <p/>
     * You can add one button at once or add couple of buttons - they will be aligned automatically
     */
    public void addButton(ButtonMain button) {
        mButtons.add(button);

        // Lays out one, two or three buttons at x 400, then 310 and 490, then 240, 400 and 560
        // with all three narrowed to 0.85 width; a fourth or later button keeps whatever position
        // it already had.
        if (!customButtons) {
            if (mButtons.size() == 1) {
                button.setXY(400, BUTTON_ROW_Y);
            } else if (mButtons.size() == 2) {
                mButtons.get(0).setXY(310, BUTTON_ROW_Y);
                mButtons.get(1).setXY(490, BUTTON_ROW_Y);
            } else if (mButtons.size() == 3) {
                mButtons.get(0).setXY(240, BUTTON_ROW_Y);
                mButtons.get(0).setScaleX(0.85f);
                mButtons.get(1).setXY(400, BUTTON_ROW_Y);
                mButtons.get(1).setScaleX(0.85f);
                mButtons.get(2).setXY(560, BUTTON_ROW_Y);
                mButtons.get(2).setScaleX(0.85f);
                // TODO implement more generic algorithm
            }
        }

        // set select for the first button
        boolean first = true;
        // Selection is reset on each add, so the first button added stays selected and all others
        // are deselected.
        for (ButtonMain b : mButtons) {
            if (first) {
                b.select();
            } else {
                b.deselect();
            }
            first = false;
        }
    }

    public void setCloseButtonListener(OnClickListener listener) {
        this.closeButtonListener = listener;
    }

    public void setCloseListener(OnClickListener listener) {
        this.closeDialogListener = listener;
    }

    @Override
    public void dismiss(EngineInterface engine) {
        // hide buttons and run their processing to the end
        for (ButtonMain b : mButtons) {
            b.hide();
            b.process(engine, Integer.MAX_VALUE);
        }

        if (closeDialogListener != null) {
            closeDialogListener.click();
        }
    }

    /** Returns the number of stored message lines. */
    public int getLinesCount() {
        return lines == null ? 0 : lines.size();
    }

    /**
     * Use this method to change the current dialog message
     */
    public void setMessage(EngineInterface engine, String text, boolean hasTutor) {
        // Replaces all previous message pieces; the new Text objects are only stored here and
        // painted by draw.
        mDescriptionText = new ArrayList<Text>();

        // emptyText only supplies a paint with the message size and font, which splitString uses
        // to measure line widths.
        Text emptyText = new Text("", 0, 0);
        emptyText.setOwnPaint(textSize, -1, Paint.Align.LEFT, mListener.getMainFont());

        // prepare words wrap
        lines = ((Engine) engine).splitString(text.replaceAll("\\[color=?([^]]*)\\]", "|"), emptyText
                .getOwnPaintWhite(), 460 - (hasTutor ? 115 : 0), 0, ' ');
        // Color tags were replaced by '|' before wrapping so the markers survive into the lines.
        // colors holds -1 for text before the first tag, then one entry per tag in order: blue and
        // yellow map to fixed values, other names go through Create.parseColor.
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(-1);
        if (text.split("\\[color=?([^]]*)\\]").length > 1) {
            Pattern p = Pattern.compile("\\[color=?([^]]*)\\]");
            Matcher m = p.matcher(text);
            while (m.find()) {
                String color = m.group(1).toLowerCase();
                colors.add(color.equals("blue") ? 0xFF8ADDFF : color.equals("yellow") ? 0xFFEEDAAB : Create.parseColor(color));
            }
        }
        // process all splitted lines
        float cx = 170;
        // colorIndex is not reset per line, so a color started on one wrapped line continues on
        // the next. Example: 'Win [color=blue]big[color=yellow] now' becomes 'Win |big| now' with
        // colors [-1, blue, yellow], and the parts 'Win ', 'big', ' now' get indexes 0, 1 and 2.
        // An index past the list is clamped to its last color.
        int colorIndex = 0;
        for (int i = 0; i < lines.size(); i++) {
            // prepare line
            String line = lines.get(i);
            // Each line starts again at x = 170, with y = 172 + lineOffsetH * i, e.g. the third
            // line at 228 with the default 28.
            cx = 170;

            String[] parts = line.split("\\|");
            for (int k = 0; k < parts.length; k++) {
                // select color
                if (k > 0) {
                    colorIndex++;
                }

                // prepare word
                String word = parts[k];

                // An empty part, such as the one before a marker at the start of a line, still
                // advanced the color index above but draws nothing.
                if (word.length() == 0) {
                    continue;
                }

                // create word text
                Text wordText = new Text(word, cx, (lineOffsetH * i) + 172);
                wordText.setOwnPaint(textSize, colors.get(Math.min(colorIndex, colors.size() - 1)), Paint.Align.LEFT, mListener.getMainFont());
                mDescriptionText.add(wordText);

                // increment x
                cx += wordText.getTextWidth();
            }
        }
    }

    public void setLineOffsetH(int lineOffsetH) {
        this.lineOffsetH = lineOffsetH;
    }

    public int getStage() {
        return mStage;
    }

    public void setStage(int stage) {
        this.mStage = stage;
    }

    public ButtonMain getButton(int index) {
        // Indexes past the last button give null.
        return index < mButtons.size() ? mButtons.get(index) : null;
    }

    /**
     * Painted in a fixed order, so later items cover earlier ones: frame, close sprite only when
     * dismissable, tutor, header, message pieces, then buttons.
     */
    @Override
    public void draw(Canvas canvas, Paint paint, Paint paint2) {
        // frame sprite
        ((SSprite) mFrameSprite).preloadTexture();
        ((SSprite) mFrameSprite).setCanvas(canvas);
        mFrameSprite.draw();

        if (isDismissable()) {
            // close sprite
            ((SSprite) mCloseSprite).preloadTexture();
            ((SSprite) mCloseSprite).setCanvas(canvas);
            mCloseSprite.draw();
        }

        // tutor sprite
        if (mTutorSprite != null) {
            ((SSprite) mTutorSprite).preloadTexture();
            ((SSprite) mTutorSprite).setCanvas(canvas);
            mTutorSprite.draw();
        }

        // header

        mHeaderText.setCanvas(canvas);
        mHeaderText.drawSelf();

        // lines
        for (Text t : mDescriptionText) {
            t.setCanvas(canvas);
            t.drawSelf();
        }

        // buttons
        for (ButtonMain b : mButtons) {
            b.drawSelf(canvas, paint2);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
