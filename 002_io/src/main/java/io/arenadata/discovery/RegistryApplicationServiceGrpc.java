/*
 * Describes a gRPC service with two unary calls and provides both its client and server sides:
 * healthCheck takes and returns Empty, and getApplications takes ApplicationsRequest and returns
 * Applications. Clients get one of three stub styles from a Channel, and each stub method fetches
 * the matching MethodDescriptor and starts a call with the stub's CallOptions. Servers subclass
 * RegistryApplicationServiceImplBase, whose bindService pairs each descriptor with a
 * MethodHandlers instance that dispatches back to the overridden method by integer id. The method
 * descriptors and the service descriptor are static fields, built lazily on first use under the
 * class lock and then shared by every stub and server.
 */
package io.arenadata.discovery;

public final class RegistryApplicationServiceGrpc {

  private RegistryApplicationServiceGrpc() {}

  /**
   * Prefix of every full method name; generateFullMethodName joins it with a slash, giving for
   * example io.arenadata.discovery.RegistryApplicationService/healthCheck, which client and server
   * must agree on.
   */
  public static final String SERVICE_NAME = "io.arenadata.discovery.RegistryApplicationService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getHealthCheckMethod;

  /**
   * Returns the single shared descriptor for healthCheck, building it on first call with
   * double-checked locking on the volatile field so concurrent first callers all get the same
   * instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "healthCheck",
      requestType = com.google.protobuf.Empty.class,
      responseType = com.google.protobuf.Empty.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      com.google.protobuf.Empty> getHealthCheckMethod() {
    // The volatile field is read once into a local, so the value returned is the one that was
    // tested against null.
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, com.google.protobuf.Empty> getHealthCheckMethod;
    if ((getHealthCheckMethod = RegistryApplicationServiceGrpc.getHealthCheckMethod) == null) {
      synchronized (RegistryApplicationServiceGrpc.class) {
        // Checked again under the lock because another thread may have stored a descriptor between
        // the first check and taking the lock; without this a second instance could replace the
        // first.
        if ((getHealthCheckMethod = RegistryApplicationServiceGrpc.getHealthCheckMethod) == null) {
          // Both marshallers parse bytes using Empty's default instance as the prototype, and the
          // schema supplier lets reflection tools map this descriptor back to the proto method.
          // The descriptor is written to the volatile field only once it is fully built, so other
          // threads never see it half built.
          RegistryApplicationServiceGrpc.getHealthCheckMethod = getHealthCheckMethod =
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, com.google.protobuf.Empty>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "healthCheck"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.google.protobuf.Empty.getDefaultInstance()))
              .setSchemaDescriptor(new RegistryApplicationServiceMethodDescriptorSupplier("healthCheck"))
              .build();
        }
      }
    }
    return getHealthCheckMethod;
  }

  /**
   * Cached descriptor for getApplications, filled in by the accessor below with the same lazy,
   * locked scheme as healthCheck.
   */
  private static volatile io.grpc.MethodDescriptor<io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest,
      io.arenadata.discovery.RegistryApplicationModel.Applications> getGetApplicationsMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "getApplications",
      requestType = io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest.class,
      responseType = io.arenadata.discovery.RegistryApplicationModel.Applications.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest,
      io.arenadata.discovery.RegistryApplicationModel.Applications> getGetApplicationsMethod() {
    io.grpc.MethodDescriptor<io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest, io.arenadata.discovery.RegistryApplicationModel.Applications> getGetApplicationsMethod;
    if ((getGetApplicationsMethod = RegistryApplicationServiceGrpc.getGetApplicationsMethod) == null) {
      synchronized (RegistryApplicationServiceGrpc.class) {
        if ((getGetApplicationsMethod = RegistryApplicationServiceGrpc.getGetApplicationsMethod) == null) {
          // The marshallers parse with the default instances of ApplicationsRequest and
          // Applications. The name passed to the schema supplier must match the method name in the
          // proto service, because the supplier looks it up by that name.
          RegistryApplicationServiceGrpc.getGetApplicationsMethod = getGetApplicationsMethod =
              io.grpc.MethodDescriptor.<io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest, io.arenadata.discovery.RegistryApplicationModel.Applications>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "getApplications"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  io.arenadata.discovery.RegistryApplicationModel.Applications.getDefaultInstance()))
              .setSchemaDescriptor(new RegistryApplicationServiceMethodDescriptorSupplier("getApplications"))
              .build();
        }
      }
    }
    return getGetApplicationsMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static RegistryApplicationServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub.newStub create the stub with default CallOptions while the
    // constructor stays private; the blocking and future factories follow the same pattern.
    io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceStub>() {
        @java.lang.Override
        public RegistryApplicationServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RegistryApplicationServiceStub(channel, callOptions);
        }
      };
    return RegistryApplicationServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static RegistryApplicationServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceBlockingStub>() {
        @java.lang.Override
        public RegistryApplicationServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RegistryApplicationServiceBlockingStub(channel, callOptions);
        }
      };
    return RegistryApplicationServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static RegistryApplicationServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RegistryApplicationServiceFutureStub>() {
        @java.lang.Override
        public RegistryApplicationServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RegistryApplicationServiceFutureStub(channel, callOptions);
        }
      };
    return RegistryApplicationServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server side: subclasses override the two methods, and any method left as is answers the client
   * with an UNIMPLEMENTED status instead of failing when the service is bound.
   */
  public static abstract class RegistryApplicationServiceImplBase implements io.grpc.BindableService {

    public void healthCheck(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getHealthCheckMethod(), responseObserver);
    }

    public void getApplications(io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest request,
        io.grpc.stub.StreamObserver<io.arenadata.discovery.RegistryApplicationModel.Applications> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getGetApplicationsMethod(), responseObserver);
    }

    /**
     * Final, so every server exposes exactly these two methods. Each addMethod pairs a descriptor
     * with a MethodHandlers tagged by the METHODID constant that its invoke switch uses to reach
     * the matching method on this instance.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getHealthCheckMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                com.google.protobuf.Empty,
                com.google.protobuf.Empty>(
                  this, METHODID_HEALTH_CHECK)))
          .addMethod(
            getGetApplicationsMethod(),
            io.grpc.stub.ServerCalls.asyncUnaryCall(
              new MethodHandlers<
                io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest,
                io.arenadata.discovery.RegistryApplicationModel.Applications>(
                  this, METHODID_GET_APPLICATIONS)))
          .build();
    }
  }

  /**
   * Callback-style client: each call returns at once, and the reply or error is delivered to the
   * given StreamObserver.
   */
  public static final class RegistryApplicationServiceStub extends io.grpc.stub.AbstractAsyncStub<RegistryApplicationServiceStub> {
    private RegistryApplicationServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Called by the inherited with... methods, such as those for deadline or executor, to copy
     * this stub onto the same channel with changed CallOptions; the blocking and future stubs do
     * the same.
     */
    @java.lang.Override
    protected RegistryApplicationServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RegistryApplicationServiceStub(channel, callOptions);
    }

    public void healthCheck(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<com.google.protobuf.Empty> responseObserver) {
      // A fresh ClientCall is created for each invocation from this stub's channel and options, so
      // options set on a derived copy do not change this stub.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request, responseObserver);
    }

    public void getApplications(io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest request,
        io.grpc.stub.StreamObserver<io.arenadata.discovery.RegistryApplicationModel.Applications> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getGetApplicationsMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * Synchronous client: each call holds the calling thread until the server replies.
   */
  public static final class RegistryApplicationServiceBlockingStub extends io.grpc.stub.AbstractBlockingStub<RegistryApplicationServiceBlockingStub> {
    private RegistryApplicationServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RegistryApplicationServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RegistryApplicationServiceBlockingStub(channel, callOptions);
    }

    public com.google.protobuf.Empty healthCheck(com.google.protobuf.Empty request) {
      // Returns the response, or throws StatusRuntimeException when the call ends with a non-OK
      // status.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getHealthCheckMethod(), getCallOptions(), request);
    }

    public io.arenadata.discovery.RegistryApplicationModel.Applications getApplications(io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getGetApplicationsMethod(), getCallOptions(), request);
    }
  }

  /**
   * Client that returns a Guava ListenableFuture per call; a failed call completes the future
   * exceptionally instead of throwing.
   */
  public static final class RegistryApplicationServiceFutureStub extends io.grpc.stub.AbstractFutureStub<RegistryApplicationServiceFutureStub> {
    private RegistryApplicationServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RegistryApplicationServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RegistryApplicationServiceFutureStub(channel, callOptions);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.Empty> healthCheck(
        com.google.protobuf.Empty request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getHealthCheckMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<io.arenadata.discovery.RegistryApplicationModel.Applications> getApplications(
        io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getGetApplicationsMethod(), getCallOptions()), request);
    }
  }

  /**
   * Dispatch ids shared by bindService and MethodHandlers.invoke; each id passed in bindService
   * needs its own case in the switch below.
   */
  private static final int METHODID_HEALTH_CHECK = 0;
  private static final int METHODID_GET_APPLICATIONS = 1;

  /**
   * Adapter the server library calls for each request. It implements all four handler interfaces,
   * but bindService wraps it only with asyncUnaryCall, so only the request-response invoke is
   * reached.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final RegistryApplicationServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(RegistryApplicationServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService builds each handler with the request and
      // response types of the method its id names.
      switch (methodId) {
        case METHODID_HEALTH_CHECK:
          serviceImpl.healthCheck((com.google.protobuf.Empty) request,
              (io.grpc.stub.StreamObserver<com.google.protobuf.Empty>) responseObserver);
          break;
        case METHODID_GET_APPLICATIONS:
          serviceImpl.getApplications((io.arenadata.discovery.RegistryApplicationModel.ApplicationsRequest) request,
              (io.grpc.stub.StreamObserver<io.arenadata.discovery.RegistryApplicationModel.Applications>) responseObserver);
          break;
        default:
          // bindService passes only ids 0 and 1, so reaching this branch means the ids and cases
          // have drifted apart.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The service has no streaming methods, so every id falls to the default.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies protobuf descriptors for reflection: the file from
   * RegistryApplicationServiceOuterClass and, within it, the service found by its proto name.
   */
  private static abstract class RegistryApplicationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    RegistryApplicationServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return io.arenadata.discovery.RegistryApplicationServiceOuterClass.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // Uses the short name rather than SERVICE_NAME, because findServiceByName resolves the name
      // within the file's own package.
      return getFileDescriptor().findServiceByName("RegistryApplicationService");
    }
  }

  private static final class RegistryApplicationServiceFileDescriptorSupplier
      extends RegistryApplicationServiceBaseDescriptorSupplier {
    RegistryApplicationServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each MethodDescriptor; it resolves the proto method from the service descriptor by
   * the name given at construction.
   */
  private static final class RegistryApplicationServiceMethodDescriptorSupplier
      extends RegistryApplicationServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    RegistryApplicationServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same double-checked locking as the method accessors. Building the service calls both
   * accessors, which take the same class lock again, and Java's reentrant monitors allow this.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (RegistryApplicationServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // The methods listed here must be the same ones bindService registers handlers for,
          // because the server definition is built from this descriptor.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new RegistryApplicationServiceFileDescriptorSupplier())
              .addMethod(getHealthCheckMethod())
              .addMethod(getGetApplicationsMethod())
              .build();
        }
      }
    }
    return result;
  }
}
