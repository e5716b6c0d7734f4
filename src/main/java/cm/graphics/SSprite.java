/*
 * Draws a sprite onto an Android Canvas, either as a filled rectangle or as a texture that can be
 * cut into a grid of tiles and animated frame by frame. A caller hands in a Canvas with setCanvas
 * and then calls draw each frame. draw loads the texture, applies any fade, moves the frame
 * animation on by wall-clock time, aligns and culls the position, picks a paint, and hands off to
 * the texture's draw methods. update runs queued actions. touchUp and touchDown hit-test the
 * sprite and fire the registered click listeners.
 */
package cm.graphics;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import cm.common.gdx.app.App;
import cm.common.util.CalcUtils;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.scenes.scene2d.CreateHelper2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.cm.Bitmap.Config.Config;
import com.telrilin.engine.AnimationHandler;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.storage.Options;
import com.telrilin.engine.ui.Group;
import com.telrilin.engine.ui.UiProperties;
import com.telrilin.engine.ui.actions.IAction;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.OnClickListener;

import java.io.IOException;

/**
 * A sprite has three modes. When rectangle is true it fills rectWidth by rectHeight with paint.
 * Otherwise it draws its texture, split into an xFrames by yFrames tile grid where frameIdx picks
 * the tile.
 */
public class SSprite implements ISprite, CanvasDrawable, Disposable {
    /**
     * Fixed time per frame in milliseconds, used when animationTickTimeArray is null.
     */
    int animationTickTime;
    /**
     * Per-frame times in milliseconds, indexed by the current frameIdx.
     */
    int[] animationTickTimeArray;
    int animationStartFrame;
    int animationEndFrame;
    Paint colorPaint, paint, paintLines;
    /**
     * Wall-clock time of the last frame change; draw compares the elapsed time against the tick
     * time.
     */
    long lastTickTime;
    boolean animationHide;

    @Override
    public void setImage(String texturePath) {
        // Uses ARGB_8888 as the bitmap config.
        setImage(texturePath, Config.ARGB_8888);
    }

    @Override
    public void setImage(String texturePath, byte[] byteArray) {
        // Reuses the texture the engine has cached for this path, or registers a new one from the
        // bytes. An empty path leaves the texture null, and preloading then does nothing.
        ITexture tex = null;
        Engine engine = Engine.instance;
        if (!StringHelper.isEmpty(texturePath)) {
            tex = engine.getTexture(texturePath);
            if (tex == null) {
                tex = engine.addTexture(texturePath, byteArray);
            }
        }
        setTexture(tex);
        preloadTexture();
    }

    @Override
    public void setImage(String texturePath, Config config) {
        // Same lookup-or-add as the byte variant, but the engine builds the texture from the path
        // itself, with the given config.
        ITexture tex = null;
        Engine engine = Engine.instance;
        if (!StringHelper.isEmpty(texturePath)) {
            tex = engine.getTexture(texturePath);
            if (tex == null) {
                tex = engine.addTexture(texturePath, texturePath, config);
            }
        }
        setTexture(tex);
        preloadTexture();
    }

    /**
     * Rectangle sprite: with rectangle set, draw only fills this box with a paint of the given
     * colour and never touches a texture.
     */
    public SSprite(float x, float y, float rectWidth, float rectHeight, int color) {
        this.x = x;
        this.y = y;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.rectangle = true;
        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        this.paintLines = new Paint();
        paintLines.setColor(0xff1c429a);
        paintLines.setStrokeWidth(5);

        // The shared draw paint comes from the app-wide PaintHolder; every constructor sets it.
        PaintHolder instance = App.get(PaintHolder.class);
        setPaint(instance.getDrawPaint());
    }

    public SSprite(float x, float y, float rectWidth, float rectHeight, Paint paint) {
        super();
        this.x = x;
        this.y = y;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.rectangle = true;
        // The given Paint is kept by reference, so later changes made to it by the caller show up
        // in the fill.
        this.paint = paint;

        PaintHolder instance = App.get(PaintHolder.class);
        setPaint(instance.getDrawPaint());
    }

    /**
     * x and y stay at 0.
     */
    public SSprite(Texture tex) {
        this.texture = tex;
        PaintHolder instance = App.get(PaintHolder.class);
        setPaint(instance.getDrawPaint());
    }

