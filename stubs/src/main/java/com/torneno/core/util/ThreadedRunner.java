// Stand-in for the host platform's threaded runner: runs a task on its pool and waits up to a time limit.
package com.torneno.core.util;

import java.io.Closeable;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadedRunner implements Closeable {
  private final ExecutorService executorService;

  public ThreadedRunner(ExecutorService executorService) {
    this.executorService = executorService;
  }

  /** A task past the limit is cancelled and gives a TimeoutException; what it throws comes wrapped in an ExecutionException. */
  public <T> T run(Duration timeout, Callable<T> task) throws InterruptedException, ExecutionException, TimeoutException {
    Future<T> future = executorService.submit(task);
    try {
      return future.get(timeout.toMillis(), TimeUnit.MILLISECONDS);
    } catch (TimeoutException | InterruptedException e) {
      future.cancel(true);
      throw e;
    }
  }

  @Override
  public void close() {
    executorService.shutdownNow();
  }
}
