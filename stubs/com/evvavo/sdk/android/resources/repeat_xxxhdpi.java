// Stand-in for the evvavo ad SDK's xxxhdpi repeat button image (outside SDK, not rebuilt): a plain 128x128 grey placeholder PNG.
package com.evvavo.sdk.android.resources;

public class repeat_xxxhdpi extends Resource {
    @Override
    public String getDataString() {
        return "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAA8ElEQVR42u3SQQ0AAAgDsUmfc7BBQh9n4NK0Hf0tJgBgBAACQAAI" +
                "AAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAAC" +
                "QAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAACQAAIAAEgAASAABAAAkAACAAATADACAAEgAAQAAJAAAgAASAA" +
                "BIAAEAACQAAIAAEgAASAABAAAkAACAABIAAEgAAQAAJAAAgAASAABIAAEAACQAAIAN1oARsuyVLp7lvgAAAAAElFTkSuQmCC";
    }
}
