/*
 * Reads the GPU renderer and vendor strings once a GL surface is created and stores them in the
 * shared DataBaseParam instance under two fixed keys. The draw and resize callbacks are empty, so
 * all the work happens on surface creation, on the GL thread.
 */
package com.galvafen.gamedata.utils.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galvafen.gamedata.model.DataBaseParam;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GPU 信息获取
 *
 */
public class GpuRenderer implements GLSurfaceView.Renderer {

    private Context mContext;

    public GpuRenderer(Context context) {
        this.mContext = context;
    }


    /**
     * 当绘制View,执行这个方法
     *
     * @param gl
     */
    @Override
    public void onDrawFrame(GL10 gl) {

    }

    /**
     * 当Surface尺寸变化的时候,会调用这个方法
     *
     * @param gl
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * 当View被创建的时候，调用
     *
     * @param gl
     * @param config
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // glGetString needs a current GL context, which these callbacks provide. This runs again,
        // repeating both puts, each time the surface is recreated.
        String gpuRenderer = gl.glGetString(GL10.GL_RENDERER);
        String gpuVendor = gl.glGetString(GL10.GL_VENDOR);
        DataBaseParam.getInstance().put("data_key_gpu_render", gpuRenderer);
        DataBaseParam.getInstance().put("data_key_gpu_vendor", gpuVendor);
    }
}
