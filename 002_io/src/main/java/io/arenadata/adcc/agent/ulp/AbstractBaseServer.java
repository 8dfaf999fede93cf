/*
 * Base for the ULP receivers: it holds the worker pool handed in by the subclass and a running
 * message counter that subclasses bump through inc(). stop() shuts the pool down in two stages,
 * first letting queued tasks finish and then forcing out whatever is left.
 */
package io.arenadata.adcc.agent.ulp;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBaseServer {
    protected static final Logger logger = LoggerFactory.getLogger(UlpServer.class);

    // How many messages has been received over all time
    protected final LongAdder counter;
    /**
     * stop() shuts this pool down, so any other code given the same pool loses it too.
     */
    protected final ExecutorService workers;
    protected boolean isDumpData = false;

    protected AbstractBaseServer(final ExecutorService workers)  {
        this.counter = new LongAdder();
        this.workers = workers;
        logger.info("AbstractBaseServer [{}] with workers constructor", this.getClass().getCanonicalName());
    }

    // Increment +1 message counter
    public void inc() {
        this.counter.increment();
    }

    public void stop() {
        logger.info("UlpServer stop");
        // Try stop workers
        if (!workers.isTerminated()) {
            // shutdown() refuses new tasks but lets queued ones run; if they are not done within
            // two seconds, shutdownNow() interrupts running tasks and returns the never-started
            // ones, whose number is only logged.
            workers.shutdown();

            try {
                if (!workers.awaitTermination(2, TimeUnit.SECONDS)) {
                    List<Runnable> rejected = workers.shutdownNow();
                    logger.debug("Rejected tasks: {}", rejected.size());
                }
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }
        }
        logger.debug("UlpServer workers stop");
    }
}