    public SSprite(Texture tex, float x, float y) {
        this.x = x;
        this.y = y;
        this.texture = tex;
        PaintHolder instance = App.get(PaintHolder.class);
        setPaint(instance.getDrawPaint());
    }

    @Override
    public String toString() {
        return "SSprite [t=" + ((texture == null) ? "null" : texture.getTextureName()) + " x " + x + " y " + y + " w " + width()
                + " h " + height() + "]";
    }

    private String name = "";

    int index = 1000;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void animateCustomFrames(int[] frames, int tickTime, boolean hide) {
        this.frames = frames;
        this.animationTickTime = tickTime;
        this.animationHide = hide;
        lastTickTime = System.currentTimeMillis();
        animationStarted = true;
        frameIdx = 0;
    }

    @Override
    public void animate(int startFrame, int endFrame, int animationTickTime, boolean hide) {
        this.animationStartFrame = startFrame;
        this.animationEndFrame = endFrame;
        this.animationTickTime = animationTickTime;
        this.animationTickTimeArray = null;
        this.frames = null;
        this.animationHide = hide;
        lastTickTime = System.currentTimeMillis();
        animationStarted = true;
        frameIdx = startFrame;
    }

    @Override
    public void animateCustomTime(int startFrame, int endFrame, int[] ticks, boolean hide) {
        this.animationStartFrame = startFrame;
        this.animationEndFrame = endFrame;
        this.animationTickTimeArray = ticks;
        this.animationHide = hide;
        lastTickTime = System.currentTimeMillis();
        animationStarted = true;
        frameIdx = startFrame;
    }

    private float scaleX = 1;
    private float scaleY = 1;
    private SAlign alignVertical = SAlign.ALIGN_VERTICAL_TOP;
    private SAlign alignHorizontal = SAlign.ALIGN_HORIZONTAL_LEFT;
    private AnimationHandler handler = null;

    private int xFrames = 1;
    private int yFrames = 1;
    private int frameIdx = 0;
    /**
     * Draw layer. updatedLayer marks that the layer changed since updateLayer last cleared the
     * flag.
     */
    protected int layer = 5;
    private boolean updatedLayer = true;
    private boolean visible = true;
    private boolean animationStarted = false;
    int[] frames = null;

    private Canvas canvas;
    private Paint drawPaint;

    @Override
    public void rotate(float degrees) {
        // Adds to the current angle rather than replacing it.
        rotationDegree += degrees;
    }

    @Override
    public float getRotationDegree() {
        return rotationDegree;
    }

    @Override
    public void setRotationDegree(float degree) {
        this.rotationDegree = degree;
    }

    @Override
    public float getScaleIndex() {
        // Mean of the two axis scales, for example scaleX 1 and scaleY 2 give 1.5.
        return (scaleX + scaleY) / 2.0f;
    }

    @Override
    public void setScaleIndex(float value) {
        this.scaleX = value;
        this.scaleY = value;
    }

    public SSprite() {
        // Chains to the texture constructor with no texture. Marking the sprite UI-created makes
        // draw skip it while it is invisible, and makes the touch handlers use isTouched.
        this(null);
        uiCreatedComponent = true;
    }

    @Override
    public void setTiles(int x, int y) {
        // Tile grid size in columns and rows; width(), height(), alignment and hit tests divide
        // the texture size by these.
        this.xFrames = x;
        this.yFrames = y;
    }

    @Override
    public boolean updatedLayer() {
        return updatedLayer;
    }

    @Override
    public void updateLayer() {
        // Clears the change flag once the caller has handled the new layer.
        this.updatedLayer = false;
    }

    public void setUpdatedLayer(boolean value) {
        this.updatedLayer = value;
    }

    @Override
    public void setLayer(int value, boolean force) {
        // Only raises the flag, never lowers it; force raises it even when the value is unchanged.
        // The flag stays up until updateLayer.
        if (!updatedLayer) updatedLayer = this.layer != value || force;
        this.layer = value;
    }

    @Override
    public void setLayer(int value) {
        if (!updatedLayer) updatedLayer = this.layer != value;
        this.layer = value;
    }

    @Override
    public int getTileIndex() {
        return frameIdx;
    }

