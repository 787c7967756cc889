// Stand-in for the device's GL thread and GL driver: Robolectric never creates a GL surface, so
// no GLSurfaceView renderer ever gets onSurfaceCreated. This hands each GLSurfaceView in an
// activity's window its onSurfaceCreated with a minimal GL10 whose glGetString answers the
// renderer/vendor names of this stand-in device, as the GL thread does once the surface exists.
package gldevice;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlDevice {

    public static final String RENDERER = "Stand-in GPU";
    public static final String VENDOR = "Stand-in Vendor";

    /**
     * Creates the surface of every GLSurfaceView (with a renderer) in the activity's decor view
     * tree: calls renderer.onSurfaceCreated(gl, config) on the calling thread.
     *
     * @return the number of renderers called
     */
    public static int createSurfaces(Activity activity) {
        try {
            return createSurfaces(activity.getWindow().getDecorView());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GLSurfaceView renderer not reachable", e);
        }
    }

    private static int createSurfaces(View view) throws ReflectiveOperationException {
        int count = 0;
        if (view instanceof GLSurfaceView) {
            // GLSurfaceView keeps its renderer private; its GL thread reads the field directly.
            Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
            field.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
            if (renderer != null) {
                renderer.onSurfaceCreated(newGl(), new EGLConfig() {
                });
                count++;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += createSurfaces(group.getChildAt(i));
            }
        }
        return count;
    }

    // GL10 of the stand-in driver: glGetString names this device; other calls do nothing and
    // return zero (GL_NO_ERROR for glGetError).
    private static GL10 newGl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("glGetString")) {
                            int which = (Integer) args[0];
                            if (which == GL10.GL_RENDERER) {
                                return RENDERER;
                            }
                            if (which == GL10.GL_VENDOR) {
                                return VENDOR;
                            }
                            return null;
                        }
                        if (name.equals("equals")) {
                            return proxy == args[0];
                        }
                        if (name.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        }
                        if (name.equals("toString")) {
                            return "GlDevice GL10";
                        }
                        Class<?> type = method.getReturnType();
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == boolean.class) {
                            return false;
                        }
                        return null;
                    }
                });
    }
}
