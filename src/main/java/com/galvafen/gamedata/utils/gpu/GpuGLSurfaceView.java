/*
 * Sets up a GL surface whose only job is to run GpuRenderer so it can read GPU details.
 */
package com.galvafen.gamedata.utils.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GPU 信息获取用的 SurfaceView
 *
 */
public class GpuGLSurfaceView extends GLSurfaceView {


    public GpuGLSurfaceView(Context context) {
        super(context);
        // This must come before setRenderer, because GLSurfaceView rejects a config chooser that
        // is set afterwards.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new GpuRenderer(getContext()));
    }

}
