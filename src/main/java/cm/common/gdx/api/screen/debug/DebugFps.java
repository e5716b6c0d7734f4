/*
 * Non-touchable scene2d group that shows the current frame rate in a label and recolors it on
 * every act call according to fixed thresholds.
 */
package cm.common.gdx.api.screen.debug;

import cm.common.gdx.api.graphics.GfxApi;
import cm.common.gdx.app.App;
import cm.common.gdx.creation.Create;
import cm.common.util.lang.StringHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.CGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class DebugFps extends CGroup {

	Label fps;
	final StringBuilder sb = new StringBuilder("fps:");

	public DebugFps() {
		super();
		fps = Create.label(this, 
			App.get(GfxApi.class).getDefaultSkin().get(Label.LabelStyle.class), 
			"fps:100")
			.copyDimension()
			.done();
		setTouchable(Touchable.disabled);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Cuts the builder back to its 4-character prefix so the same builder is reused each frame
		// instead of a new string being built.
		sb.setLength(4);
		int fps = Gdx.graphics.getFramesPerSecond();
		sb.append(StringHelper.getInt(fps));
		this.fps.setText(sb);
		// Above 30 is green, 21 to 30 yellow, 20 or below red; for example 25 shows yellow.
		this.fps.setColor((fps > 30? Color.GREEN : fps > 20? Color.YELLOW : Color.RED));
	}

}
