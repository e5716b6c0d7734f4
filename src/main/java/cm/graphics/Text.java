/*
 * Holds a string with a position, an optional clip rectangle, a rotation, an outline and an alpha
 * animation, and draws it onto the Canvas given through setCanvas. Each draw goes through
 * drawSelf: it converts to parent-local coordinates, skips the text when it is out of range,
 * advances the animation, then scales by the engine's resize coefficients, draws the fill and then
 * the outline, and restores the canvas. The paint comes from ownPaintWhite when set, and otherwise
 * from the shared textPaint; most styling setters create ownPaintWhite lazily. setCanvas must be
 * called before draw, and dispose clears what drawing needs.
 */
package cm.graphics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import cm.common.gdx.app.App;
import cm.common.gdx.creation.TextSetter;
import cm.common.util.CalcUtils;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Disposable;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.ui.UiProperties;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.component.OnClickListener;

/**
 * Keeps the text and draws it
 */
public class Text implements IActor, CanvasDrawable, TextSetter, Disposable {
    static Paint paintBlack = new Paint();
    static Paint paintWhite;
    static boolean lowDevice;

    static {
        // The shared paints are configured once at class load: bold default typeface, centred,
        // size 15, anti-aliased; the black one strokes a 2-pixel outline while the white one
        // fills.
        paintBlack.setARGB(255, 0, 0, 0);
        paintBlack.setTextAlign(Align.CENTER);
        paintBlack.setTextSize(15);
        paintBlack.setTypeface(Typeface.DEFAULT_BOLD);
        paintBlack.setStyle(Style.STROKE);
        paintBlack.setStrokeWidth(2);
        paintBlack.setAntiAlias(true);

        paintWhite = new Paint();
        paintWhite.setARGB(255, 255, 255, 255);
        paintWhite.setTextAlign(Align.CENTER);
        paintWhite.setTextSize(15);
        paintWhite.setTypeface(Typeface.DEFAULT_BOLD);
        paintWhite.setAntiAlias(true);
    }

    private UiProperties props;
    /** stored widget name */
    private String name;
    /** parents */
    protected Group parent;
    private int layer;
    /**
     * updatedLayer is set by setLayer when the value changes and cleared by updateLayer;
     * layerChanged is only ever set to true.
     */
    private boolean updatedLayer;
    private boolean layerChanged;

    /**
     * Target of drawSelf; it must be supplied via setCanvas before drawing, and dispose sets it to
     * null.
     */
    protected Canvas canvas;
    /**
     * Base paint, stored by reference from PaintHolder or from another Text, so it may be shared;
     * it is used whenever ownPaintWhite is null.
     */
    protected Paint textPaint;

    /**
     * Clip rectangle in unscaled units, applied only while clipped is true and multiplied by the
     * resize coefficients at draw time.
     */
    int clipX = 0;
    int clipY = 0;
    int clipWidth = 0;
    int clipHeight = 0;

    boolean clipped = false;

    protected float x;
    protected float y;

    protected boolean visible = true;

    String text;
    /**
     * Per-instance paint that takes priority over textPaint in both drawing and measuring.
     */
    protected Paint ownPaintWhite = null;
    /**
     * When non-null, this paint is drawn over the fill with the same text and position.
     */
    protected Paint outlinePaint = null;

    protected Animation animation = null;
    /**
     * Wall-clock milliseconds from setAnimation; animate measures elapsed time from it.
     */
    protected long animationStartTime = 0;

    protected int angle;

    /**
     * Holds the last clamped value from setAlpha and stays 0 until setAlpha is first called.
     */
    private float alpha;

    /**
     * Reused for every measurement and created on first use.
     */
    Rect bounds;

    private Touchable touchable = Touchable.enabled;

    /** Sets an angle for the text */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Copies the text, clip and own paint from the source but takes a new position; ownPaintWhite
     * and textPaint are the same objects as the source's, so styling one instance changes the
     * other. Angle, outline, visibility and animation are not carried over.
     */
    public Text(Text text, float x, float y) {
        this.x = x;
        this.y = y;
        this.text = text.getText();
        this.ownPaintWhite = text.getOwnPaintWhite();

        paintBlack = Text.paintBlack;
        paintWhite = Text.paintWhite;

        clipX = text.clipX;
        clipY = text.clipY;
        clipHeight = text.clipHeight;
        clipWidth = text.clipWidth;
        clipped = text.clipped;
        lowDevice = Text.lowDevice;

        setPaint(text.textPaint);
    }

