/*
 * Registers the agent in Eureka on a background thread, then hands the ApplicationInfoManager to
 * the metadata update scheduler. The constructor builds the manager right away. The EurekaClient
 * is created lazily inside a loop that sleeps between attempts and repeats until a lookup by
 * instance id returns a non-empty list or stop is requested. stop sets the flag, shuts the client
 * down, stops the scheduler, and then interrupts and joins the worker thread.
 */
package io.arenadata.adcc.agent.eureka;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.factory.EurekaAgentFactory;
import io.arenadata.adcc.agent.factory.ThreadFactory;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;
import io.arenadata.adcc.agent.properties.SslProperties;
import io.arenadata.adcc.agent.scheduler.InstanceMetadataUpdateScheduler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EurekaAgentRegisterImpl implements EurekaAgentRegister {

    private final static Logger logger = LoggerFactory.getLogger(EurekaAgentRegisterImpl.class);

    private final Thread eurekaAgentRegisterThread;
    private final InstanceMetadataUpdateScheduler updateScheduler;
    private final EurekaAgentFactory eurekaAgentFactory;
    private final ApplicationInfoManager applicationInfoManager;
    private final SslProperties sslProperties;

    /**
     * Pause before each registration attempt, including the first one.
     */
    private final long eurekaClientInitIntervalMs;

    /**
     * Created on the worker thread on the first loop pass; it stays null if stop comes earlier, a
     * case shutdownEurekaClient handles.
     */
    private EurekaClient eurekaClient;
    private boolean isStopped;

    public EurekaAgentRegisterImpl(ThreadFactory threadFactory,
                                   InstanceMetadataUpdateScheduler updateScheduler,
                                   EurekaAgentFactory eurekaAgentFactory,
                                   long eurekaClientInitIntervalMs,
                                   AdbUtilityServiceProperties adbUtilityServiceProperties,
                                   SslProperties sslProperties) {
        this.eurekaAgentRegisterThread = threadFactory.get(this::run, ThreadNames.EUREKA_AGENT_REGISTER);
        this.updateScheduler = updateScheduler;
        this.eurekaAgentFactory = eurekaAgentFactory;
        this.eurekaClientInitIntervalMs = eurekaClientInitIntervalMs;
        this.sslProperties = sslProperties;
        // Built in the constructor, so a factory failure fails construction instead of the worker
        // thread.
        this.applicationInfoManager = eurekaAgentFactory.getApplicationInfoManager(new ADCCPropertiesInstanceConfig(), adbUtilityServiceProperties);
    }

    @Override
    public void start() {
        try {
            // Thread.start throws if the thread has already been started, so a second call to
            // start only logs the error.
            eurekaAgentRegisterThread.start();
        } catch (Exception e) {
            logger.error("Cannot start Eureka Agent Register: {}", e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        // Set before anything else so the loop leaves at its next check, even when the interrupt
        // arrives outside Thread.sleep.
        this.isStopped = true;
        shutdownEurekaClient();
        try {
            updateScheduler.stop();
            // The interrupt wakes the worker from Thread.sleep so that it ends through its
            // InterruptedException branch; join then waits for it to finish.
            eurekaAgentRegisterThread.interrupt();
            if (eurekaAgentRegisterThread.isAlive()) {
                eurekaAgentRegisterThread.join();
            }
        } catch (InterruptedException e) {
            logger.error("eurekaAgentRegister: {}", e.getMessage(), e);
            // Restores the interrupt status that join's exception cleared, so callers further up
            // can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        try {
            logger.info("Try to register ADCC Agent in Eureka Server");
            // The stop flag is checked before each sleep, and the registration check runs only
            // after the client exists.
            do {
                if (isStopped) {
                    logger.info("Eureka Agent Register received stop request");
                    break;
                } else {
                    Thread.sleep(eurekaClientInitIntervalMs);
                }
                if (eurekaClient == null) {
                    // If client creation throws, the IllegalStateException leaves the loop and the
                    // generic catch ends the worker without retrying.
                    eurekaClient = eurekaAgentFactory.getEurekaClient(applicationInfoManager, new ADCCEurekaClientConfig(), sslProperties);
                }
            } while (!isRegistered(eurekaClient, applicationInfoManager));
            // Reached when the loop exits, either after a successful check or through the stop
            // break above.
            updateScheduler.schedule(applicationInfoManager);
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            logger.error("Eureka Agent Register hasn't been initialized: {}", e.getMessage(), e);
        }
    }

    private void shutdownEurekaClient() {
        try {
            if (eurekaClient != null) {
                logger.info("Shutting down Eureka Agent Register");
                eurekaClient.shutdown();
                logger.info("Eureka Agent Register stopped");
            } else {
                logger.info("Eureka Agent Register hasn't been initialized. We don't need to stop it");
            }
        } catch (Exception e) {
            logger.error("Cannot stop Eureka Agent Register: {}", e.getMessage(), e);
        }
    }

    /**
     * Asks the client's registry for instances with this agent's id; null, empty and any exception
     * all count as not registered yet, so the caller keeps retrying.
     */
    private boolean isRegistered(EurekaClient eurekaClient, ApplicationInfoManager applicationInfoManager) {
        if (applicationInfoManager != null && eurekaClient != null) {
            try {
                String instanceId = applicationInfoManager.getInfo().getInstanceId();
                List<InstanceInfo> instanceInfoList = eurekaClient.getInstancesById(instanceId);
                if (instanceInfoList == null || instanceInfoList.isEmpty()) {
                    logger.warn("ADCC Agent has not been registered in Eureka Server yet");
                    return false;
                }
                logger.info("ADCC Agent has been registered in Eureka Server");
                return true;
            } catch (Exception e) {
                logger.error("ADCC Agent has not been registered in Eureka Server yet: {}", e.getMessage(), e);
                return false;
            }
        } else {
            return false;
        }
    }

}
