/*
 * Supplies one engine per wallpaper instance. Each engine owns a GL view whose getHolder returns
 * the engine's surface holder, so its GL thread renders into the wallpaper surface. Visibility
 * drives the view's resume and pause, touches reach the view before the engine's own handling, and
 * on destroy the monitor is stopped before the GL thread ends.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: each engine runs the preview's WormholeGLSurfaceView on the wallpaper's
 * surface, resumed while visible and paused while hidden.
 */
public final class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    final class GLEngine extends Engine {
        private WallpaperGLSurfaceView glSurfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, the engine's onTouchEvent receives no events.
            setTouchEventsEnabled(true);
            // GLSurfaceView registers its callback through getHolder while it is being
            // constructed, so it is built after super.onCreate has attached the engine's surface.
            glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            glSurfaceView.handleTouchEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.stopMonitor();
            glSurfaceView.onDestroy();
        }

        /**
         * Draws on the engine's surface rather than a window's.
         */
        final class WallpaperGLSurfaceView extends WormholeGLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                // The attribute set is null because this view is built in code, not inflated.
                super(context, null);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            // Ends the GL thread, as detaching from a window would.
            void onDestroy() {
                // The superclass method is called directly, since this view is never attached to a
                // window and the framework never calls it.
                super.onDetachedFromWindow();
            }
        }
    }
}
