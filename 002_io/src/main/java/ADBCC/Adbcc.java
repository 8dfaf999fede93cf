/*
 * Protocol Buffers outer class that holds the runtime file descriptor for a gRPC service
 * definition, built once from serialized bytes when the class initializes. Its descriptor links to
 * the descriptors of the protobuf Empty type and of the Extension and AdccServiceModel classes,
 * which supply the message types the service uses. Callers get the finished descriptor through
 * getDescriptor, and the extension registration methods add nothing.
 */
package ADBCC;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Extension;

public final class Adbcc {
  /**
   * The private constructor stops instantiation, so the class only serves its static members.
   */
  private Adbcc() {}

  /**
   * This file declares no extensions, so the lite registry is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry extends ExtensionRegistryLite, so the cast sends full-registry callers to
   * the empty lite overload.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  
  /**
   * The descriptor is set in the static initializer, so it is non-null once the class has loaded.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // These literals join at compile time into one serialized descriptor; the escapes are raw
    // bytes, so a changed character corrupts the parse.
    java.lang.String[] descriptorData = {
      "\n\013adbcc.proto\022\005ADBCC\032\033google/protobuf/em" +
      "pty.proto\032\017extension.proto\032\026adccService" +
      "Model.proto2\263\007\n\013AdccService\022C\n\rprocessSp" +
      "ills\022\032.ADBCC.agent.SpillSnapshot\032\026.googl" +
      "e.protobuf.Empty\022Q\n\023createProcessMetric\022\"" +
      ".ADBCC.agent.ProcessMetricSnapshot\032\026.goo" +
      "gle.protobuf.Empty\022=\n\013healthCheck\022\026.goog" +
      "le.protobuf.Empty\032\026.google.protobuf.Empt" +
      "y\022c\n\nisArchived\022).ADBCC.adccService.Clus" +
      "terArchivedRequest\032*.ADBCC.adccService.C" +
      "lusterArchivedResponse\022C\n\rcreateQueries\022\032" +
      ".ADBCC.adccService.Queries\032\026.google.prot" +
      "obuf.Empty\022I\n\rupdateQueries\022 .ADBCC.adcc" +
      "Service.QueryStatuses\032\026.google.protobuf." +
      "Empty\022K\n\021createNodeMetrics\022\036.ADBCC.adccS" +
      "ervice.NodeMetrics\032\026.google.protobuf.Emp" +
      "ty\022?\n\013createPlans\022\030.ADBCC.adccService.Pla" +
      "ns\032\026.google.protobuf.Empty\022F\n\013updatePlan" +
      "s\022\037.ADBCC.adccService.NodeStatuses\032\026.goo" +
      "gle.protobuf.Empty\022\\\n\024updateResourceGrou" +
      "ps\022,.ADBCC.adccService.TransactionResour" +
      "ceGroups\032\026.google.protobuf.Empty\022T\n\022crea" +
      "teOrUpdateTxns\022&.ADBCC.adccService.Trans" +
      "actionStatuses\032\026.google.protobuf.Empty\022N\n" +
      "\021addMetricCounters\022!.ADBCC.adccService.Me" +
      "tricCounters\032\026.google.protobuf.EmptyB\002P\001b" +
      "\006proto3"
    };
    // The dependency array supplies the descriptors that the serialized imports refer to, so their
    // message types can be resolved while building.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.EmptyProto.getDescriptor(),
          Extension.getDescriptor(),
          AdccServiceModel.getDescriptor(),
        });
    // Each dependency getter is called so that its class is initialized.
    com.google.protobuf.EmptyProto.getDescriptor();
    Extension.getDescriptor();
    AdccServiceModel.getDescriptor();
  }
}
