package cm.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import cm.common.gdx.app.App;

import com.cm.Bitmap.Config.Config;
import com.telrilin.DragRacing.api.extra.TextureChanges;
import com.telrilin.engine.EngineListener;
import com.telrilin.engine.PaintHolder;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.ui.ActorHolder;
import com.telrilin.engine.ui.IActor;
import com.telrilin.engine.view.GeneralView;
import com.telrilin.engine.view.PlayerLayer;
import com.telrilin.engine.view.RacingSurfaceView;
import com.telrilin.engine.view.component.IDrDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * The engine of one screen. Positions and sizes are in design units (800x480 in the game) and are
 * scaled to the surface by the resize coefficients when drawn. Sprites are kept by name, and
 * sprites and actors are drawn in layer order, lowest first; texts added with addText are drawn
 * over them and the dialog over everything.
 * <p/>
 * start() runs the loop on its own thread. Each frame it runs the app's queued tasks, passes the
 * queued touches and keys on, calls the listener's process with the delta in ms and draws the
 * frame on the surface, or into a bitmap written as a PNG when setDrawToBitmap is on. While the
 * loading screen is up only the loading image is drawn; it then fades out over the screen.
 */
public class Engine extends EngineInterface implements ActorHolder, Runnable {
    /** The engine of the current screen; set when an engine is made. */
    public static Engine instance;
    /**
     * When set, frames are drawn by the view's onDraw on a hardware accelerated canvas instead of
     * on the surface holder's canvas.
     */
    public static boolean ACCELERATED_SURFACE = false;
    /** Sample size used to decode textures: 2 loads them at half width and height. */
    public static int loadingSize = 1;

    private static final long LOADING_FADE_TIME = 300;
    /** About 60 frames per second while thread sleep is on. */
    private static final long FRAME_TIME = 16;
    private static int lastId;

    private final Context context;
    private final SurfaceHolder holder;
    private final int width, height;
    private final int screenWidth, screenHeight;
    private final int id;

    private final Map<String, ITexture> textures = new HashMap<String, ITexture>();
    /** Textures not loaded yet; the loop loads them before it draws. */
    private final List<ITexture> texturesToLoad = new ArrayList<ITexture>();
    private final Map<String, SSprite> sprites = new HashMap<String, SSprite>();
    /** Sprites and actors, kept sorted by layer. */
    private final List<IActor> layers = new ArrayList<IActor>();
    private final List<IActor> layersLater = new ArrayList<IActor>();
    private final List<Text> texts = new ArrayList<Text>();
    private final Map<String, RectF> buttons = new HashMap<String, RectF>();
    private final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<Runnable>();
    private boolean sortLayers;

    private volatile EngineListener engineListener = EngineListener.Impl.mock;
    private volatile IDrDialog dialog;
    private TextureChanges textureChanges;
    private int backgroundColor = 0xff000000;

    private String loadingImage;
    private Bitmap loadingBitmap;
    private volatile boolean loading;
    private long minLoadingTime;
    private long loadingEnd = -1;

    private Thread thread;
    private volatile boolean running, inFrame, paused, exit;
    private boolean useThreadSleep = true;
    private long lastFrameTime;
    private float deltaTime;

    private boolean drawToBitmap;
    private String drawToPath;
    private Bitmap screenBitmap;
    private final Canvas canvas = new Canvas();

