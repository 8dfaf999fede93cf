/*
 * Supplies an array of address strings; HazelcastConfiguration adds each one as a TCP/IP join
 * member.
 */
package io.arenadata.adcc.agent.cache;

public interface HazelcastAddressProvider {
    String[] getAddresses();
}
