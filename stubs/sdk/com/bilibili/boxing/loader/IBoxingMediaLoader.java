// Stand-in for the boxing media picker (com.bilibili:boxing): the real library is not served by
// the registries reachable here. The image loader a picker displays its media with.
package com.bilibili.boxing.loader;

import android.widget.ImageView;

public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
