/*
 * Replays a stored frame animation on a fixed set of sprites. The storage maps each frame index to
 * an array of PosData, with entry i describing sprite i. While playing, update advances a
 * fractional frame counter by elapsed time and applies one frame to all sprites. A callback runs
 * each time the counter wraps back to frame 0. Nothing is drawn while the animation is stopped.
 * PosDataMapping defines how the per-sprite values are serialized and scales them when reading.
 */
package com.telrilin.engine.ui;

import cm.common.gdx.app.App;
import cm.common.serialize.SerializeDataInput;
import cm.common.serialize.SerializeDataOutput;
import cm.common.serialize.SerializeHelper;
import cm.common.util.CalcUtils;
import cm.common.util.lang.LangHelper;
import cm.common.util.link.LinkHelper;
import cm.graphics.SSprite;

import com.badlogic.gdx.scenes.scene2d.UiHelper2;
import com.telrilin.DragRacing.api.PlayerApi;

import java.io.IOException;

public class ParticlePlayer extends Group2 implements ISetImage {
    private static final float scaleFactor = 0.8f;
    private static final float posScaleFactor = 0.8f;

    private PlayerApi.ShortKeyArrayMapStorable animationStorage = App.get(PlayerApi.class).getAnimationStorage();
    /**
     * One sprite per entry of frame 0; update applies entry i to sprite i, so no frame may hold
     * more entries than frame 0.
     */
    private SSprite[] images = LinkHelper.newArray(SSprite.class, animationStorage.getValue((short) 0, null).length);

    /**
     * The fractional frame position, kept in the range from 0 up to the frame count.
     */
    float cnt = 0f;
    boolean play = false;
    Runnable endAnimation;

    public ParticlePlayer() {
        // Adds the sprites as children so that Group2's draw renders them.
        UiHelper2.addActor(this, images);
    }

    public void start() {
        // Restarts from frame 0.
        cnt = 0;
        play = true;
    }

    public void stop() {
        play = false;
    }

    @Override
    public void update(long delta) {
        super.update(delta);
        if (play) {
            int total = animationStorage.size();
            // The frame applied on this tick is chosen before advancing, and rint rounds to
            // nearest: cnt 2.6 picks frame 3, and a cnt just under total wraps to 0 through the
            // modulo.
            short pos = (short) (Math.rint(cnt) % total);
            PosData[] posData = animationStorage.getValue(pos, null);
            // The counter advances one frame per 50 units of delta, so a delta of 100 moves it two
            // frames.
            cnt += delta / 50f;
            cnt = cnt % total;
            short newPos = (short) (Math.rint(cnt) % total);
            // the frame index wrapped around to the first frame
            if (pos != 0 && newPos == 0) {
                // With 10 frames, cnt 9.3 gives pos 9; a delta of 50 makes cnt 10.3, which wraps
                // to 0.3, newPos becomes 0 and the end callback fires.
                LangHelper.safeRun(endAnimation);
            }

            for (int i = 0, posDataLength = posData.length; i < posDataLength; i++) {
                PosData data = posData[i];
                data.apply(images[i]);
            }
        }
    }

    @Override
    public void draw() {
        // While stopped, neither the background nor the sprites are drawn.
        if (play) {
            super.draw();
        }
    }

    public void setEndAnimation(Runnable endAnimation) {
        this.endAnimation = endAnimation;
    }

    @Override
    public void setImage(String spriteName) {
        for (SSprite image : images) {
            // Every particle sprite shows the same image.
            image.setImage(spriteName);
        }
    }


    /**
     * One sprite's state in one frame: color, rotation in degrees, scale and position.
     */
    public static class PosData {
        public int color;
        public float r;
        public float scaleX;
        public float scaleY;
        public float x;
        public float y;

        @Override
        public int hashCode() {
            // Float fields are hashed and compared by their bit patterns, so NaN equals NaN and
            // 0.0 differs from -0.0, and hashCode stays consistent with equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + color;
            result = prime * result + Float.floatToIntBits(r);
            result = prime * result + Float.floatToIntBits(scaleX);
            result = prime * result + Float.floatToIntBits(scaleY);
            result = prime * result + Float.floatToIntBits(x);
            result = prime * result + Float.floatToIntBits(y);
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PosData other = (PosData) obj;
            if (color != other.color)
                return false;
            if (Float.floatToIntBits(r) != Float.floatToIntBits(other.r))
                return false;
            if (Float.floatToIntBits(scaleX) != Float.floatToIntBits(other.scaleX))
                return false;
            if (Float.floatToIntBits(scaleY) != Float.floatToIntBits(other.scaleY))
                return false;
            if (Float.floatToIntBits(x) != Float.floatToIntBits(other.x))
                return false;
            if (Float.floatToIntBits(y) != Float.floatToIntBits(other.y))
                return false;
            return true;
        }

        public void apply(SSprite image) {
            image.setX(x);
            image.setY(y);
            image.setScale(scaleX, scaleY);
            image.setRotationDegree(r);
            image.setColor(color);
            // Alpha comes from the color byte returned by getFirstByte, multiplied by 1/255, so a
            // byte of 128 gives about 0.502.
            image.setAlpha(CalcUtils.getFirstByte(color) * 0.003921569F);
        }

        @Override
        public String toString() {
            return "PosData x=" + x + ", y=" + y;
        }
    }

    public static class PosDataMapping extends SerializeHelper.ClassMapping<PosData> {
        public PosDataMapping() {
            super(PosData.class);
        }

        @Override
        public void write(PosData object, SerializeDataOutput output) throws IOException {
            // The write order, color, x, y, scaleX and scaleY, must match read. Rotation is not
            // stored, so read objects keep r at 0.
            output.writeInt(object.color);
            output.writeFloat(object.x);
            output.writeFloat(object.y);
            output.writeFloat(object.scaleX);
            output.writeFloat(object.scaleY);
        }

        @Override
        public PosData read(SerializeDataInput input) throws IOException {
            PosData data = new PosData();
            data.color = input.readInt();
            // Read values are scaled by 0.8 and y is negated: stored x 100 becomes 80 and stored y
            // 50 becomes -40. Write stores the fields unscaled.
            data.x = input.readFloat() * scaleFactor;
            data.y = -input.readFloat() * scaleFactor;
            data.scaleX = input.readFloat() * scaleFactor;
            data.scaleY = input.readFloat() * scaleFactor;
            return data;
        }
    }
}
