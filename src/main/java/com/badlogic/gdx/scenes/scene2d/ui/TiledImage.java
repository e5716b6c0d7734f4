/*
 * Cuts an image's texture region into a grid of equal tiles and shows one tile at a time, either
 * picked by hand or played as a frame animation. splitRegion fills the sprites array row by row,
 * and setTile swaps the shown region. act drives playback by asking getKeyFrame which tile matches
 * the elapsed animationTime, then adds the frame's delta. The setAnimation variants fill keyFrames
 * with sprite indices and restart playback through reset, and setTile does nothing until the
 * region has been split. An optional AnimationListener hears frame changes, completed loops and
 * the end of a non-looping run.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TiledImage extends Image {
    // animation
    private float frameDuration, animationTime = 0;
    /**
     * Optional per-step durations, indexed by position in keyFrames; when set they override
     * frameDuration.
     */
    private float[] frameDurations;
    private boolean looping;
    /**
     * Sprite indices to play in order; prevFrame is a position in this array, while currentFrame
     * is the sprite index itself.
     */
    private int[] keyFrames;
    private int prevFrame = 0, currentFrame = 0;
    private AnimationListener animationListener;
    /**
     * reset leaves showAllFrames unchanged, so once the frame-count setAnimation turns it on it
     * stays on for later animations until setShowAllFrames(false).
     */
    private boolean isAnimationStarted, showAllFrames;
    private TextureRegion[] sprites;

    public TiledImage() {
        super();
    }

    // ctor
    public TiledImage(TextureRegion region) {
        super(region);
    }

    public TiledImage(TextureRegion region, int tx, int ty, int frame) {
        this(region);
        splitRegion(tx, ty);
        setTile(frame);
    }

    // split
    public final void splitRegionX(int tx) {
        splitRegion(tx, 1);
    }

    public final void splitRegionY(int ty) {
        splitRegion(1, ty);
    }

    /** reset prefWidth and prefHeight */
    public final void splitRegion(int tx, int ty) {
        // Tile size is the current preferred size divided by the counts, truncated to whole
        // pixels: a 128x64 region with tx=4 and ty=2 gives eight 32x32 tiles, with indices 0-3 on
        // the first row. Once the first tile is shown the preferred size becomes the tile size,
        // which setSize then applies.
        setRegions(getRegion().split((int) (getPrefWidth() / tx), (int) (getPrefHeight() / ty)));
        setRegion(sprites[0]);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
    }

    /** define our own height by cut width/height pixel */
    public void splitRegion(int tx, int ty, float width, float heigh) {
      // Same split as the two-argument form, but the actor takes the given size instead of the
      // tile's own.
      setRegions(getRegion().split((int) (getPrefWidth() / tx), (int) (getPrefHeight() / ty)));
        setRegion(sprites[0]);
        setSize(width, heigh);
    }


    /**
     * Reuses an existing TextureRegionDrawable instead of allocating one, and invalidates layout
     * only when the new tile's size differs from the current preferred size.
     */
    private void setRegion(TextureRegion region) {
        if(getDrawable() instanceof TextureRegionDrawable) {
            TextureRegionDrawable drawable = (TextureRegionDrawable)getDrawable();
            if (drawable.getRegion() == region) return;
            if (getPrefWidth() != region.getRegionWidth() || getPrefHeight() != region.getRegionHeight()) invalidateHierarchy();
            drawable.setRegion(region);
        }
        else{
            if (getPrefWidth() != 0 || getPrefHeight() != 0) invalidateHierarchy();
            setDrawable(new  TextureRegionDrawable(region));
        }
    }

    public TextureRegion getRegion() {
        return ((TextureRegionDrawable)getDrawable()).getRegion();
    }

    // set frame-by-frame
    /** set manually the frame */
    public TextureRegion setTile(int frame) {
        // Frames at or past the tile count, and any frame before splitting, are ignored and the
        // current region is returned unchanged.
        if (sprites != null && frame < sprites.length) {
            setRegion(sprites[frame]);
            currentFrame = frame;
        }
        return getRegion();
    }

    public boolean isShowAllFrames() {
        return showAllFrames;
    }

    public void setShowAllFrames(boolean showAllFrames) {
        this.showAllFrames = showAllFrames;
    }

    /** @return the tile to show for a given playback time of this animation. */
    private int getKeyFrame(float stateTime, boolean looping) {
        // Per-step durations are looked up for the step shown last, so each step's own length
        // decides when it ends.
        float frameIntervals = frameDuration;
        if (frameDurations != null) frameIntervals = frameDurations[prevFrame];
        int frame;
        if (!showAllFrames) {
            // Time-based mode: with frameDuration 0.1 and stateTime 0.25, step 2 is chosen, so a
            // long delta can skip steps.
            frame = (int) (stateTime / frameIntervals);
        } else {
            // showAllFrames
            if (stateTime > frameIntervals) {
                // Step mode moves at most one step per call and zeroes animationTime, so every
                // step is shown and each duration is timed from that step's start.
                animationTime = 0;
                frame = prevFrame + 1;
            } else
                frame = prevFrame;
        }
        int currentFrame;
        if (!looping) {
            // Running past the end stops playback, notifies finished and returns the sprite of the
            // step shown last.
            if (frame > keyFrames.length - 1) {
                int lastFrame = keyFrames[prevFrame];
                stopAnimation();
                if (animationListener != null) animationListener.finished(this);
                return lastFrame;
            }
            currentFrame = Math.min(keyFrames.length - 1, frame);
        } else {
            currentFrame = frame % keyFrames.length;
            // A wrap from the last step back to step 0 counts as one completed loop.
            if (prevFrame == keyFrames.length - 1 && currentFrame == 0 && animationListener != null) animationListener.loopFinished();
        }

        // frameChanged receives the position in keyFrames, not the sprite index.
        if (currentFrame != prevFrame && animationListener != null) animationListener.frameChanged(currentFrame);
        prevFrame = currentFrame;
        this.currentFrame = keyFrames[currentFrame];
        return keyFrames[currentFrame];
    }

    /** @return the current frame index, as an index to the {@link #sprites} field */
    public int getCurrentTile() {
        return currentFrame;
    }

    public boolean isAnimationPlaying() {
        return isAnimationStarted;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // animate only while the animation is started
        if (isAnimationStarted) {
            // The tile is chosen from the time before this delta is added, so with positive
            // durations the first act after starting shows keyFrames[0].
            setTile(getKeyFrame(animationTime, looping));
            animationTime += delta;
        }
    }

    /** Starts a non-looping animation of the given frames with a fixed frame duration */
    public void setAnimation(float frameDuration, int... frames) {
        setAnimation(frameDuration, false, frames);
    }

    /**
     * Non-looping playback that pairs frameDurations[i] with frames[i].
     */
    public void setAnimation(float[] frameDurations, int[] frames) {
        this.frameDurations = frameDurations;
        this.keyFrames = frames;
        reset(false);
    }

    public void stopAnimation() {
        isAnimationStarted = false;
        animationTime = 0;
        prevFrame = 0;
    }

    /**
     * Plays sprites 0 to frames-1 in order with showAllFrames on, so each step lasts its own
     * duration; expects one duration per frame.
     */
    public void setAnimation(boolean looping, int frames, float... frameDurations) {
        this.frameDurations = frameDurations;
        keyFrames = new int[frames];
        for (int i = 0; i < frames; i++) keyFrames[i] = i;
        reset(looping);
        showAllFrames = true;
    }

    public void setAnimation(float frameDuration, boolean looping, int... frames) {
        this.frameDuration = frameDuration;
        this.frameDurations = null;
        this.keyFrames = frames;
        reset(looping);
    }

    private void reset(boolean looping) {
        // Restarts from step 0 at zero time but keeps showAllFrames, the listener and the tile
        // shown.
        isAnimationStarted = true;
        animationTime = 0;
        prevFrame = 0;
        this.looping = looping;
    }

    public void setAnimationFromTo(float frameDuration, boolean looping, int startFrame, int endFrame) {
        this.frameDuration = frameDuration;
        this.frameDurations = null;
        // Inclusive range, so 3 to 6 gives keyFrames {3,4,5,6}; expects endFrame not below
        // startFrame.
        this.keyFrames = new int[endFrame - startFrame + 1];
        int i = 0;
        for (; startFrame <= endFrame; startFrame++) {
            keyFrames[i] = startFrame;
            i++;
        }
        reset(looping);
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    private void setRegions(TextureRegion[][] regions) {
        // Flattens the grid row by row into Sprite copies; the array size comes from the first
        // row, since split yields equal rows.
        sprites = new Sprite[regions.length * regions[0].length];
        int i = 0;
        for (int j = 0; j < regions.length; j++)
            for (int k = 0; k < regions[j].length; k++) {
                sprites[i] = new Sprite(regions[j][k]);
                i++;
            }
    }

    /**
     * Empty defaults let a subclass override only the callbacks it needs.
     */
    public static abstract class AnimationListener {
        public void frameChanged(int index) {
        }

        public void loopFinished() {
        }

        public void finished(TiledImage spriteBrain) {
        }
    }
}
