/*
 * Runs the game loop on its own thread. Each pass locks the surface canvas, has the view update
 * and draw one frame, then pads the frame out to about 20 milliseconds. When a frame runs long, a
 * few extra updates run without drawing so the game state can catch up. The static volatile
 * running flag is the only stop signal, and it is shared by every instance.
 */
package com.elvotor.runforyourline.main;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {

    private final SurfaceHolder holder;
    private static final String TAG = GameThread.class.getSimpleName();
    private GameView view;
    /**
     * Static, so clearing it stops whichever loop is current. Volatile, so the loop thread sees
     * writes made from the UI thread.
     */
    public static volatile boolean running;

    public void setRunning(boolean running) {
        GameThread.running = running;
    }

    public GameThread(SurfaceHolder holder, GameView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {

        Canvas canvas;
        Log.d(TAG, "Starting game loop");

        // Checked once per pass, so a frame that has already started always finishes before the
        // loop exits.
        while (running) {

            canvas = null;

            try {
                // Can return null when the surface is not available. The finally block posts only
                // a non-null canvas.
                canvas = holder.lockCanvas();

                synchronized (holder) {

                    long beginTime = System.currentTimeMillis();
                    int frameCounter = 0;
                    view.update();

                    view.render(canvas);

                    int timeDiff = (int) (System.currentTimeMillis() - beginTime);
                    // The budget is 20 ms per frame. A 7 ms frame sleeps 13 ms, while a 45 ms
                    // frame leaves sleepTime at -25.
                    int sleepTime = 20 - timeDiff;

                    if (sleepTime > 0) {

                        try {
                            sleep(sleepTime);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    // catch up with at most 5 extra updates when the frame took too long
                    while (sleepTime < 0 && frameCounter < 5) {

                        // With sleepTime -25, two extra updates run (-25 to -5 to 15). Each frame
                        // gets at most five.
                        view.update();
                        sleepTime += 20;
                        frameCounter++;
                    }
                }
            } finally {

                // Posting in finally hands the canvas back even if update or render throws, so the
                // next lockCanvas is not blocked.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
