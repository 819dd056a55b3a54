/*
 * Checks that a WorkerThread repeatedly runs its callback, stops after kill, resumes after
 * restart, and that an immediate restart after a kill leaves one running loop.
 */
package hu.almevio.nyanCat.workerThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hu.almevio.nyanCat.AppTest;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class WorkerThreadTest extends AppTest {

	@Test
	public void updatesUntilKilledAndAgainAfterARestart() throws Exception {
		AtomicInteger updates = new AtomicInteger();
		WorkerThread thread = new WorkerThread(updates::incrementAndGet, null);

		assertSame(thread, thread.start());
		// A second start is expected to return null instead of starting another loop.
		assertNull(thread.start());
		Thread.sleep(100);
		thread.kill();
		// The pause lets an in-flight update finish before the count is sampled.
		Thread.sleep(50);
		int stopped = updates.get();
		Thread.sleep(100);
		assertEquals(stopped, updates.get());

		thread.restart();
		Thread.sleep(100);
		thread.kill();
		assertTrue(updates.get() > stopped);
	}

	@Test
	public void aRestartRightAfterAKillLeavesOneLoop() throws Exception {
		Set<Thread> updating = ConcurrentHashMap.newKeySet();
		WorkerThread thread = new WorkerThread(() -> updating.add(Thread.currentThread()), null);
		thread.start();
		Thread.sleep(50);

		thread.kill();
		thread.restart();
		Thread.sleep(100);
		// Only threads updating after this point are counted, so two would mean the killed loop
		// survived.
		updating.clear();
		Thread.sleep(100);
		thread.kill();
		assertEquals(1, updating.size());
	}
}
