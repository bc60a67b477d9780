package com.selmerix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private Task task(final String name, final CountDownLatch gate, final CountDownLatch done) {
		return new Task() {
			@Override
			public void run() {
				try {
					gate.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				log.add(name + " run on " + Thread.currentThread().getName());
				done.countDown();
			}

			@Override
			public void finish() {
				log.add(name + " finish on main " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
	}

	/** Tasks run in order on the worker thread and finish on the main thread, also when a thread
	 * without a looper built the executor; a newer task with the same id replaces a pending one. */
	@Test
	public void runsInBackgroundFinishesOnMainAndDropsPendingDuplicate() throws Exception {
		final TaskExecutor[] built = new TaskExecutor[1];
		Thread builder = new Thread(() -> built[0] = new TaskExecutor());
		builder.start();
		builder.join();
		TaskExecutor executor = built[0];
		CountDownLatch gate = new CountDownLatch(1);
		CountDownLatch open = new CountDownLatch(0);
		CountDownLatch done = new CountDownLatch(2);
		executor.dispatch(task("first", gate, done), 1);
		executor.dispatch(task("old", open, done), 2);
		executor.dispatch(task("new", open, done), 2);
		gate.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && log.size() < 4; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("first run on ao", "new run on ao",
				"first finish on main true", "new finish on main true"), log);
	}
}
