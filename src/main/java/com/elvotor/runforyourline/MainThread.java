package com.elvotor.runforyourline;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import com.elvotor.runforyourline.main.MainGamePanel;

public class MainThread extends Thread {
    private static final String TAG = MainThread.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private MainGamePanel gamePanel;
    public static volatile boolean running;
    public void setRunning(boolean running) {
        MainThread.running = running;
    }

    /** Desired fps */
    private final static int 	MAX_FPS = 50;
    /** Maximum number of frames to be skipped */
    private final static int	MAX_FRAME_SKIPS = 5;
    /** the frame period */
    private final static int	FRAME_PERIOD = 1000 / MAX_FPS;

    public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    public void startThreadAgain() {
        gamePanel.startThreadAgain();
    }

    @Override
    public void run() {
        Canvas canvas;
        Log.d(TAG, "Starting game loop");

        while (running) {
            canvas = null;
            try {
                canvas = this.surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                        long beginTime;		// the time when the cycle begun
                        long timeDiff;		// the time it took for the cycle to execute
                        int sleepTime;		// ms to sleep (<0 if we're behind)
                        int framesSkipped;	// number of frames being skipped

                    beginTime = System.currentTimeMillis();

                        framesSkipped = 0;	// resetting the frames skipped

                        this.gamePanel.update();
                        // render state to the screen
                        // draws the canvas on the panel
                        this.gamePanel.render(canvas);
                        // calculate how long did the cycle take
                        timeDiff = System.currentTimeMillis() - beginTime;
                        // calculate sleep time
                        sleepTime = (int)(FRAME_PERIOD - timeDiff);

                        if (sleepTime > 0) {

                            // if sleepTime > 0 we're OK
                            try {
                                // send the Thread to sleep for a short period
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {}
                        }

                        while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                            // we need to catch up
                            // update without rendering
                            this.gamePanel.update();
                            // add frame period to check if in next frame
                            sleepTime += FRAME_PERIOD;
                            framesSkipped++;
                        }
                    }
                } finally {
                        // in case of an exception the surface is not left in
                        // an inconsistent state
                    if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                } // end finally
        }
    }
}
