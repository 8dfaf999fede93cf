/*
 * Holds the protobuf file descriptor for a gRPC service definition. The descriptor is built once,
 * in the static initializer, from serialized descriptor data plus the descriptors of the files it
 * imports, and getDescriptor hands out that shared instance. Both registerAllExtensions overloads
 * do nothing: the lite one is empty and the full one only forwards to it.
 */
package ADBCC;

public final class Adbcc {
  private Adbcc() {}
  /**
   * Empty body, so registering with either registry type adds no extensions.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast picks the lite overload; without it the call would resolve to this same method and
    // recurse without end.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    // The field is assigned exactly once, during class initialization, so every caller gets the
    // same instance.
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor is split into concatenated literals and handed unchanged to the
    // protobuf runtime, which parses it.
    java.lang.String[] descriptorData = {
      "\n\013adbcc.proto\022\005ADBCC\032\033google/protobuf/em" +
      "pty.proto\032\017extension.proto\032\026adccServiceM" +
      "odel.proto2\325\010\n\013AdccService\022C\n\rprocessSpil" +
      "ls\022\032.ADBCC.agent.SpillSnapshot\032\026.google." +
      "protobuf.Empty\022Q\n\023createProcessMetric\022\".A" +
      "DBCC.agent.ProcessMetricSnapshot\032\026.googl" +
      "e.protobuf.Empty\022=\n\013healthCheck\022\026.google" +
      ".protobuf.Empty\032\026.google.protobuf.Empty\022c" +
      "\n\nisArchived\022).ADBCC.adccService.Cluster" +
      "ArchivedRequest\032*.ADBCC.adccService.Clust" +
      "erArchivedResponse\022C\n\rcreateQueries\022\032.AD" +
      "BCC.adccService.Queries\032\026.google.protobu" +
      "f.Empty\022I\n\rupdateQueries\022 .ADBCC.adccSer" +
      "vice.QueryStatuses\032\026.google.protobuf.Emp" +
      "ty\022K\n\021createNodeMetrics\022\036.ADBCC.adccServ" +
      "ice.NodeMetrics\032\026.google.protobuf.Empty\022" +
      "?\n\013createPlans\022\030.ADBCC.adccService.Plans\032" +
      "\026.google.protobuf.Empty\022F\n\013updatePlans\022\037" +
      ".ADBCC.adccService.NodeStatuses\032\026.google" +
      ".protobuf.Empty\022\\\n\024updateResourceGroups\022" +
      ",.ADBCC.adccService.TransactionResourceGr" +
      "oups\032\026.google.protobuf.Empty\022T\n\022createOrU" +
      "pdateTxns\022&.ADBCC.adccService.Transactio" +
      "nStatuses\032\026.google.protobuf.Empty\022N\n\021addM" +
      "etricCounters\022!.ADBCC.adccService.MetricC" +
      "ounters\032\026.google.protobuf.Empty\022Q\n\023saveSh" +
      "ortQueryGroup\022\".ADBCC.adccService.ShortQ" +
      "ueryGroup\032\026.google.protobuf.Empty\022M\n\014proc" +
      "essWaits\022%.ADBCC.adccService.WaitStatus" +
      "Snapshot\032\026.google.protobuf.EmptyB\002P\001b\006pro" +
      "to3"
    };
    // The dependency array must hold the descriptors of every imported file, so that type
    // references inside the serialized data can be resolved while building.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.EmptyProto.getDescriptor(),
          ADBCC.agent.Extension.getDescriptor(),
          ADBCC.adccService.AdccServiceModel.getDescriptor(),
        });
    // The results are discarded; these calls only touch each dependency class again once the build
    // is done.
    com.google.protobuf.EmptyProto.getDescriptor();
    ADBCC.agent.Extension.getDescriptor();
    ADBCC.adccService.AdccServiceModel.getDescriptor();
  }
}
