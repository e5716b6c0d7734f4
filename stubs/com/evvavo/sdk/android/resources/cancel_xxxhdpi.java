// Stand-in for the evvavo ad SDK's xxxhdpi close button image (outside SDK, not rebuilt): a plain 128x128 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class cancel_xxxhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAA8UlEQVR42u3SQQ0AAAgDsUmbf1Ngg4Q+zsClaTv6W0wAwAgABIAA" +
                "EAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAA" +
                "BIAAEAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAACQAAIAAEgAASAABAAAJgAgBEACAABIAAEgAAQAAJA" +
                "AAgAASAABIAAEAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAC60QJQn8aCb69NcAAAAABJRU5ErkJggg==";
    }
}
