/*
 * Base for embedded images: a subclass supplies its image as Base64 text, and load instantiates
 * that subclass and decodes the text into a Bitmap.
 */
package com.evvavo.sdk.android.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class Resource {
    public abstract String getDataString();
    
    public Bitmap createBitmap() {
        Bitmap bitmap;
        
        // Spaces and newlines are removed before decoding, so the data string may be wrapped over
        // several lines.
        byte[] data = Base64.decode(this.getDataString().replace(" ", "").replace("\n", ""));
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        
        return bitmap;
    }
    
    /**
     * The class needs an accessible no-argument constructor. When reflection fails, the trace is
     * printed and null is returned.
     */
    public static Bitmap load(Class<? extends Resource> resourceClass) {
        Resource resource;
        
        try {
            resource = (Resource) resourceClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        }
        
        return resource.createBitmap();
    }
}