    public Text(String text) {
        this.text = text;
        // Position stays at 0,0 until setX, setY or setXY is called.
        setPaint(App.get(PaintHolder.class).getTextPaint());
    }

    public Text(String text, float x, float y) {
        this.x = x;
        this.y = y;
        this.text = text;

        setPaint(App.get(PaintHolder.class).getTextPaint());
    }

    /**
     * Clears the text, the clip and the own paint; position, outline, angle and animation are
     * kept.
     */
    public void reset() {
        text = "";
        clipped = false;
        ownPaintWhite = null;
    }

    /**
     * An existing own paint is reused, so properties not set here, such as alpha, carry over from
     * earlier calls.
     */
    public void setOwnPaint(int textSize, int color, Align align, Typeface typeface) {
        initOwnPaint();
        ownPaintWhite.setColor(color);
        ownPaintWhite.setTextAlign(align);
        ownPaintWhite.setTextSize(textSize);
        ownPaintWhite.setTypeface(typeface);
        ownPaintWhite.setAntiAlias(true);
    }

    public void setTextAlign(Align align) {
        initOwnPaint();
        ownPaintWhite.setTextAlign(align);
    }

    public void setTextSize(int size) {
        initOwnPaint();
        ownPaintWhite.setTextSize(size);
    }

    public void setTypeFace(Typeface face) {
        initOwnPaint();
        ownPaintWhite.setTypeface(face);
    }

    private void initOwnPaint() {
        // The new paint has default settings and does not start from textPaint, so calling only
        // setTextSize, for example, drops textPaint's colour and typeface.
        if (ownPaintWhite == null) {
            ownPaintWhite = new Paint();
        }
    }

    public void setOwnPaint(int textSize, int color, Align align) {
        setOwnPaint(textSize, color, align, Typeface.DEFAULT_BOLD);
    }

    public void setOwnPaint(int textSize, int color, Typeface typeface) {
        setOwnPaint(textSize, color, Align.CENTER, typeface);
    }

    public void setOwnPaint(int textSize, int color) {
        setOwnPaint(textSize, color, Align.CENTER, Typeface.DEFAULT_BOLD);
    }