    @Override
    public int getLayer() {
        return layer;
    }

    private float x, y;
    
    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public SAlign getAlignVertical() {
        return alignVertical;
    }

    @Override
    public void setAlignVertical(SAlign align) {
        this.alignVertical = align;
    }

    @Override
    public void setAnimationHandler(AnimationHandler handler) {
        this.handler = handler;
    }

    @Override
    public SAlign getAlignHorisontal() {
        return alignHorizontal;
    }

    @Override
    public void setAlignHorizontal(SAlign align) {
        this.alignHorizontal = align;
    }

    protected float rectWidth, rectHeight;

    private void drawSelf(Canvas canvas) {
        // The engine's resize coefficients map the rectangle's design coordinates to the screen.
        // save/restore keeps this scale from affecting later draws on the shared canvas.
        float scaleX = Engine.instance.getXResizeCoef();
        float scaleY = Engine.instance.getYResizeCoef();

        canvas.save();
        canvas.scale(scaleX, scaleY);
        canvas.drawRect(x, y, x + rectWidth, y + rectHeight, paint);
        canvas.restore();
    }

    @Override
    public float getSpriteHeight() {
        // Height of the whole texture with scale applied, not of one tile; height() divides by the
        // row count.
        if (texture == null) {
            return 0;
        }
        return texture.getOriginalHeight() * scaleY;
    }

    @Override
    public float getSpriteWidth() {
        if (texture == null) {
            return 0;
        }
        return texture.getOriginalWidth() * scaleX;
    }

    @Override
    public void preloadTexture() {
        preloadTexture(getTexture());
    }

