/*
 * Builds the two Eureka objects the register needs: an ApplicationInfoManager whose InstanceInfo
 * carries agent metadata, and a DiscoveryClient that uses a custom SSLContext when SSL is enabled.
 * Both public methods wrap any failure in an IllegalStateException carrying the cause's message,
 * while filling in metadata only logs its failures. The manager has to be built first, because the
 * client takes it as an argument.
 */
package io.arenadata.adcc.agent.factory;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.providers.EurekaConfigBasedInstanceInfoProvider;
import com.netflix.discovery.DiscoveryClient;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.EurekaClientConfig;
import com.netflix.discovery.shared.transport.jersey.Jersey1DiscoveryClientOptionalArgs;

import io.arenadata.adcc.agent.AgentBootstrap;
import io.arenadata.adcc.agent.eureka.ADCCPropertiesInstanceConfig;
import io.arenadata.adcc.agent.properties.AdbUtilityServiceProperties;
import io.arenadata.adcc.agent.properties.SslProperties;
import io.arenadata.adcc.agent.utils.PropertyService;
import io.arenadata.grpc.components.InstanceMetadataType;
import io.arenadata.adcc.common.util.SslUtils;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EurekaAgentFactory {

    private final static Logger logger = LoggerFactory.getLogger(EurekaAgentFactory.class);

    public ApplicationInfoManager getApplicationInfoManager(ADCCPropertiesInstanceConfig config,
                                                            AdbUtilityServiceProperties adbUtilityServiceProperties) {
        try {
            // The provider builds the InstanceInfo from the config's name, host, lease and id
            // overrides.
            InstanceInfo instanceInfo = new EurekaConfigBasedInstanceInfoProvider(config).get();
            initInstanceMetadataMap(instanceInfo, adbUtilityServiceProperties);
            // Metadata is filled in before the manager wraps the InstanceInfo, so the first
            // registration already carries it.
            return new ApplicationInfoManager(config, instanceInfo);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create Application Info Manager: " + e.getMessage(), e);
        }
    }

    public EurekaClient getEurekaClient(ApplicationInfoManager applicationInfoManager, EurekaClientConfig configClient, SslProperties sslProperties) {
        try {
            if (sslProperties.isEnabled()) {
                // The protocol name comes from sslProperties; an unknown name makes getInstance
                // throw, and that ends up in the IllegalStateException below.
                SSLContext sslContext = SSLContext.getInstance(sslProperties.getProtocol());
                // Key managers present the agent's certificate and trust managers check the
                // server's, each loaded from its configured store type, path and password.
                sslContext.init(
                        SslUtils.getKeyManagerFactory(sslProperties.getKeyStoreType(), sslProperties.getKeyStore(), sslProperties.getKeyStorePassword()).getKeyManagers(),
                        SslUtils.getTrustManagerFactory(sslProperties.getTrustStoreType(), sslProperties.getTrustStore(), sslProperties.getTrustStorePassword()).getTrustManagers(),
                        new SecureRandom());
                // The Jersey1 optional arguments carry the SSLContext into the client's HTTP
                // transport.
                Jersey1DiscoveryClientOptionalArgs clientOptionalArgs = new Jersey1DiscoveryClientOptionalArgs();
                clientOptionalArgs.setSSLContext(sslContext);
                return new DiscoveryClient(applicationInfoManager, configClient, clientOptionalArgs);
            } else {
                // Without SSL the client uses its default transport.
                return new DiscoveryClient(applicationInfoManager, configClient);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create Discovery Client: " + e.getMessage(), e);
        }
    }

    private void initInstanceMetadataMap(InstanceInfo instanceInfo, AdbUtilityServiceProperties adbUtilityServiceProperties) {
        try {
            // Name and version come from the package manifest. They are empty when the classes are
            // not loaded from a jar with those attributes (the metadata map takes no nulls).
            Package mainPkg = AgentBootstrap.class.getPackage();
            // Entries go straight into the InstanceInfo's own metadata map.
            Map<String, String> metadata = instanceInfo.getMetadata();
            metadata.put(InstanceMetadataType.NAME.getValue(), Objects.toString(mainPkg.getImplementationTitle(), ""));
            metadata.put(InstanceMetadataType.VERSION.getValue(), Objects.toString(mainPkg.getImplementationVersion(), ""));
            // The status is recorded by its enum name as it stands when the map is built.
            metadata.put(InstanceMetadataType.STATUS.getValue(), instanceInfo.getStatus().name());
            // A missing clusterName gives a null value; since the map takes no nulls, the
            // exception skips the last two entries and is only logged.
            metadata.put(InstanceMetadataType.CLUSTER.getValue(), PropertyService.getProperty("clusterName"));
            metadata.put(InstanceMetadataType.UTILITY_SERVICE_ENABLED.getValue(),
                    String.valueOf(adbUtilityServiceProperties.isEnabled()));
            // The port is stored as a decimal string, so 8081 becomes "8081".
            metadata.put(InstanceMetadataType.GRPC_PORT.getValue(), String.valueOf(adbUtilityServiceProperties.getPort()));
        } catch (Exception e) {
            logger.error("Cannot create init instance metadata map: {}", e.getMessage(), e);
        }
    }
}
