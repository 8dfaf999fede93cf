/*
 * Base for the periodic jobs: a subclass passes a task, a delay and a name to the constructor,
 * schedule() starts the repeating runs and stop() ends them.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.service.Stoppable;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a task on a thread of its own, delayMs after the end of the previous run. A failing run is
 * logged and does not stop the next one.
 */
public abstract class AbstractScheduler implements Stoppable {
    private static final Logger logger = LoggerFactory.getLogger(AbstractScheduler.class);

    private final Runnable task;
    private final int delayMs;
    private final String name;
    private final ScheduledExecutorService executorService;

    protected AbstractScheduler(final Runnable task, final int delayMs, final String name) {
        this.task = task;
        this.delayMs = delayMs;
        this.name = name;
        // One thread per scheduler, so runs of a task never overlap.
        this.executorService = Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory(name));
    }

    public void schedule() {
        logger.info("Scheduler {} runs every {} ms", name, delayMs);
        // The first run also waits delayMs; each later one waits delayMs after the previous run
        // ends.
        executorService.scheduleWithFixedDelay(this::run, delayMs, delayMs, TimeUnit.MILLISECONDS);
    }

    private void run() {
        // A task that throws would cancel its fixed-delay schedule for good, so exceptions are
        // caught here; an Error still ends it.
        try {
            task.run();
        } catch (Exception e) {
            logger.error("Error running scheduler {}: {}", name, e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        // Interrupts a run in progress; the executor cannot be started again.
        executorService.shutdownNow();
    }
}