    /**
     * Loads the bitmap only if it is not loaded yet, then precomputes data for the current resize
     * coefficients. On IOException the trace is printed and the texture stays unloaded, so the
     * next call tries again.
     */
    public static void preloadTexture(ITexture tex) {
        if (tex != null && !tex.isBitmapLoaded()) {
            try {
                tex.loadTexture(RacingSurfaceView.instance.getContext());
                tex.preCalculateIdx(Engine.instance.getXResizeCoef(), Engine.instance.getYResizeCoef());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private float alpha = 1;
    private int color = -1;
    /**
     * Clip rectangle in texture pixels, truncated to int; setClip turns clipping on and nothing in
     * this class turns it off.
     */
    int clipX = 0, clipY = 0, clipWidth = 0, clipHeight = 0;
    boolean clipped = false;
    float tileWidth = -1;
    float tileHeight = -1;

    @Override
    public void setClip(float clipX, float clipY, float clipWidth, float clipHeight) {
        clipped = true;
        this.clipX = (int) clipX;
        this.clipY = (int) clipY;
        this.clipWidth = (int) clipWidth;
        this.clipHeight = (int) clipHeight;
    }

    /**
     * Set by setColor; checkinlineColor rebuilds the tint paint on the next draw and then clears
     * it.
     */
    boolean needUpdaitColor = false;

    /** with animations */
    @Override
    public void draw() {
        // Only UI-created sprites return early when invisible; other sprites reach the drawing
        // code whatever visible holds.
        if (uiCreatedComponent && !visible) return;
        Canvas cv = canvas;
        Paint dp = drawPaint;
        if (rectangle) {
            drawSelf(cv);
            return;
        }
        if (texture == null) return;

        // Loads the texture and applies the fade before the frame logic, so both are current for
        // this draw.
        preloadTexture();
        animate();

        if (animationStarted) {
            boolean nextFrame;
            // At most one frame advance happens per draw call, so a low frame rate stretches the
            // animation.
            if (animationTickTimeArray == null) {
                nextFrame = System.currentTimeMillis() - lastTickTime > animationTickTime;
            } else {
                nextFrame = System.currentTimeMillis() - lastTickTime > animationTickTimeArray[frameIdx];
            }
            if (nextFrame) {
                boolean lastFrame;
                if (frames != null) {// custom frame sequence
                    // At the end of a custom sequence frameIdx turns into the tile number itself
                    // and frames is dropped, so later draws keep showing that tile. For example,
                    // with frames {4, 9, 6} frameIdx runs 0, 1, 2 and then becomes 6.
                    if (frameIdx == frames.length - 1) {// last frame of the sequence
                        frameIdx = frames[frameIdx];
                        frames = null;
                        lastFrame = true;
                    } else {
                        lastFrame = false;
                    }
                } else if (frameIdx == animationEndFrame) {
                    lastFrame = true;
                } else {
                    lastFrame = false;
                }
                // The handler hears of the end first. With hide set, the sprite turns invisible
                // and this draw returns without drawing.
                if (lastFrame) {
                    animationStarted = false;
                    if (handler != null) {
                        handler.finished(SSprite.this);
                    }
                    if (animationHide) {
                        visible = false;
                        return;
                    }
                } else {
                    frameIdx++;
                }
                // The timer restarts from now rather than adding the tick, so time lost beyond the
                // tick is not made up.
                lastTickTime = System.currentTimeMillis();
            }
        }

        float newX = x;
        float newY = y;

        // recalculate pos according to parent
        if (parent != null) {
            // Position is adjusted relative to the parent group through CreateHelper2.
            newX = CreateHelper2.toLocalX(this, newX);
            newY = CreateHelper2.toLocalY(this, newY);
        }

        if (texture == null) {
            System.out.println("TEXTURE IS NULL : ");
        }

        // Shifts left by half a tile or one whole tile, scaled. For example, a 256-wide texture
        // with 4 columns at scale 2, centred, moves left by 256 / 2 / 4 * 2 = 64.
        if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_CENTER) {
            newX -= texture.getOriginalWidth() / 2 / xFrames * scaleX;
        } else if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_RIGHT) {
            newX -= texture.getOriginalWidth() / xFrames * scaleX;
        }

        if (alignVertical == SAlign.ALIGN_VERTICAL_CENTER) {
            newY -= texture.getOriginalHeight() / 2 / yFrames * scaleY;
        } else if (alignVertical == SAlign.ALIGN_VERTICAL_BOTTOM) {
            newY -= texture.getOriginalHeight() / yFrames * scaleY;

        }

        // Culls against a fixed 800 by 480 area in design coordinates, checked before the resize
        // coefficients are applied. The left and top test uses the whole scaled texture size, not
        // one tile.
        if (newX > 800 || newY > 480) {
            return;
        }
        if (newX < -getSpriteWidth() || newY < -getSpriteHeight()) {
            return;
        }
        // Once setColor has been called, the tint paint replaces the shared draw paint.
        dp = checkinlineColor(dp);

        float resCoefX = Engine.instance.getXResizeCoef();
        float resCoefY = Engine.instance.getYResizeCoef();
        if (texture != null) {
            // The alpha is pushed into the texture on each draw because the engine caches textures
            // by path, so other sprites can hold the same one.
            texture.setAlpha(alpha);
        }
        // Bitmap filtering is switched on only when the image is scaled or rotated and the
        // antialiasing option is on.
        boolean ret = resCoefX != 1.0f || resCoefY != 1.0f || scaleX != 1.0f || scaleY != 1.0f || rotationDegree != 0.0f;

        dp.setFilterBitmap(ret && App.get(Options.class).getAntialiasing());
        // Clipping takes priority over tiling. For a single-tile texture, rotateCenter picks
        // between the two drawSelf overloads.
        if (clipped) {
            texture.drawSelfClipped(cv, dp, newX, newY, resCoefX, resCoefY, scaleX, scaleY, clipX, clipY, clipWidth + clipX,
                    clipHeight + clipY, rotationDegree, centerX, centerY, rotateCenter);
        } else if (xFrames == 1 && yFrames == 1) {
            if (rotateCenter) {
                texture.drawSelf(cv, dp, newX, newY, resCoefX, resCoefY, scaleX, scaleY, rotationDegree, centerX, centerY,
                        rotateCenter);
            } else {
                texture.drawSelf(cv, dp, newX, newY, resCoefX, resCoefY, scaleX, scaleY, rotationDegree, centerX, centerY);
            }
        } else {
            // While a custom sequence runs, frameIdx is a position in frames, so the tile drawn is
            // frames[frameIdx].
            if (frames != null) {
                texture.drawSelfClipped(cv, dp, newX, newY, resCoefX, resCoefY, xFrames, yFrames, frames[frameIdx], scaleX,
                        scaleY, rotationDegree, centerX, centerY, rotateCenter);
            } else {
                texture.drawSelfClipped(cv, dp, newX, newY, resCoefX, resCoefY, xFrames, yFrames, frameIdx, scaleX, scaleY,
                        rotationDegree, centerX, centerY, rotateCenter);
            }
        }
    }

    /**
     * Returns the cached tint paint if there is one. When the colour has changed, it builds a new
     * white fill paint with a colour-matrix filter and caches it for later draws.
     */
    private Paint checkinlineColor(Paint dp) {
        if (colorPaint != null) dp = colorPaint;
        if (needUpdaitColor) {
            needUpdaitColor = false;

            ColorMatrix cm = new ColorMatrix();
            setColor(cm, color);

            Paint colorPaint = new Paint();
            colorPaint.setColor(0xffffffff);
            colorPaint.setAntiAlias(false);
            colorPaint.setStyle(Paint.Style.FILL);
            ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);
            colorPaint.setColorFilter(cmFilter);
            dp = this.colorPaint = colorPaint;
        }
        return dp;
    }

