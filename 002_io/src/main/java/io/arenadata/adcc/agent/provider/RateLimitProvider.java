/*
 * Computes a total rate limit by asking each server that getServers returns for the QUERY role for
 * its limit and summing the answers, then passes changes on to registered listeners. update copies
 * the server list and starts a chain in which each asynchronous response sends the request to the
 * next server, so the requests run one after another rather than in parallel. The running sum
 * travels as a parameter, and only the final step touches the shared AtomicInteger and the
 * listener list. Listeners get the current value when they register and again after each accepted
 * change.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RateLimitProvider {

    private static final Logger logger = LoggerFactory.getLogger(RateLimitProvider.class);
    private final GrpcServersService grpcServersService;
    private final GpRoleProvider gpRoleProvider;
    private final List<RateLimitChangeListener> onRateLimitChangeListeners;
    /**
     * Last accepted total; it starts at the constructor's default and is replaced only by a
     * positive sum that differs from it.
     */
    private final AtomicInteger currentRateLimit;

    public RateLimitProvider(final GrpcServersService grpcServersService,
                             final GpRoleProvider gpRoleProvider,
                             int defaultRateLimit) {
        this.grpcServersService = grpcServersService;
        this.gpRoleProvider = gpRoleProvider;
        this.onRateLimitChangeListeners = new ArrayList<>();
        logger.info("Rate limit set to default: {}", defaultRateLimit);
        this.currentRateLimit = new AtomicInteger(defaultRateLimit);
    }

    public void addOnRateLimitChangeListener(RateLimitChangeListener listener) {
        onRateLimitChangeListeners.add(listener);
        // Calls the new listener at once with the current value, so it learns the limit without
        // waiting for the next change.
        listener.onChange(currentRateLimit.get());
    }

    public void update() {
        // The servers are copied into a new list so that the iterator, which is walked later from
        // gRPC callbacks, works on a fixed list; the running sum starts at zero.
        final List<ServerDto> serverDtos = new ArrayList<>(grpcServersService.getServers(ServerRole.QUERY));
        Iterator<ServerDto> iterator = serverDtos.iterator();
        updateInner(iterator, 0);
    }

    // Asks the servers one after another, accumulating their rate limits.
    private void updateInner(Iterator<ServerDto> it, int rateLimit) {
        if (it.hasNext()) {
            final ServerDto server = it.next();
            try {
                final AdccServiceModel.RateLimitRequest request = AdccServiceModel.RateLimitRequest.newBuilder()
                        .setGpRole(gpRoleProvider.getRole())
                        .build();
                server.getStub().getRateLimit(request, new StreamObserver<AdccServiceModel.RateLimitResponse>() {
                    @Override
                    public void onNext(AdccServiceModel.RateLimitResponse rateLimitResponse) {
                        int serverRateLimit = rateLimitResponse.getRateLimit();
                        // Moves on to the next server from inside the callback and adds this
                        // server's limit to the sum; for example, answers of 10 and then 20 give
                        // 30 at the end.
                        updateInner(it, rateLimit + serverRateLimit);
                    }

                    @Override
                    public void onError(Throwable t) {
                        logger.error("Can't get rate limit from server: " + server + ": " + t.getMessage(), t);
                        // A failed server adds nothing, and the chain goes on with the unchanged
                        // sum, so one unreachable server only lowers the total.
                        updateInner(it, rateLimit);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        } else {
            logger.info("Rate limit update finished. Total rate limit: {}", rateLimit);
            // A total of 0, as when the list was empty or every server failed, keeps the previous
            // limit, and an unchanged total sends no notification. With a current limit of 30 and
            // servers answering 10 and 25, the limit becomes 35 and every listener gets 35.
            if (rateLimit > 0 && rateLimit != currentRateLimit.get()) {
                logger.info("Rate limit changed from {} to {}", currentRateLimit.get(), rateLimit);
                currentRateLimit.set(rateLimit);
                onRateLimitChangeListeners.forEach(listener -> listener.onChange(rateLimit));
            }
        }
    }

}
