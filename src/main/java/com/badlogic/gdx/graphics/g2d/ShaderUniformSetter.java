package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Sets uniforms of a shader program after the program is bound on the batch.
 */
public interface ShaderUniformSetter {

	void setup(ShaderProgram shader);

}