    /**
     * Unlike setColor, this does not create the own paint, so a setOwnPaint or another styling
     * call must come first.
     */
    public void setOwnPaintColor(int color) {
        ownPaintWhite.setColor(color);
    }

    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public void setOutline(Paint originaPaint, int borderColor, int borderSize) {
        // Align, size and typeface are copied once, so later changes to the source paint are not
        // followed by the outline.
        outlinePaint = new Paint();
        outlinePaint.setTextAlign(originaPaint.getTextAlign());
        outlinePaint.setTextSize(originaPaint.getTextSize());
        outlinePaint.setTypeface(originaPaint.getTypeface());
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Style.STROKE);
        outlinePaint.setStrokeWidth(borderSize);
        outlinePaint.setColor(borderColor);
    }

    public void setClip(float x, float y, float width, float height) {
        clipped = true;
        // The int casts truncate toward zero, e.g. 10.7 becomes 10.
        clipX = (int) x;
        clipY = (int) y;
        clipWidth = (int) width;
        clipHeight = (int) height;
    }

    /** Draws the text. */
    public void drawSelf() {
        Canvas canvas = this.canvas;
        Paint textPaint = this.textPaint;
        if (!visible) {
            return;
        }
        float x = this.x;
        float y = this.y;
        // Positions are stored in parent space when a parent is set and are converted here before
        // culling and drawing.
        if (parent != null) {
            x = CreateHelper2.toLocalX(this, x);
            y = CreateHelper2.toLocalY(this, y);
        }
        // Horizontal culling uses the measured width: at x = -50 with width 40 the right edge is
        // -10, so nothing is drawn.
        if (x > 800 || x + getTextWidth() < 0) {
            return;
        }

        // Vertical culling treats the text size as the extent above and below y, and checks both
        // paints, so either one can cause a skip.
        if (ownPaintWhite != null && y + ownPaintWhite.getTextSize() < 0) {
            return;
        }

        if (y + textPaint.getTextSize() < 0) {
            return;
        }

        if (ownPaintWhite != null && y - ownPaintWhite.getTextSize() > 480) {
            return;
        }
        if (y - textPaint.getTextSize() > 480) {
            return;
        }
        // Runs after culling and before drawing so that this frame uses the animated alpha;
        // progress comes from wall-clock time, so skipped frames do not delay it.
        animate();
        canvas.save();

        float xResizeCoef = Engine.instance.getXResizeCoef();
        float yResizeCoef = Engine.instance.getYResizeCoef();

        if (clipped) {
            // With clip 10,0,100,50 and an x coefficient of 1.5, the horizontal clip runs from 15
            // to 165.
            canvas.clipRect(clipX * xResizeCoef, clipY * yResizeCoef, (clipX + clipWidth) * xResizeCoef,
                    (clipY + clipHeight) * yResizeCoef);
        }

        float x_tr = x * xResizeCoef;
        float y_tr = y * yResizeCoef;

        if (!Engine.ACCELERATED_SURFACE) {
            // Here the canvas scale handles both position and glyph size, so the unscaled x and y
            // are passed and the rotation pivot is in unscaled units.
            canvas.scale(xResizeCoef, yResizeCoef);
            canvas.rotate(angle, x, y);
            canvas.drawText(text, x, y, (ownPaintWhite != null ? ownPaintWhite : textPaint));
        } else {
            // Without canvas scaling, the position is multiplied directly and the text size is
            // scaled by xResizeCoef only, e.g. 20 becomes 30 at 1.5. The original size is put back
            // afterwards because the paint may be shared.
            if (ownPaintWhite != null) {
                float savedSize = ownPaintWhite.getTextSize();
                ownPaintWhite.setTextSize(ownPaintWhite.getTextSize() * xResizeCoef);
                canvas.rotate(angle, x_tr, y_tr);
                canvas.drawText(text, x_tr, y_tr, ownPaintWhite);
                ownPaintWhite.setTextSize(savedSize);
            } else {
                float savedSize = textPaint.getTextSize();
                textPaint.setTextSize(textPaint.getTextSize() * xResizeCoef);
                canvas.rotate(angle, x_tr, y_tr);
                canvas.drawText(text, x_tr, y_tr, textPaint);
                textPaint.setTextSize(savedSize);
            }
        }
        // The outline follows the same coordinates, size and rotation as the filled glyphs.
        if (outlinePaint != null) {
            // It is drawn after the fill so the stroke sits on top of the glyphs.
            if (!Engine.ACCELERATED_SURFACE) {
                canvas.drawText(text, x, y, outlinePaint);
            } else {
                float savedSize = outlinePaint.getTextSize();
                outlinePaint.setTextSize(outlinePaint.getTextSize() * xResizeCoef);
                canvas.drawText(text, x_tr, y_tr, outlinePaint);
                outlinePaint.setTextSize(savedSize);
            }
        }
        // Undoes the clip, scale and rotation so that they do not affect later drawing on the same
        // canvas.
        canvas.restore();

    }

    /**
     * Return the height of text
     *
     * @return Float
     */
    public float getTextHeight() {
        return getTextHeight(getText());
    }

    /**
     * Measures at the paint's unscaled size with getTextBounds, which gives the tight ink bounds;
     * the text must be non-null.
     */
    public float getTextWidth(String text) {
        if (bounds == null) bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    public float getTextHeight(String text) {
        if (bounds == null) bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * Return the width of text
     *
     * @return Float
     */
    public float getTextWidth() {
        return getTextWidth(getText());
    }

    /**
     * Returns an actual paint used while drawing
     */
    protected Paint getPaint() {
        return ownPaintWhite != null ? ownPaintWhite : textPaint;
    }

    /**
     * Returns text
     */
    public String getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text) {
        // Input that StringHelper.isEmpty reports as empty is stored as "", so getText returns ""
        // rather than the original value.
        this.text = StringHelper.isEmpty(text) ? "" : String.valueOf(text);
    }

    /**
     * Returns own paint for white text
     */
    public Paint getOwnPaintWhite() {
        return ownPaintWhite;
    }

    /** Sets own paint for white text
     * @param ownPaintWhite the ownPaintWhite to set */
    public void setOwnPaintWhite(Paint ownPaintWhite) {
        this.ownPaintWhite = ownPaintWhite;
    }

    /** Whether it must be drawn or not */
    public boolean isVisible() {
        return visible;
    }

    /** @see #isVisible()
     * @param visible the visible to set */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(float alpha) {
        // Values are clamped to 0..1. When there is no own paint, textPaint is copied first so
        // that colour and size are kept; for example, 0.5 gives an alpha of 127.
        this.alpha = alpha = CalcUtils.limit(alpha, 0f, 1f);
        if (ownPaintWhite == null) {
            ownPaintWhite = new Paint(textPaint);
        }
        ownPaintWhite.setAlpha((int) (alpha * 255));
    }

    /** @return current x location */
    public float getX() {
        return x;
    }

    /**
     * Sets X location
     */
    public void setX(float x) {
        this.x = x;
    }

    /** @return current y location */
    public float getY() {
        return y;
    }

    /** Sets Y location */
    public void setY(float y) {
        this.y = y;
    }

    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** @return last alpha value set */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Fades in text
     */
    public void fadeIn(long duration) {
        // Takes effect on the next drawSelf, where animate applies it through setAlpha.
        AlphaAnimation a = new AlphaAnimation(0, 1);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(duration);
        setAnimation(a);
    }

    /**
     * Fades out text
     */
    public void fadeOut(long duration) {
        AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(duration);
        setAnimation(a);
    }

    @Override
    public void dispose() {
        // After this the instance must not be drawn, since drawSelf needs both the canvas and
        // textPaint.
        canvas = null;
        textPaint = null;
        parent = null;
        props = null;
        animation = null;
    }

    /**
     * Sets animation to the text
     */
    public void setAnimation(Animation animation) {
        // Replaces any running animation and restarts its clock.
        this.animation = animation;
        animationStartTime = System.currentTimeMillis();
    }

    /**
     * Animates the text
     */
    protected void animate() {
        if (animation == null) {
            return;
        }
        Transformation trans = new Transformation();
        // With a 500 ms duration started 200 ms ago, the transformation is taken at 40% of the
        // interpolated range; only its alpha is used.
        animation.getTransformation(System.currentTimeMillis() - animationStartTime, trans);
        int type = trans.getTransformationType();
        if (type == Transformation.TYPE_ALPHA || Transformation.TYPE_BOTH == type) {
            setAlpha(trans.getAlpha());
        }

        // The ended animation is dropped, and the alpha from its last frame stays on the paint.
        if (animation.hasEnded()) {
            animation = null;
        }
    }

    @Override
    public int getLayer() {
        return layer;
    }

    @Override
    public void update(long delta) {
    }

    @Override
    public void remove() {
    }

    @Override
    public float height() {
        // Measured from the current text with the active paint.
        return getTextHeight();
    }

    @Override
    public float width() {
        return getTextWidth();
    }

    @Override
    public void draw() {
        drawSelf();
    }

    private void setPaint(Paint p) {
        textPaint = p;
    }

    @Override
    public void setParentView(GeneralView parent) {
    }

    @Override
    public boolean touchDown(float x, float y) {
        return false;
    }

    @Override
    public boolean touchUp(float x, float y) {
        return false;
    }

    @Override
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void setParent(Group group) {
        this.parent = group;
    }

    @Override
    public Group getParent() {
        return this.parent;
    }

    @Override
    public void setHeight(float height) {
    }

    @Override
    public void setWidth(float width) {
    }

    @Override
    public void addTouchDownClick(OnClickListener listener) {

    }

    @Override
    public void addListener(OnClickListener listener) {

    }

    @Override
    public void recycle() {

    }

    @Override
    public void setColor(int color) {
        initOwnPaint();
        ownPaintWhite.setColor(color);
    }

    @Override
    public void setProps(UiProperties props) {
        this.props = props;
    }

    @Override
    public UiProperties getProps() {
        return props;
    }

    public void setAntiAlias(boolean flag) {
        initOwnPaint();
        ownPaintWhite.setAntiAlias(flag);
    }

    @Override
    public void setTouchable(Touchable touchable) {
        this.touchable = touchable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean updatedLayer() {
        return updatedLayer;
    }

    @Override
    public void updateLayer() {
        updatedLayer = false;
    }

    public void setUpdatedLayer(boolean b) {
        updatedLayer = b;
    }

    @Override
    public void setLayer(int layer) {
        // Once updatedLayer is true it stays true until updateLayer, even if the layer is set
        // back: at layer 2, setLayer(3) then setLayer(2) still leaves it true.
        if (!updatedLayer) {
            updatedLayer = this.layer != layer;
            layerChanged = true;
        }
        this.layer = layer;
    }

    @Override
    public int getColor() {
        // Reports white whenever there is no own paint, whatever colour textPaint has.
        return ownPaintWhite == null ? Color.WHITE : ownPaintWhite.getColor();
    }

    @Override
    public void addAction(IAction action) {
    }
}