    private static void setColor(ColorMatrix cm, int color) {
        // Scales red, green and blue by the colour's own channels over 255, adds 0.2 to each, and
        // leaves alpha unchanged. For example, 0xff8040 multiplies them by 1.0, about 0.5 and
        // about 0.25. The default colour -1 gives 1 for every channel.
        cm.set(new float[] { ((color >> 16) & 0xff) / 255f, 0, 0, 0, .2f, 0, ((color >> 8) & 0xff) / 255f, 0, 0, .2f, 0, 0,
                ((color >> 0) & 0xff) / 255f, 0, .2f, 0, 0, 0, 1, 0 });
    }

    boolean rectangle = false;

    @Override
    public void fadeIn(long milliseconds) {
        // The AlphaAnimation is not attached to a View; animate() samples it on each draw to set
        // this sprite's alpha.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(milliseconds);
        setAnimation(animation);
    }

    @Override
    public void fadeOut(long milliseconds) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(milliseconds);
        setAnimation(animation);
    }

    private Animation animation = null;
    private long animationStartTime = 0;

    /**
     * Replaces any running fade and starts its clock now.
     */
    private void setAnimation(Animation a) {
        animation = a;
        animationStartTime = System.currentTimeMillis();
    }

    /**
     * Reads the animation at the elapsed milliseconds and copies its alpha, which setAlpha clamps.
     * Once the animation ends it is dropped and the last alpha stays.
     */
    private void animate() {
        if (animation == null)
            return;

        Transformation t = new Transformation();
        animation.getTransformation(System.currentTimeMillis() - animationStartTime, t);

        switch (t.getTransformationType()) {
        case Transformation.TYPE_BOTH:
        case Transformation.TYPE_ALPHA:
            setAlpha(t.getAlpha());
            break;
        }

        if (animation.hasEnded())
            animation = null;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean value) {
        this.visible = value;
    }

    private final float TOUCH_SIZE = 35;

    float touch_size;

    @Override
    public float getTouched(float x, float y, float orientationFactor, float zoomFactor) {
        // Tile size is worked out once while it is still -1 and cached; nothing here resets it.
        if (tileWidth == -1) {
            tileWidth = texture.getOriginalWidth() / xFrames;
            tileHeight = texture.getOriginalHeight() / yFrames;
        }
        touch_size = TOUCH_SIZE * orientationFactor;
        float midX = this.x + tileWidth / 2;
        float midY = this.y + tileHeight / 2;

        float i = x - midX;
        float j = midY - y;

        return i * i + j * j;
    }

    @Override
    public boolean touchedIn(float x, float y, float touch_size) {
        float newX = this.x;
        float newY = this.y;

        if (alignVertical == SAlign.ALIGN_VERTICAL_CENTER) {
            newY = this.y - this.texture.getOriginalHeight() / 2 / yFrames * scaleY;
        }

        if (alignVertical == SAlign.ALIGN_VERTICAL_BOTTOM) {
            newY = this.y - this.texture.getOriginalHeight() / yFrames * scaleY;
        }

        if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_CENTER) {
            newX = this.x - texture.getOriginalWidth() / 2 / xFrames * scaleX;
        }

        if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_RIGHT) {
            newX = this.x - this.texture.getOriginalWidth() / xFrames * scaleX;
        }
        if (rectangle) {
            return visible && x + touch_size > newX && x < newX + rectWidth + touch_size && y + touch_size > newY
                    && y < newY + rectHeight + touch_size;

        } else {
            if (tileWidth == -1) {
                tileWidth = texture.getOriginalWidth() / xFrames;
                tileHeight = texture.getOriginalHeight() / yFrames;
            }
            // Only this texture branch adds the parent's position and scales the tile size.
            if (getParent() != null) {
                newX += getParent().getX();
                newY += getParent().getY();
            }
            return visible && x + touch_size > newX && x < newX + tileWidth * scaleX + touch_size && y + touch_size > newY
                    && y < newY + tileHeight * scaleY + touch_size;
        }
    }

    @Override
    public boolean touchedIn(float x, float y) {
        float newX = this.x;
        float newY = this.y;

        if (alignVertical == SAlign.ALIGN_VERTICAL_CENTER) {
            newY = this.y - this.texture.getOriginalHeight() / 2 / yFrames * scaleY;
        }
        if (alignVertical == SAlign.ALIGN_VERTICAL_BOTTOM) {
            newY = this.y - this.texture.getOriginalHeight() / yFrames * scaleY;
        }
        if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_CENTER) {
            newX = this.x - texture.getOriginalWidth() / 2 / xFrames * scaleX;
        }
        if (alignHorizontal == SAlign.ALIGN_HORIZONTAL_RIGHT) {
            newX = this.x - this.texture.getOriginalWidth() / xFrames * scaleX;
        }
        if (rectangle) {
            return visible && x + touch_size > newX && x < newX + rectWidth + touch_size && y + touch_size > newY
                    && y < newY + rectHeight + touch_size;

        } else {
            if (tileWidth == -1) {
                tileWidth = texture.getOriginalWidth() / xFrames;
                tileHeight = texture.getOriginalHeight() / yFrames;
            }
            return visible && x + touch_size > newX && x < newX + tileWidth + touch_size && y + touch_size > newY
                    && y < newY + tileHeight + touch_size;
        }
    }

    @Override
    public void setTileIndex(int index) {
        this.frameIdx = index;
    }

    @Override
    public void moveXAdjusted(float x, float moduloFactor, float moduloMax) {
        // Wraps x into a repeating band. For example, x 950, factor 800 and max -100 give 150 -
        // 100 = 50. Java's % keeps the sign, so -50 stays -50 before the offset.
        this.x = (x % moduloFactor) + moduloMax;
    }

    @Override
    public void setXY(float x, float y) {
        this.x = x;
        this.y = y;
    }

    private Texture texture;

    @Override
    public void setTexture(ITexture texture) {
        // The cast means only Texture instances, or null, can be stored.
        this.texture = (Texture) texture;
    }

    @Override
    public ITexture getTexture() {
        return texture;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = CalcUtils.limit(alpha, 0, 1);
    }

    @Override
    public float getAlpha() {
        // A sprite without a texture reports alpha 0 whatever was set.
        if (texture == null) {
            return 0;
        }
        return alpha;
    }

    @Override
    public void setScale(float newScaleX, float newScaleY) {
        this.scaleX = newScaleX;
        this.scaleY = newScaleY;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        // The tint paint is rebuilt lazily on the next draw.
        this.color = color;
        needUpdaitColor = true;
    }

    @Override
    public boolean isAnimationStarted() {
        return animationStarted;
    }

    private boolean rotateCenter = true;

    @Override
    public void rotateCenter(boolean rotateCenter) {
        this.rotateCenter = rotateCenter;
    }

    private float centerX;
    private float centerY;

    @Override
    public void setOrigin(float originX, float originY) {
        this.centerX = originX;
        this.centerY = originY;
    }

    @Override
    public float getOriginX() {
        return centerX;
    }

    @Override
    public float getOriginY() {
        return centerY;
    }

    @Override
    public void setAnimationStarted(boolean animationStarted) {
        this.animationStarted = animationStarted;
    }

    private float rotationDegree = 0;

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    private void setPaint(Paint drawPaint) {
        this.drawPaint = drawPaint;
    }

    @Override
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Pending actions; update drives them and removes each one once act reports it is done.
     */
    private final Array<IAction> actions = new Array<IAction>(0);

    @Override
    public void addAction(IAction action) {
        action.setActor(this);
        actions.add(action);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void remove() {
    }

    @Override
    public void update(long deltaTime) {
        // Milliseconds are converted to seconds for act. After a removal i steps back so the next
        // action is not skipped. The size check covers an action that removed entries during act.
        float delta = deltaTime / 1000f;
        for (int i = 0; i < actions.size; ++i) {
            IAction action = actions.get(i);
            if (action.act(delta) && i < actions.size) {
                actions.removeIndex(i);
                action.setActor(null);
                --i;
            }
        }
    }

    private Group parent;
    private UiProperties props;
    public boolean uiCreatedComponent = false;

    private MultipleOnClickListener clickListener = new MultipleOnClickListener();
    private MultipleOnClickListener onTouchDownClick = new MultipleOnClickListener();

    private Touchable touchable = Touchable.enabled;

    @Override
    public void setParent(Group parent) {
        this.parent = parent;
    }

    @Override
    public Group getParent() {
        return parent;
    }

    @Override
    public void setProps(UiProperties props) {
        this.props = props;
    }

    @Override
    public UiProperties getProps() {
        return props;
    }

    @Override
    public void setAngle(int value) {

    }

    @Override
    public float height() {
        // Height of one tile: the scaled texture height divided by the row count; it is 0 without
        // a texture.
        return getSpriteHeight() / yFrames;
    }

    @Override
    public boolean touchUp(float x, float y) {
        boolean in = true;
        if (uiCreatedComponent) {
            if (!isVisible()) {
                return false;
            }
            float x1 = getX();
            float x2 = x1 + width();
            float y1 = getY();
            float y2 = y1 + height();
            in = isTouched(x, y);
        } else {
            in = touchedIn(x, y);
        }
        if (in) {
            if (clickListener != null) {
                clickListener.click();
            }
            return true;
        }
        return false;
    }

    /**
     * Tests against the unaligned x, y and one scaled tile; whether the edges count depends on
     * CalcUtils.isInRange.
     */
    public boolean isTouched(float x, float y) {
        float x1 = getX();
        float x2 = x1 + width();
        float y1 = getY();
        float y2 = y1 + height();
        return touchable == Touchable.enabled && CalcUtils.isInRange(x, x1, x2) && CalcUtils.isInRange(y, y1, y2);
    }

    /**
     * Looks the sprite up by name through the engine; if there is no match nothing happens.
     */
    public static void showSprite(String string) {
        SSprite s = Engine.instance.getSprite(string);
        if (s != null) s.setVisible(true);
    }

    public static void hideSprite(String string) {
        SSprite s = Engine.instance.getSprite(string);
        if (s != null) s.setVisible(false);
    }

    @Override
    public float width() {
        return getSpriteWidth() / xFrames;
    }

    @Override
    public void addListener(OnClickListener listener) {
        clickListener.add(listener);
    }

    @Override
    public void setTouchable(Touchable t) {
        this.touchable = t;
    }

    /**
     * Drops the texture reference without disposing the texture itself, clears the actions,
     * disposes both listener sets and releases the paints, canvas and parent.
     */
    @Override
    public void dispose() {
        setTexture(null);
        actions.clear();
        UiHelper2.dispose(clickListener, onTouchDownClick);
        drawPaint = null;
        canvas = null;
        parent = null;
        paint = null;
        paintLines = null;
        animation = null;
    }

    @Override
    public void addTouchDownClick(OnClickListener listener) {
        onTouchDownClick.add(listener);
    }

    @Override
    public boolean touchDown(float x, float y) {
        if (uiCreatedComponent) {
            if (!isVisible()) {
                return false;
            }
            float x1 = getX();
            float x2 = x1 + width();

            float y1 = getY();
            float y2 = y1 + height();
            if (isTouched(x, y)) {
                onTouchDownClick.click();
                return true;
            }

        }

        return false;
    }

    @Override
    public void setParentView(GeneralView v) {

    }

    @Override
    public void setHeight(float h) {

    }

    @Override
    public void setWidth(float w) {

    }
}
