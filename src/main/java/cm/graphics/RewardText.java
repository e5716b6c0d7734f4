/*
 * Shows a reward number as right-aligned text with a particle effect and counts it up toward a
 * multiplied target. setReward writes a value immediately; setRewardMultiplier fixes the target
 * and a per-tick speed and starts the particles; each update then steps the shown value toward the
 * target until it is reached. setText repositions the particles from the current text width.
 */
package cm.graphics;

import android.graphics.Paint;

import com.telrilin.engine.ui.Group2;
import com.telrilin.engine.ui.ISetImage;
import com.telrilin.engine.ui.ParticlePlayer;
import com.telrilin.engine.ui.Ui;
import com.telrilin.engine.view.RacingSurfaceView;

public class RewardText extends Group2 implements ISetImage {
    Text text;
    ParticlePlayer particles;

    public RewardText() {
        super();
        text = Ui.text(this,"", RacingSurfaceView.instance.getMainFont(), 28).color(-1).copyDimension().done();
        particles = Ui.actor(this,new ParticlePlayer()).done();
        text.setColor(-1);
        // Right alignment makes the text extend leftward from its anchor, which the particle
        // offset in setText relies on.
        text.getOwnPaintWhite().setTextAlign(Paint.Align.RIGHT);
        text.getOwnPaintWhite().setAntiAlias(true);
        // The particles stop themselves when their end animation fires.
        particles.setEndAnimation(new Runnable() {
            @Override
            public void run() {
                particles.stop();
            }
        });
    }

    private int winnings;
    private int finalWinnings;
    private float speed;
    private String prefix="";

    public void setPrefix(String prefix){
        this.prefix=prefix;
    }

    /**
     * Does nothing until a positive reward has been set; a multiplier below 1 gives a target under
     * the current value, so update never counts.
     */
    public void setRewardMultiplier(float multiplier){
        if (winnings>0){
            particles.start();
            // For example, winnings 100 and multiplier 1.5 give a target of 150 and a speed of 50
            // / 40 = 1.25 per 20 ms tick.
            finalWinnings=(int)(winnings*multiplier);
            speed=((float)finalWinnings-winnings)/40f;
        }
    }

    @Override
    public void update(long delta){
        super.update(delta);
        particles.update(delta);
        if (winnings<finalWinnings){
            // A delta of 20 gives a factor of 1, so speed stays per 20 ms tick whatever the frame
            // time.
            float timeCoef=delta/20f; // 50fps
            float step1=speed*timeCoef;
            // The step is at least the time factor, so a small gap still advances about one unit
            // per tick; with speed 1.25 and delta 20, 100 becomes (int) 101.25 = 101, and the
            // fraction is dropped each frame.
            step1=Math.max(step1, timeCoef);
            int v1=(int)(winnings+step1);
            // Clamps so the last step lands exactly on the target.
            if (v1>finalWinnings){
                v1=finalWinnings;
            }
            System.out.println("RewardText.update() "+step1+" "+getName()+" winnings "+winnings
                    +" v1 "+v1+" s1 "+step1+" finalWinnings "+finalWinnings);
            setReward(v1);
        }
    }

    public void setReward(int rw){
        // Writing winnings here also moves the starting point of any count-up in progress.
        winnings=rw;
        setText(prefix+rw);
        this.realign();
    }

    @Override
    public void setColor(int col) {
        text.setColor(col);
    }

    public void setText(String text) {
        this.text.setText(text);
        // Places the particles half the text width to the left of the group origin and at y -30,
        // recomputed for every new string.
        particles.setX(-this.text.width()/2f);
        particles.setY(-30f);
    }

    @Override
    public void setImage(String image) {
        particles.setImage(image);
    }
}
