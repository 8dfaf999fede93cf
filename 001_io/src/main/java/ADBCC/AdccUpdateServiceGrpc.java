/*
 * Defines the client and server wiring for the gRPC service ADBCC.AdccUpdateService, which has
 * five unary methods: a health check and four update calls, each taking one request message and
 * replying with an Empty. Each method has a lazily built, process-wide MethodDescriptor that pairs
 * its full name with protobuf marshallers. The three client stub flavours (async, blocking,
 * future) open calls on a Channel through those descriptors. On the server side, a subclass of the
 * abstract base is bound to MethodHandlers that dispatch by integer id back to the subclass's
 * overridden methods. All descriptor caches are static and share one lock, the class object,
 * through double-checked locking.
 */
package ADBCC;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;

import com.google.protobuf.Empty;

public final class AdccUpdateServiceGrpc {

  /**
   * The private constructor prevents instances, because everything here is reached through static
   * members and nested types.
   */
  private AdccUpdateServiceGrpc() {}

  /**
   * This is combined with each method name by generateFullMethodName into a path such as
   * ADBCC.AdccUpdateService/healthCheck. Clients and the server match calls by that exact string,
   * so changing it on only one side leaves calls without a handler.
   */
  public static final String SERVICE_NAME = "ADBCC.AdccUpdateService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Empty,
      Empty> getHealthCheckMethod;

