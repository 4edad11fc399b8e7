// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image (an avatar or a message picture) into a view; the app supplies it. */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
