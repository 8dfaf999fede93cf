/*
 * Holds the protobuf file descriptor for a second gRPC service definition. It is built once in the
 * static initializer from serialized data and its imported files' descriptors, and getDescriptor
 * returns it. The registerAllExtensions overloads add nothing.
 */
package ADBCC;

public final class AdccUpdateServiceOuterClass {
  private AdccUpdateServiceOuterClass() {}
  /**
   * Empty body, so neither overload registers any extension.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the lite overload; an uncast call would re-enter this method forever.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor split across literals, passed as is to the runtime parser.
    java.lang.String[] descriptorData = {
      "\n\027AdccUpdateService.proto\022\005ADBCC\032\033google" +
      "/protobuf/empty.proto\032\034adccUpdateService" +
      "Model.proto2\200\004\n\021AdccUpdateService\022=\n\013hea" +
      "lthCheck\022\026.google.protobuf.Empty\032\026.google" +
      ".protobuf.Empty\022b\n\023updateQueryStatuses\0223" +
      ".ADBCC.adccUpdateService.UpdateQueryStat" +
      "usesRequest\032\026.google.protobuf.Empty\022n\n\031up" +
      "dateTransactionStatuses\0229.ADBCC.adccUpda" +
      "teService.UpdateTransactionStatusesReque" +
      "st\032\026.google.protobuf.Empty\022z\n\037updateSpill" +
      "MetricCollectionMode\022?.ADBCC.adccUpdateS" +
      "ervice.SpillMetricCollectionModeUpdateRe" +
      "quest\032\026.google.protobuf.Empty\022\\\n\020updateWa" +
      "itEvents\0220.ADBCC.adccUpdateService.Updat" +
      "eWaitEventsRequest\032\026.google.protobuf.Emp" +
      "tyB\002P\001b\006proto3"
    };
    // Imported files' descriptors must be listed here so that referenced message types resolve.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.EmptyProto.getDescriptor(),
          ADBCC.adccUpdateService.AdccUpdateServiceModel.getDescriptor(),
        });
    // Return values are unused; these calls just touch the dependency classes again.
    com.google.protobuf.EmptyProto.getDescriptor();
    ADBCC.adccUpdateService.AdccUpdateServiceModel.getDescriptor();
  }
}
