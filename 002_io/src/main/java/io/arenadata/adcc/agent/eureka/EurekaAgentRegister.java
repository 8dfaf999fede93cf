/*
 * Contract for a Eureka registration component, where start begins it and stop comes from
 * Stoppable.
 */
package io.arenadata.adcc.agent.eureka;

import io.arenadata.adcc.agent.service.Stoppable;

public interface EurekaAgentRegister extends Stoppable {

    void start();
}
