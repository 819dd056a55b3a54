package hu.almevio.nyanCat.workerThread;

import android.os.Handler;
import android.util.Log;

public class WorkerThread {
    private volatile boolean running = false;
    /**
     * The thread that the last successful start made. A loop whose thread is no longer this one
     * ends, so a kill followed at once by a restart leaves one loop running.
     */
    private volatile Thread thread;
    private Worker worker;
    private Handler handler;
    /**
     * This is the target time per loop pass in milliseconds, about 60 passes per second.
     */
    private static final byte delay = 16;

    public WorkerThread(Worker worker, Handler handler) {
        this.worker = worker;
        setHandler(handler);
    }

    public boolean isRunning() {
        return this.running;
    }

    public WorkerThread start() {
        // This returns null instead of this when already running, so chained calls must check the
        // result.
        if (running)
            return null;
        running = true;


        // Each successful start creates a new thread.
        thread = new Thread() {
            @Override public void run() {
                Log.d("threads", "Thread(" + getId() + ") started");

                long startTime;
                long waitTime;
                while (running && WorkerThread.this.thread == this) {
                    startTime = System.nanoTime();

                    worker.update();

                    // sleep for the rest of the frame time, in milliseconds
                    waitTime = delay - (System.nanoTime() - startTime) / 1000000;

                    // For example, a 5 ms update sleeps 11 ms. A 20 ms update does not sleep, and
                    // there is no catch-up.
                    if (waitTime > 0) {
                        try {
                            Thread.sleep(waitTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.d("threads", "Thread(" + getId() + ") killed");
            }
        };
        thread.start();
        return this;
    }

    /**
     * This only clears the flag. The loop exits after its current update and sleep, and the thread
     * is not joined. A restart before then makes a new thread, and the old loop still exits.
     */
    public void kill() {
        this.running = false;
    }

    public void restart() {
        // A restart while running does nothing.
        if (!running)
            start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }
}
