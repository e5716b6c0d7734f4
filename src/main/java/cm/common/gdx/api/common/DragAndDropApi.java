/*
 * Handler that only defines the event-name strings for single-file and multiple-file drag-and-drop
 * events.
 */
package cm.common.gdx.api.common;

import cm.common.gdx.app.AppHandler;

public class DragAndDropApi extends AppHandler {
    public static final String EVENT_DRAG_AND_DROP_SINGLE_FILE = "DragAndDropApi.EVENT_DRAG_AND_DROP_SINGLE_FILE";
    public static final String EVENT_DRAG_AND_DROP_MULTIPLE_FILES = "DragAndDropApi.EVENT_DRAG_AND_DROP_MULTIPLE_FILES";
}
