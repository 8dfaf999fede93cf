/*
 * Builds the string key of a transaction from five ids joined by "-", the same scheme as
 * QueryUtils.getLabel with the extra backend and lxid ids.
 */
package io.arenadata.adcc.common.util;

public final class TransactionUtil {

    private TransactionUtil() {
    }

    /**
     * The key of a transaction, e.g. "5-12-3-40-1234" for tmId 5, session 12, backend 3, lxid 40
     * and cluster 1234.
     */
    public static String getLabel(int tmId, int sessionId, int backendId, int lxId, int cluster) {
        return tmId + "-" + sessionId + "-" + backendId + "-" + lxId + "-" + cluster;
    }
}