  /**
   * The annotation repeats the method's full name, request and response types and unary kind as
   * constants, so tooling can read them without calling the getter.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "healthCheck",
      requestType = Empty.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Empty,
      Empty> getHealthCheckMethod() {
    // The volatile field is read once into a local, so the common path costs a single volatile
    // read and returns exactly the object it checked for null.
    io.grpc.MethodDescriptor<Empty, Empty> getHealthCheckMethod;
    if ((getHealthCheckMethod = AdccUpdateServiceGrpc.getHealthCheckMethod) == null) {
      // The lock is the class object, the same monitor used by every other descriptor getter and
      // by getServiceDescriptor.
      synchronized (AdccUpdateServiceGrpc.class) {
        // The second check is needed because another thread may have built the descriptor while
        // this one waited for the lock. Without it, two different descriptor objects could be
        // published for one method.
        if ((getHealthCheckMethod = AdccUpdateServiceGrpc.getHealthCheckMethod) == null) {
          // Both marshallers use the Empty default instance as the prototype for parsing. The
          // schema supplier records the name healthCheck so the protobuf method descriptor can be
          // looked up later.
          AdccUpdateServiceGrpc.getHealthCheckMethod = getHealthCheckMethod =
              io.grpc.MethodDescriptor.<Empty, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "healthCheck"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new AdccUpdateServiceMethodDescriptorSupplier("healthCheck"))
              .build();
        }
      }
    }
    // Every caller gets the same cached descriptor instance after the first build.
    return getHealthCheckMethod;
  }

  /**
   * The field is volatile, so a descriptor fully built inside the lock becomes visible to threads
   * that read it without locking. It stays null until the first call of its getter.
   */
  private static volatile io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateQueryStatusesRequest,
      Empty> getUpdateQueryStatusesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateQueryStatuses",
      requestType = AdccUpdateServiceModel.UpdateQueryStatusesRequest.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateQueryStatusesRequest,
      Empty> getUpdateQueryStatusesMethod() {
    // This getter follows the same double-checked pattern as the health check getter, with
    // UpdateQueryStatusesRequest as the request type.
    io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateQueryStatusesRequest, Empty> getUpdateQueryStatusesMethod;
    if ((getUpdateQueryStatusesMethod = AdccUpdateServiceGrpc.getUpdateQueryStatusesMethod) == null) {
      synchronized (AdccUpdateServiceGrpc.class) {
        if ((getUpdateQueryStatusesMethod = AdccUpdateServiceGrpc.getUpdateQueryStatusesMethod) == null) {
          // The request marshaller parses incoming bytes using the UpdateQueryStatusesRequest
          // default instance as its prototype, while the reply is still an Empty.
          AdccUpdateServiceGrpc.getUpdateQueryStatusesMethod = getUpdateQueryStatusesMethod =
              io.grpc.MethodDescriptor.<AdccUpdateServiceModel.UpdateQueryStatusesRequest, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "updateQueryStatuses"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AdccUpdateServiceModel.UpdateQueryStatusesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new AdccUpdateServiceMethodDescriptorSupplier("updateQueryStatuses"))
              .build();
        }
      }
    }
    return getUpdateQueryStatusesMethod;
  }

  /**
   * This is the lazily filled cache for the updateTransactionStatuses descriptor, published under
   * the class lock like the others.
   */
  private static volatile io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateTransactionStatusesRequest,
      Empty> getUpdateTransactionStatusesMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateTransactionStatuses",
      requestType = AdccUpdateServiceModel.UpdateTransactionStatusesRequest.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateTransactionStatusesRequest,
      Empty> getUpdateTransactionStatusesMethod() {
    // The descriptor is built at most once, on first use, by whichever thread wins the lock. Later
    // calls return the cached object without locking.
    io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateTransactionStatusesRequest, Empty> getUpdateTransactionStatusesMethod;
    if ((getUpdateTransactionStatusesMethod = AdccUpdateServiceGrpc.getUpdateTransactionStatusesMethod) == null) {
      synchronized (AdccUpdateServiceGrpc.class) {
        if ((getUpdateTransactionStatusesMethod = AdccUpdateServiceGrpc.getUpdateTransactionStatusesMethod) == null) {
          // The method name string updateTransactionStatuses appears both in the full method name
          // and in the schema supplier, and the two must stay identical for the descriptor lookup
          // to succeed.
          AdccUpdateServiceGrpc.getUpdateTransactionStatusesMethod = getUpdateTransactionStatusesMethod =
              io.grpc.MethodDescriptor.<AdccUpdateServiceModel.UpdateTransactionStatusesRequest, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "updateTransactionStatuses"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AdccUpdateServiceModel.UpdateTransactionStatusesRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new AdccUpdateServiceMethodDescriptorSupplier("updateTransactionStatuses"))
              .build();
        }
      }
    }
    return getUpdateTransactionStatusesMethod;
  }

  /**
   * This is the cache for the updateSpillMetricCollectionMode descriptor. Its request type is
   * SpillMetricCollectionModeUpdateRequest, whose name order differs from the other request types.
   */
  private static volatile io.grpc.MethodDescriptor<AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest,
      Empty> getUpdateSpillMetricCollectionModeMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateSpillMetricCollectionMode",
      requestType = AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest,
      Empty> getUpdateSpillMetricCollectionModeMethod() {
    // This uses the same local-copy, check, lock and recheck sequence as the other descriptor
    // getters.
    io.grpc.MethodDescriptor<AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest, Empty> getUpdateSpillMetricCollectionModeMethod;
    if ((getUpdateSpillMetricCollectionModeMethod = AdccUpdateServiceGrpc.getUpdateSpillMetricCollectionModeMethod) == null) {
      synchronized (AdccUpdateServiceGrpc.class) {
        if ((getUpdateSpillMetricCollectionModeMethod = AdccUpdateServiceGrpc.getUpdateSpillMetricCollectionModeMethod) == null) {
          // The request marshaller is built from the SpillMetricCollectionModeUpdateRequest
          // default instance, and the response marshaller from Empty.
          AdccUpdateServiceGrpc.getUpdateSpillMetricCollectionModeMethod = getUpdateSpillMetricCollectionModeMethod =
              io.grpc.MethodDescriptor.<AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "updateSpillMetricCollectionMode"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new AdccUpdateServiceMethodDescriptorSupplier("updateSpillMetricCollectionMode"))
              .build();
        }
      }
    }
    return getUpdateSpillMetricCollectionModeMethod;
  }

  /**
   * This is the cache for the updateWaitEvents descriptor, the fifth of the five unary methods.
   */
  private static volatile io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateWaitEventsRequest,
      Empty> getUpdateWaitEventsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "updateWaitEvents",
      requestType = AdccUpdateServiceModel.UpdateWaitEventsRequest.class,
      responseType = Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateWaitEventsRequest,
      Empty> getUpdateWaitEventsMethod() {
    // This uses the same lazy, lock-guarded construction as the other four getters.
    io.grpc.MethodDescriptor<AdccUpdateServiceModel.UpdateWaitEventsRequest, Empty> getUpdateWaitEventsMethod;
    if ((getUpdateWaitEventsMethod = AdccUpdateServiceGrpc.getUpdateWaitEventsMethod) == null) {
      synchronized (AdccUpdateServiceGrpc.class) {
        if ((getUpdateWaitEventsMethod = AdccUpdateServiceGrpc.getUpdateWaitEventsMethod) == null) {
          // The descriptor carries UpdateWaitEventsRequest in and Empty out, with the schema
          // supplier keyed by the name updateWaitEvents.
          AdccUpdateServiceGrpc.getUpdateWaitEventsMethod = getUpdateWaitEventsMethod =
              io.grpc.MethodDescriptor.<AdccUpdateServiceModel.UpdateWaitEventsRequest, Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "updateWaitEvents"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AdccUpdateServiceModel.UpdateWaitEventsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Empty.getDefaultInstance()))
              .setSchemaDescriptor(new AdccUpdateServiceMethodDescriptorSupplier("updateWaitEvents"))
              .build();
        }
      }
    }
    return getUpdateWaitEventsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AdccUpdateServiceStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets AbstractStub.newStub create the stub through the private
    // constructor, starting from default CallOptions on the given channel.
    io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceStub>() {
        @java.lang.Override
        public AdccUpdateServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccUpdateServiceStub(channel, callOptions);
        }
      };
    // The cast narrows the generic result of AbstractStub.newStub to this stub type, which the
    // factory above always produces.
    return (AdccUpdateServiceStub) AdccUpdateServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static AdccUpdateServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // This is the same factory arrangement as newStub, but producing the blocking stub.
    io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceBlockingStub>() {
        @java.lang.Override
        public AdccUpdateServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccUpdateServiceBlockingStub(channel, callOptions);
        }
      };
    // The returned stub issues calls that block the calling thread until a reply or an error
    // arrives.
    return (AdccUpdateServiceBlockingStub) AdccUpdateServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AdccUpdateServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // This factory produces the future stub, whose calls return ListenableFuture values.
    io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AdccUpdateServiceFutureStub>() {
        @java.lang.Override
        public AdccUpdateServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AdccUpdateServiceFutureStub(channel, callOptions);
        }
      };
    // Each call to this method creates a new stub object. Stubs only hold the channel and call
    // options, so many can share one channel.
    return (AdccUpdateServiceFutureStub) AdccUpdateServiceFutureStub.newStub(factory, channel);
  }

  /**
   * A server extends this class and overrides the methods it supports. Any method left as is
   * answers each call with an UNIMPLEMENTED status through asyncUnimplementedUnaryCall, without
   * ever touching the request.
   */
  public static abstract class AdccUpdateServiceImplBase implements io.grpc.BindableService {

    public void healthCheck(Empty request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      // Passing the descriptor lets the unimplemented reply name the exact method that was called.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getHealthCheckMethod(), responseObserver);
    }

    public void updateQueryStatuses(AdccUpdateServiceModel.UpdateQueryStatusesRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateQueryStatusesMethod(), responseObserver);
    }

    public void updateTransactionStatuses(AdccUpdateServiceModel.UpdateTransactionStatusesRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateTransactionStatusesMethod(), responseObserver);
    }

    public void updateSpillMetricCollectionMode(AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateSpillMetricCollectionModeMethod(), responseObserver);
    }

    public void updateWaitEvents(AdccUpdateServiceModel.UpdateWaitEventsRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUpdateWaitEventsMethod(), responseObserver);
    }

    /**
     * The method is final so subclasses cannot alter the wiring. Each descriptor is paired with a
     * MethodHandlers carrying this instance and a method id, and that id must match the switch in
     * MethodHandlers.invoke. A mismatch would route requests to the wrong override and fail on the
     * cast there.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      // getServiceDescriptor supplies the same five cached descriptors that are added here, so the
      // binding and the service description agree on names and types.
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getHealthCheckMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                Empty,
                Empty>(
                  this, METHODID_HEALTH_CHECK)))
          .addMethod(
            getUpdateQueryStatusesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AdccUpdateServiceModel.UpdateQueryStatusesRequest,
                Empty>(
                  this, METHODID_UPDATE_QUERY_STATUSES)))
          .addMethod(
            getUpdateTransactionStatusesMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AdccUpdateServiceModel.UpdateTransactionStatusesRequest,
                Empty>(
                  this, METHODID_UPDATE_TRANSACTION_STATUSES)))
          .addMethod(
            getUpdateSpillMetricCollectionModeMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest,
                Empty>(
                  this, METHODID_UPDATE_SPILL_METRIC_COLLECTION_MODE)))
          .addMethod(
            getUpdateWaitEventsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                AdccUpdateServiceModel.UpdateWaitEventsRequest,
                Empty>(
                  this, METHODID_UPDATE_WAIT_EVENTS)))
          .build();
    }
  }

  /**
   * Calls on this stub return at once; the single reply or error is delivered later to the
   * supplied StreamObserver.
   */
  public static final class AdccUpdateServiceStub extends io.grpc.stub.AbstractAsyncStub<AdccUpdateServiceStub> {
    private AdccUpdateServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // The constructor is private, so instances come only from newStub or from build.
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when methods such as withDeadline derive a copy with changed
     * CallOptions, so each copy keeps this concrete type.
     */
    @java.lang.Override
    protected AdccUpdateServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AdccUpdateServiceStub(channel, callOptions);
    }

    public void healthCheck(Empty request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      // Each invocation opens a new ClientCall with the stub's current call options.
      // asyncUnaryCall then sends the one request and half-closes.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateQueryStatuses(AdccUpdateServiceModel.UpdateQueryStatusesRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateQueryStatusesMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateTransactionStatuses(AdccUpdateServiceModel.UpdateTransactionStatusesRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateTransactionStatusesMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateSpillMetricCollectionMode(AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateSpillMetricCollectionModeMethod(), getCallOptions()), request, responseObserver);
    }

    public void updateWaitEvents(AdccUpdateServiceModel.UpdateWaitEventsRequest request,
        io.grpc.stub.StreamObserver<Empty> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUpdateWaitEventsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Each method waits for the single reply and returns it directly. A failed call surfaces as a
   * StatusRuntimeException instead of a returned value.
   */
  public static final class AdccUpdateServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<AdccUpdateServiceBlockingStub> {
    private AdccUpdateServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AdccUpdateServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // This lets copies made with new call options stay blocking stubs.
      return new AdccUpdateServiceBlockingStub(channel, callOptions);
    }

    /**
     * blockingUnaryCall takes the channel itself instead of a prepared ClientCall, and creates the
     * call internally with the given descriptor and options.
     */
    public Empty healthCheck(Empty request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getHealthCheckMethod(), getCallOptions(), request);
    }

    public Empty updateQueryStatuses(AdccUpdateServiceModel.UpdateQueryStatusesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateQueryStatusesMethod(), getCallOptions(), request);
    }

    public Empty updateTransactionStatuses(AdccUpdateServiceModel.UpdateTransactionStatusesRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateTransactionStatusesMethod(), getCallOptions(), request);
    }

    public Empty updateSpillMetricCollectionMode(AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateSpillMetricCollectionModeMethod(), getCallOptions(), request);
    }

    public Empty updateWaitEvents(AdccUpdateServiceModel.UpdateWaitEventsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUpdateWaitEventsMethod(), getCallOptions(), request);
    }
  }

  /**
   * Each method starts the call and returns a ListenableFuture that completes with the Empty reply
   * or fails with the call's status.
   */
  public static final class AdccUpdateServiceFutureStub extends io.grpc.stub.AbstractFutureStub<AdccUpdateServiceFutureStub> {
    private AdccUpdateServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AdccUpdateServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AdccUpdateServiceFutureStub(channel, callOptions);
    }

    /**
     * futureUnaryCall sends the request on a new ClientCall and returns at once, so the caller
     * decides whether to wait on or chain the future.
     */
    public com.google.common.util.concurrent.ListenableFuture<Empty> healthCheck(
        Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Empty> updateQueryStatuses(
        AdccUpdateServiceModel.UpdateQueryStatusesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateQueryStatusesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Empty> updateTransactionStatuses(
        AdccUpdateServiceModel.UpdateTransactionStatusesRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateTransactionStatusesMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Empty> updateSpillMetricCollectionMode(
        AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateSpillMetricCollectionModeMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<Empty> updateWaitEvents(
        AdccUpdateServiceModel.UpdateWaitEventsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUpdateWaitEventsMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids link each bindService entry to a case in MethodHandlers.invoke. They must be
   * distinct and are used only inside this class.
   */
  private static final int METHODID_HEALTH_CHECK = 0;
  private static final int METHODID_UPDATE_QUERY_STATUSES = 1;
  private static final int METHODID_UPDATE_TRANSACTION_STATUSES = 2;
  private static final int METHODID_UPDATE_SPILL_METRIC_COLLECTION_MODE = 3;
  private static final int METHODID_UPDATE_WAIT_EVENTS = 4;

  /**
   * One handler class implements all four ServerCalls handler shapes, but only the unary shape is
   * ever registered by bindService.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * This is the server object whose overridden methods receive the dispatched calls.
     */
    private final AdccUpdateServiceImplBase serviceImpl;
    /**
     * The id is fixed per handler at bind time and chooses the switch case on every incoming call.
     */
    private final int methodId;

    MethodHandlers(AdccUpdateServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_HEALTH_CHECK:
          serviceImpl.healthCheck((Empty) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        case METHODID_UPDATE_QUERY_STATUSES:
          serviceImpl.updateQueryStatuses((AdccUpdateServiceModel.UpdateQueryStatusesRequest) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        case METHODID_UPDATE_TRANSACTION_STATUSES:
          serviceImpl.updateTransactionStatuses((AdccUpdateServiceModel.UpdateTransactionStatusesRequest) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        case METHODID_UPDATE_SPILL_METRIC_COLLECTION_MODE:
          serviceImpl.updateSpillMetricCollectionMode((AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        case METHODID_UPDATE_WAIT_EVENTS:
          serviceImpl.updateWaitEvents((AdccUpdateServiceModel.UpdateWaitEventsRequest) request,
              (io.grpc.stub.StreamObserver<Empty>) responseObserver);
          break;
        // This case is reached only by a handler built with an id outside 0 to 4, which
        // bindService never does.
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * This base supplier resolves protobuf descriptors on demand from AdccUpdateServiceOuterClass.
   * gRPC reflection and tooling use it through the schema descriptors attached here.
   */
  private static abstract class AdccUpdateServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    AdccUpdateServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return AdccUpdateServiceOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // The lookup uses the simple name AdccUpdateService, not SERVICE_NAME. findServiceByName
      // returns null if the file has no service by that name.
      return getFileDescriptor().findServiceByName("AdccUpdateService");
    }
  }

  /**
   * This adds nothing to the base class. It serves as the service-level schema descriptor set in
   * getServiceDescriptor.
   */
  private static final class AdccUpdateServiceFileDescriptorSupplier
      extends AdccUpdateServiceBaseDescriptorSupplier {
    AdccUpdateServiceFileDescriptorSupplier() {}
  }

  /**
   * One supplier is created per method descriptor, holding the method name that was passed when
   * that descriptor was built.
   */
  private static final class AdccUpdateServiceMethodDescriptorSupplier
      extends AdccUpdateServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    AdccUpdateServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // The lookup runs again on every call, with no caching, and yields null if the name is
      // absent from the service.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * This is the cached service descriptor, lazily built and published through the volatile field
   * like the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * This is called by bindService and by external code. On first use it builds the descriptor from
   * all five method descriptors. The nested getters lock the same class monitor while this method
   * already holds it, which works because Java monitors are reentrant.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (AdccUpdateServiceGrpc.class) {
        // The field is re-read under the lock so that a descriptor built by a concurrent caller is
        // reused rather than replaced.
        result = serviceDescriptor;
        if (result == null) {
          // This attaches a file-level schema supplier and adds the five methods. The set of
          // methods must match those bound in bindService, because ServerServiceDefinition checks
          // that its methods agree with the service descriptor.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AdccUpdateServiceFileDescriptorSupplier())
              .addMethod(getHealthCheckMethod())
              .addMethod(getUpdateQueryStatusesMethod())
              .addMethod(getUpdateTransactionStatusesMethod())
              .addMethod(getUpdateSpillMetricCollectionModeMethod())
              .addMethod(getUpdateWaitEventsMethod())
              .build();
        }
      }
    }
    // The result is returned from the local copy, so callers never see a field value read after
    // the null check.
    return result;
  }
}
