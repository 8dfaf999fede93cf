/*
 * Gives each background thread role a fixed name string, which ThreadFactory passes to the Thread
 * constructor through getName().
 */
package io.arenadata.adcc.agent.enums;

public enum ThreadNames {
    ULP_SERVER("adcc-ulp.server-main-thread"),
    NODE_METRIC_SERVER("adcc-node-metric-main-thread"),
    DATA_LISTENER("adcc-data.listener-main-thread"),
    GRPC_QUERY_DISPATCHER("adcc-grpc.query.dispatcher-main-thread"),
    GRPC_SYSTEM_DISPATCHER("adcc-grpc.system.dispatcher-main-thread"),
    EUREKA_AGENT_REGISTER("eureka-agent-register-thread");

    /**
     * The exact text a thread created for this constant is named with.
     */
    private final String name;

    ThreadNames(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
