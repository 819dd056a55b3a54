/*
 * WorkerThread calls update once per loop pass, on its own thread.
 */
package hu.almevio.nyanCat.workerThread;

public interface Worker {
    void update();
}