    public Engine(Context context, SurfaceHolder holder, int width, int height) {
        this.context = context;
        this.holder = holder;
        this.width = width;
        this.height = height;
        synchronized (Engine.class) {
            id = ++lastId;
        }

        // The surface's own size when it has one, else the display's in landscape.
        Rect frame = holder == null ? null : holder.getSurfaceFrame();
        if (frame != null && frame.width() > 0 && frame.height() > 0) {
            screenWidth = frame.width();
            screenHeight = frame.height();
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        instance = this;
    }

    public int getId() {
        return id;
    }

    /************
     * TEXTURES *
     ************/

    @Override
    public ITexture addTexture(String image, float factor, String texturePath, Config config) {
        Texture texture = new Texture(texturePath);
        texture.setConfig(config);
        texture.setScale(factor);
        return putTexture(image, texture);
    }

    @Override
    public ITexture addTexture(String key, Config config) {
        return addTexture(key, key, config);
    }

    /**
     * The texture is drawn at the given size in design units, whatever the size of the image.
     */
    @Override
    public ITexture addTexture(String image, String texturePath, int width, int height, Config config) {
        Texture texture = new Texture(texturePath);
        texture.setSize(width, height);
        texture.setConfig(config);
        return putTexture(image, texture);
    }

    @Override
    public ITexture addTexture(String key, String texturePath) {
        return putTexture(key, new Texture(texturePath));
    }

    @Override
    public ITexture addTexture(String key, String texturePath, int width, int height) {
        Texture texture = new Texture(texturePath);
        texture.setSize(width, height);
        return putTexture(key, texture);
    }

    @Override
    public ITexture addTexture(String key, String texturePath, Config config) {
        Texture texture = new Texture(texturePath);
        texture.setConfig(config);
        return putTexture(key, texture);
    }

    /**
     * The image is tinted: its red, green and blue are multiplied by these factors when loaded.
     */
    @Override
    public ITexture addTexture(String key, String texturePath, Config config, float red, float green, float blue) {
        Texture texture = new Texture(texturePath);
        texture.setConfig(config);
        texture.setRGB(new FloatColorProviderImpl(red, green, blue));
        return putTexture(key, texture);
    }

    /**
     * A texture from an encoded image (PNG, JPEG) held in memory, such as a downloaded picture.
     * Returns null when the data is no image.
     */
    public ITexture addTexture(String key, byte[] data) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            System.out.println("Engine.addTexture() no image in the data of " + key);
            return null;
        }
        return putTexture(key, new Texture(bitmap));
    }

    private synchronized ITexture putTexture(String key, Texture texture) {
        textures.put(key, texture);
        texturesToLoad.add(texture);
        if (textureChanges != null) {
            textureChanges.add(key, texture);
        }
        return texture;
    }

    @Override
    public synchronized ITexture getTexture(String image) {
        return textures.get(image);
    }

    @Override
    public synchronized void removeTexture(String image) {
        ITexture texture = textures.remove(image);
        if (texture == null) return;
        texturesToLoad.remove(texture);
        if (texture.isBitmapLoaded()) {
            texture.recycle();
        }
        if (textureChanges != null) {
            textureChanges.remove(image, (Texture) texture, true);
        }
    }

    /**
     * The observer is told of every texture added or removed from now on.
     */
    public synchronized void setTextureChanges(TextureChanges textureChanges) {
        this.textureChanges = textureChanges;
    }

    /**
     * Loads the textures added since the last frame and fits them to the surface. A texture whose
     * image cannot be read is left unloaded.
     */
    private void loadTextures() {
        while (!texturesToLoad.isEmpty()) {
            ITexture texture = texturesToLoad.remove(0);
            if (texture.isBitmapLoaded()) continue;
            try {
                texture.loadTexture(context);
                texture.preCalculateIdx(getXResizeCoef(), getYResizeCoef());
            } catch (IOException e) {
                System.out.println("Engine.loadTextures() " + texture.getTextureName() + " " + e);
            }
        }
    }

    /**
     * Frees the bitmaps of all textures and drops every sprite, text and button.
     */
    @Override
    public synchronized void freeMemory() {
        for (Map.Entry<String, ITexture> entry : textures.entrySet()) {
            ITexture texture = entry.getValue();
            if (texture.isBitmapLoaded()) {
                texture.recycle();
            }
            if (textureChanges != null) {
                textureChanges.remove(entry.getKey(), (Texture) texture, false);
            }
        }
        textures.clear();
        texturesToLoad.clear();
        clearSprites();
        clearTexts();
        clearButtons();
    }

    /***********
     * SPRITES *
     ***********/

    @Override
    public ISprite addSprite(String key, String texturePath, float x, float y, int layer) {
        SSprite sprite = newSprite(key, texturePath, x, y);
        sprite.setLayer(layer);
        return addSprite(sprite);
    }

    @Override
    public ISprite addSprite(String key, String texturePath, float x, float y) {
        return addSprite(newSprite(key, texturePath, x, y));
    }

    @Override
    public ISprite addSprite(String key, String imageName) {
        return addSprite(key, imageName, 0, 0);
    }

    /**
     * The texture is the one added under texturePath, or else the image at that path.
     */
    private SSprite newSprite(String key, String texturePath, float x, float y) {
        ITexture texture = getTexture(texturePath);
        if (texture == null) {
            texture = addTexture(texturePath, texturePath);
        }
        SSprite sprite = new SSprite((Texture) texture, x, y);
        sprite.setName(key);
        return sprite;
    }

    /**
     * A sprite added under a name already used replaces the old one for getSprite, but both are
     * drawn until removeSprite.
     */
    private synchronized SSprite addSprite(SSprite sprite) {
        sprites.put(sprite.getName(), sprite);
        layers.add(sprite);
        sortLayers = true;
        return sprite;
    }

    /**
     * The sprite is found by name at once and drawn from the next frame on, so it can be added
     * while the frame is being processed or drawn.
     */
    @Override
    public synchronized ISprite addSpriteLater(ISprite sprite, String whichElement) {
        sprite.setName(whichElement);
        sprites.put(whichElement, (SSprite) sprite);
        layersLater.add(sprite);
        return sprite;
    }

    @Override
    public ISprite addSpriteLater(String key, String texturePath, float x, float y, int layer) {
        SSprite sprite = newSprite(key, texturePath, x, y);
        sprite.setLayer(layer);
        return addSpriteLater(sprite, key);
    }

    @Override
    public ISprite createSprite(ITexture texture) {
        return new SSprite((Texture) texture);
    }

    /**
     * A filled rectangle, not added to the engine.
     */
    @Override
    public ISprite createSprite(float x, float y, float width, float height, int color) {
        return new SSprite(x, y, width, height, color);
    }

    public ISprite createSprite(float x, float y, float width, float height, Paint paint) {
        return new SSprite(x, y, width, height, paint);
    }

    @Override
    public synchronized SSprite getSprite(String name) {
        return sprites.get(name);
    }

    /**
     * Removes every sprite added under this name.
     */
    @Override
    public synchronized void removeSprite(String name) {
        sprites.remove(name);
        removeNamed(layers, name);
        removeNamed(layersLater, name);
    }

    private static void removeNamed(List<IActor> list, String name) {
        for (int i = list.size() - 1; i >= 0; i--) {
            IActor actor = list.get(i);
            if (actor instanceof ISprite && name.equals(actor.getName())) {
                list.remove(i);
            }
        }
    }

    @Override
    public synchronized void clearSprites() {
        sprites.clear();
        layers.clear();
        layersLater.clear();
    }

    @Override
    public boolean isTouched(String key, float x, float y) {
        SSprite sprite = getSprite(key);
        return sprite != null && sprite.touchedIn(x, y);
    }

    @Override
    public boolean isTouched(String key, float x, float y, float distance) {
        SSprite sprite = getSprite(key);
        return sprite != null && sprite.touchedIn(x, y, distance);
    }

    /**
     * The actor is drawn among the sprites by its layer.
     */
    @Override
    public synchronized <T extends IActor> T addActor(T actor) {
        layers.add(actor);
        sortLayers = true;
        return actor;
    }

    public synchronized void remove(IActor actor) {
        layers.remove(actor);
        layersLater.remove(actor);
    }

    /*********
     * TEXTS *
     *********/

    /**
     * Texts are drawn over all sprites, in the order they were added. Adding a text twice draws it
     * once.
     */
    @Override
    @Deprecated
    public synchronized void addText(Text text) {
        if (!texts.contains(text)) {
            texts.add(text);
        }
    }

    /**
     * @return the text when it is added, else null
     */
    @Override
    public synchronized Text getText(Text text) {
        return texts.contains(text) ? text : null;
    }

    @Override
    public synchronized void removeText(Text text) {
        texts.remove(text);
    }

    @Override
    public synchronized void clearTexts() {
        texts.clear();
    }

    /**
     * Breaks text into lines no wider than maxWidth when drawn with paint, at the separator and at
     * line breaks. The first line is shorter by firstLineIndent. A word wider than a line gets a
     * line of its own.
     */
    public ArrayList<String> splitString(String text, Paint paint, int maxWidth, int firstLineIndent, char separator) {
        ArrayList<String> lines = new ArrayList<String>();
        if (text == null) return lines;
        String sep = String.valueOf(separator);
        int lineWidth = maxWidth - firstLineIndent;
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(Pattern.quote(sep))) {
                if (word.length() == 0) continue;
                String candidate = line.length() == 0 ? word : line + sep + word;
                if (line.length() > 0 && paint.measureText(candidate) > lineWidth) {
                    lines.add(line.toString());
                    lineWidth = maxWidth;
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            lines.add(line.toString());
            lineWidth = maxWidth;
        }
        return lines;
    }

    /***********
     * BUTTONS *
     ***********/

    /**
     * A named touch area, tested by isButtonPressed.
     */
    @Override
    public synchronized void addButton(String key, float x, float y, float width, float height) {
        buttons.put(key, new RectF(x, y, x + width, y + height));
    }

    @Override
    public synchronized boolean isButtonPressed(String name, float x, float y) {
        RectF rect = buttons.get(name);
        return rect != null && rect.contains(x, y);
    }

    @Override
    public synchronized void clearButtons() {
        buttons.clear();
    }

    /**********
     * DIALOG *
     **********/

    /**
     * The dialog is drawn over the screen until closeDialog; one dialog at a time, a new one
     * replaces the old.
     */
    @Override
    public void showDialog(IDrDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog is dropped before its dismiss runs, so dismiss may show the next dialog.
     */
    @Override
    public void closeDialog() {
        IDrDialog closed = dialog;
        dialog = null;
        if (closed != null) {
            closed.dismiss(this);
        }
    }

    @Override
    public IDrDialog getCurrentDialog() {
        return dialog;
    }

    /*********
     * INPUT *
     *********/

    /**
     * Screen coordinates in pixels; the listener gets them in design units on the engine thread.
     */
    @Override
    public void mousePressed(float x, float y) {
        final float designX = x / getXResizeCoef();
        final float designY = y / getYResizeCoef();
        input.add(new Runnable() {
            @Override
            public void run() {
                engineListener.touchDown(designX, designY);
            }
        });
    }

    @Override
    public void mouseReleased(float x, float y) {
        final float designX = x / getXResizeCoef();
        final float designY = y / getYResizeCoef();
        input.add(new Runnable() {
            @Override
            public void run() {
                engineListener.touchUp(designX, designY);
            }
        });
    }

    @Override
    public void keyDown(final int keyCode) {
        input.add(new Runnable() {
            @Override
            public void run() {
                engineListener.keyDown(keyCode);
            }
        });
    }

    @Override
    public void keyUp(final int keyCode) {
        input.add(new Runnable() {
            @Override
            public void run() {
                engineListener.keyUp(keyCode);
            }
        });
    }

    @Override
    public void setEngineListener(EngineListener engineListener) {
        this.engineListener = engineListener == null ? EngineListener.Impl.mock : engineListener;
    }

    /********
     * LOOP *
     ********/

    /**
     * @param logo        whether the loading image is shown until the screen is ready
     * @param showLoading the least time in ms the loading image stays up
     */
    @Override
    public void showLoadingScreen(boolean logo, int showLoading) {
        loading = logo;
        minLoadingTime = showLoading;
    }

    @Override
    public void setLoadingImage(String loadingImage) {
        this.loadingImage = loadingImage;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public synchronized void start() {
        if (thread != null) return;
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        thread = new Thread(this, "Engine" + id);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        long loadingStart = lastFrameTime;
        while (!exit) {
            long frameStart = SystemClock.uptimeMillis();
            if (running && !paused) {
                inFrame = true;
                try {
                    long delta = frameStart - lastFrameTime;
                    lastFrameTime = frameStart;
                    deltaTime = delta / 1000f;
                    // The activity's App does not render, so the current engine runs its tasks.
                    if (instance == this && App.pool != null) {
                        App.pool.render(deltaTime);
                    }
                    synchronized (this) {
                        loadTextures();
                        if (loading) {
                            input.clear();
                            if (frameStart - loadingStart >= minLoadingTime) {
                                loading = false;
                                loadingEnd = frameStart;
                                // Loading time is not game time.
                                lastFrameTime = SystemClock.uptimeMillis();
                            }
                        } else {
                            for (Runnable event = input.poll(); event != null && running; event = input.poll()) {
                                event.run();
                            }
                            if (running) {
                                engineListener.process(delta);
                            }
                        }
                        if (running) {
                            drawFrame(frameStart);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    inFrame = false;
                }
            }
            long spent = SystemClock.uptimeMillis() - frameStart;
            if (useThreadSleep || !running || paused) {
                try {
                    Thread.sleep(Math.max(1, FRAME_TIME - spent));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                Thread.yield();
            }
        }
    }

    private void drawFrame(long now) {
        boolean fading = loadingEnd >= 0 && now - loadingEnd < LOADING_FADE_TIME;
        if (drawToBitmap) {
            if (screenBitmap == null) {
                screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            }
            drawOn(new android.graphics.Canvas(screenBitmap), fading);
            writeScreenBitmap();
        } else if (ACCELERATED_SURFACE) {
            PlayerLayer.DRAW_STATUS = loading ? PlayerLayer.DRAW_STATUS_LOADING : PlayerLayer.DRAW_STATUS_DRAW;
            RacingSurfaceView.instance.postInvalidate();
        } else {
            android.graphics.Canvas c = holder.lockCanvas();
            if (c == null) return;
            try {
                drawOn(c, fading);
            } finally {
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    private void drawOn(android.graphics.Canvas c, boolean fading) {
        if (loading) {
            drawLoadingScreen(c);
        } else {
            draw(c, fading);
        }
    }

    /**
     * The PNG is written beside the path first and then renamed, so a reader never sees half a
     * file.
     */
    private void writeScreenBitmap() {
        File file = new File(drawToPath);
        File tmp = new File(drawToPath + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Draws one frame: background, the view's own drawing, sprites and actors by layer, texts,
     * then the dialog.
     *
     * @param loadingFade whether the loading image is still fading out over the frame
     */
    public synchronized void draw(android.graphics.Canvas c, boolean loadingFade) {
        canvas.setCanvas(c);
        c.drawColor(backgroundColor);
        Paint drawPaint = getDrawPaint();

        EngineListener listener = engineListener;
        if (listener instanceof ViewListener) {
            GeneralView view = ((ViewListener) listener).getView();
            if (view != null) {
                view.render(canvas, drawPaint);
            }
        }

        if (!layersLater.isEmpty()) {
            layers.addAll(layersLater);
            layersLater.clear();
            sortLayers = true;
        }
        sortLayers();
        // Copies, so drawing code may add or remove sprites.
        for (IActor actor : layers.toArray(new IActor[layers.size()])) {
            if (!actor.isVisible()) continue;
            // A sprite whose image could not be loaded draws nothing.
            if (actor instanceof SSprite && ((SSprite) actor).getTexture() != null
                    && !((SSprite) actor).getTexture().isBitmapLoaded()) continue;
            if (actor instanceof CanvasDrawable) {
                ((CanvasDrawable) actor).setCanvas(canvas);
            }
            actor.draw();
        }
        for (Text text : texts.toArray(new Text[texts.size()])) {
            text.setCanvas(canvas);
            text.drawSelf();
        }

        IDrDialog d = dialog;
        if (d != null) {
            d.draw(canvas, drawPaint, getTextPaint());
        }

        if (loadingFade) {
            float alpha = 1 - (SystemClock.uptimeMillis() - loadingEnd) / (float) LOADING_FADE_TIME;
            drawLoadingImage(c, Math.max(0, Math.min(1, alpha)));
        }
    }

    /**
     * Background and the loading image over the whole surface.
     */
    public void drawLoadingScreen(android.graphics.Canvas c) {
        c.drawColor(backgroundColor);
        drawLoadingImage(c, 1);
    }

    private void drawLoadingImage(android.graphics.Canvas c, float alpha) {
        Bitmap bitmap = getLoadingBitmap();
        if (bitmap == null) return;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha((int) (alpha * 255));
        c.drawBitmap(bitmap, null, new Rect(0, 0, screenWidth, screenHeight), paint);
    }

    /**
     * Read from the assets when first drawn; an image that cannot be read shows the background
     * only.
     */
    private Bitmap getLoadingBitmap() {
        if (loadingImage == null) return null;
        if (loadingBitmap == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(loadingImage);
                loadingBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                System.out.println("Engine.getLoadingBitmap() " + loadingImage + " " + e);
                loadingImage = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return loadingBitmap;
    }

    /**
     * Layers are sorted again when anything was added or any actor's layer changed; the sort is
     * stable, so equal layers keep the order they were added in.
     */
    private void sortLayers() {
        if (!sortLayers) {
            for (IActor actor : layers) {
                if (actor.updatedLayer()) {
                    sortLayers = true;
                    break;
                }
            }
        }
        if (!sortLayers) return;
        Collections.sort(layers, BY_LAYER);
        for (IActor actor : layers) {
            actor.updateLayer();
        }
        sortLayers = false;
    }

    private static final Comparator<IActor> BY_LAYER = new Comparator<IActor>() {
        @Override
        public int compare(IActor a, IActor b) {
            return a.getLayer() - b.getLayer();
        }
    };

    private Paint getDrawPaint() {
        PaintHolder paints = App.pool == null ? null : App.get(PaintHolder.class);
        return paints == null ? new Paint() : paints.getDrawPaint();
    }

    private Paint getTextPaint() {
        PaintHolder paints = App.pool == null ? null : App.get(PaintHolder.class);
        return paints == null ? new Paint() : paints.getTextPaint();
    }

    @Override
    public void pause() {
        paused = true;
    }

    /**
     * The time spent paused is not passed to process.
     */
    @Override
    public void resume() {
        lastFrameTime = SystemClock.uptimeMillis();
        paused = false;
    }

    /**
     * Stops processing and drawing at once: the screen keeps its last frame while the next
     * screen's engine gets ready. The thread goes on until stopAndExit.
     */
    @Override
    public void fadeOut() {
        running = false;
    }

    /**
     * Ends the loop. With onDestroy the textures and the screen bitmap are freed too.
     */
    @Override
    public void stopAndExit(boolean onDestroy) {
        running = false;
        exit = true;
        input.clear();
        if (onDestroy) {
            freeMemory();
            releaseScreenBitmap();
        }
    }

    @Override
    public synchronized void releaseScreenBitmap() {
        if (screenBitmap != null) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    @Override
    public void setUseThreadSleep(boolean needSleep) {
        this.useThreadSleep = needSleep;
    }

    /**
     * While a frame is being processed the engine counts as running even after fadeOut.
     */
    @Override
    public boolean isRunning() {
        return running || inFrame;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isDrawToBitmap() {
        return drawToBitmap;
    }

    @Override
    public synchronized void setDrawToBitmap(boolean isDrawToBitmap, String drawToPath) {
        this.drawToBitmap = isDrawToBitmap;
        this.drawToPath = drawToPath;
    }

    /**
     * Seconds the last frame took.
     */
    public float getDeltaTime() {
        return deltaTime;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Width of the design space.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Surface pixels per design unit: 1.6 for 800 units on a 1280 pixel wide surface.
     */
    @Override
    public float getXResizeCoef() {
        return screenWidth / (float) width;
    }

    @Override
    public float getYResizeCoef() {
        return screenHeight / (float) height;
    }
}
