/*
 * Keeps the registered database clusters in an in-memory cache keyed by id, backed by the
 * persistent store, and connects to the live cluster before it accepts a create or update. Each
 * write goes to clusterDao first and then replaces the cached entry, so readers that hit the cache
 * see the stored state. Passwords are encrypted on the way to the store and decrypted into the
 * cached DTOs. At startup the cache is warmed and segment topology is refreshed. Host lists and
 * cluster lookups use a double-checked lock so that concurrent misses trigger a single database
 * read.
 */
package io.arenadata.adcc.ui.domains.cluster.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperationsSupport;
import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.common.enums.AdbVersion;
import io.arenadata.adcc.common.enums.cluster.ClusterGuc;
import io.arenadata.adcc.common.util.Encryptor;
import io.arenadata.adcc.ui.common.adb.service.AdbUtilityService;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.exception.SetClusterGucCommandException;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.ClusterDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterDatabaseEntity;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.FetchAndCreateClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterConnectionDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterRequestDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterUpdateConnectionDto;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameRemover;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;

import static io.arenadata.adcc.ui.common.utils.Transformers.databaseConnectionDto;
import static java.lang.String.format;
import static java.util.Comparator.comparing;
import static java.util.stream.Collectors.toMap;

/**
 * Coordinates three stores: the cluster table reached through clusterDao, the live cluster reached
 * through adbClusterDao or directClusterOperations, and the two caches.
 */
@Slf4j
@RequiredArgsConstructor
public class ClusterServiceImpl implements ClusterService {

    private final ClusterDao clusterDao;
    /**
     * Holds ClusterDto values with decrypted passwords. Once it has any key, get() treats it as
     * the full list of clusters.
     */
    private final Cache<Integer, ClusterDto> clusterCache;
    private final AdbClusterDao adbClusterDao;
    private final AdbResourceGroupDao adbResourceGroupDao;
    private final ForbiddenUserDbNameRemover forbiddenUserDbNameRemover;
    /**
     * Filled lazily by getClusterHosts, one host list per cluster id.
     */
    private final Cache<Integer, Collection<String>> clusterHostsCache;
    private final AdbUtilityService adbUtilityService;
    private final ObjectMapper mapper;
    private final AdbDirectClusterOperationsSupport directClusterOperations;

    /**
     * Runs after construction and caches every stored cluster, archived ones included. Topology is
     * refreshed only for active clusters, and updateTopology logs its own failures, so an
     * unreachable cluster does not stop startup.
     */
    @PostConstruct
    public void init() {
        clusterDao.get()
            .forEach(entity -> {
                final ClusterDto clusterDto = toDto(entity);
                clusterCache.put(clusterDto.getId(), clusterDto);
                if (!entity.isArchived()) {
                    updateTopology(entity.getId());
                }
            });
    }

    @Override
    public Collection<ClusterDto> get() {
        // A non-empty cache is returned as is, as a view over the cache map's values. The store is
        // read only when the cache has no keys, and each loaded DTO is cached as it streams past.
        if (!clusterCache.keys().isEmpty()) return clusterCache.asMap().values();
        return clusterDao.get()
            .stream()
            .map(this::toDto)
            .peek(dto -> clusterCache.put(dto.getId(), dto))
            .toList();
    }

    @Override
    public ClusterDto getByName(final String clusterName) {
        // Scans the whole list for an exact, case-sensitive name match. If none is found it asks
        // the store directly, and that result is not cached. It throws ResourceNotFoundException
        // when neither source has the name.
        return get().stream()
            .filter(cluster -> cluster.getName().equals(clusterName))
            .findAny()
            .or(() -> Optional.ofNullable(clusterDao.getByName(clusterName)).map(this::toDto))
            .orElseThrow(() -> new ResourceNotFoundException("Cluster with name %s doesn't exist".formatted(clusterName)));
    }

    @Override
    public ClusterDto getById(final Integer clusterId) {
        // The fast path reads the cache without locking. On a miss, the lock on clusterDao and the
        // second lookup make sure that only one of several concurrent callers loads the id. The
        // lock is shared by all ids.
        ClusterDto clusterDto = clusterCache.get(clusterId);
        if (clusterDto != null) return clusterDto;
        synchronized (clusterDao) {
            clusterDto = clusterCache.get(clusterId);
            if (clusterDto != null) return clusterDto;
            ClusterDto dto = Optional.ofNullable(clusterDao.get(clusterId)).map(this::toDto)
                .orElseThrow(() -> new ResourceNotFoundException("Cluster with id %s doesn't exist".formatted(clusterId)));
            clusterCache.put(clusterId, dto);
            return dto;
        }
    }

    @Override
    public void create(final ClusterRequestDto dto, final Collection<String> databases) {
        // Connects with the supplied credentials and stores the cluster only if a supported
        // version is detected. Topology is null at creation.
        directClusterOperations.validateAndExecute(databaseConnectionDto(dto.getConnectionDto()),
            operations -> operations.getAdbVersion()
                .map(version -> create(toDaoDto(dto, null, version), databases))
                .orElseThrow(() -> new IllegalArgumentException("Unsupported version of adb cluster"))
        );
    }

    @Override
    public void update(final int clusterId, final ClusterRequestDto dto) {
        // When the password is not being changed, the stored decrypted password is reused so the
        // validation connection still authenticates. getById throws here if the id is unknown.
        final ClusterConnectionDto connectionDto =
            dto.isChangePassword()
                ? dto.getConnectionDto()
                : new ClusterConnectionDto(dto.getConnectionDto().getJdbcUrl(),
                dto.getConnectionDto().getUsername(), getById(clusterId).getConnectionDto().getPassword());
        // The version, topology and store update all run inside the validated connection. A
        // rejected connection or an unsupported version therefore leaves both the store and the
        // cache unchanged.
        directClusterOperations.validateAndExecute(databaseConnectionDto(connectionDto), operations -> {
            final AdbVersion version = operations.getAdbVersion()
                .orElseThrow(() -> new IllegalArgumentException("Unsupported version of adb cluster"));
            final String topology = mapTopologyToString(operations.getClusterTopology());
            final ClusterEntity entity = clusterDao.update(clusterId, toDaoDto(dto, topology, version));
            // mutate replaces the cached entry with the freshly stored state, keyed by the id the
            // store returns.
            clusterCache.mutate(entity.getId(), entry -> entry.setValue(toDto(entity)));
        });
    }

    @Override
    public void updateDatabases(final int clusterId, Collection<String> databases) {
        // The store rewrites the database list and returns the updated entity, which is converted
        // and written into the cache.
        final ClusterEntity entity = clusterDao.updateDatabases(clusterId, databases);
        clusterCache.mutate(entity.getId(), entry -> entry.setValue(toDto(entity)));
    }

    @Override
    public boolean remove(final int clusterId) {
        // A cluster that still has queries is kept, and false is returned with nothing changed.
        // Otherwise the forbidden-name entries, the stored row and the cache entry are removed in
        // that order.
        if (clusterDao.existQueries(clusterId)) {
            return false;
        }
        forbiddenUserDbNameRemover.removeByClusterId(clusterId);
        clusterDao.remove(clusterId);
        clusterCache.remove(clusterId);
        return true;
    }

    @Override
    public Collection<String> fetchDatabases(final int clusterId, final ClusterUpdateConnectionDto dto) {
        // Fetches the database list over a connection built from the request, using the stored
        // password unless the request says it changed.
        return directClusterOperations.fetchClusterDatabases(getDatabaseConnectionDto(clusterId, dto));
    }

    @Override
    public Collection<String> getDatabases(final int clusterId) {
        // getById is called only so that it throws for an unknown id. The topology is refreshed
        // before the databases are read from the live cluster.
        getById(clusterId);
        updateTopology(clusterId);
        return adbClusterDao.fetchClusterDatabases(clusterId);
    }

    @Override
    public String getVersion(int clusterId) {
        // Checks existence against the store directly rather than the cache, then asks the live
        // cluster for its version.
        ClusterEntity clusterEntity = clusterDao.get(clusterId);
        if (clusterEntity != null) {
            return adbClusterDao.getClusterVersion(clusterId);
        }
        throw new ResourceNotFoundException(format("Cluster with id = %d not found", clusterId));
    }

    @Override
    public void fetchAndCreate(FetchAndCreateClusterUIDto dto) {
        String clusterName = dto.getName();
        // An existing name is updated in place and keeps its archived flag. getClusterRequestDto
        // marks the password as changed, so the supplied password replaces the stored one.
        ClusterEntity clusterEntity = clusterDao.getByName(clusterName);
        if (clusterEntity != null) {
            ClusterRequestDto clusterRequestDto = getClusterRequestDto(clusterName, dto.getConnection(), clusterEntity.isArchived());
            update(clusterEntity.getId(), clusterRequestDto);
        } else {
            DatabaseConnectionUIDto connection = dto.getConnection();
            ClusterRequestDto clusterRequestDto = getClusterRequestDto(clusterName, connection, false);
            directClusterOperations.validateAndExecute(
                new DatabaseConnectionDto(connection.getUrl(), connection.getUsername(), connection.getPassword()),
                operations -> {
                    String jdbcUrl = Optional.ofNullable(dto.getConnection().getUrl())
                        .filter(url -> !url.isBlank())
                        .map(url -> url.substring(0, url.lastIndexOf("/")))
                        .orElseThrow(() -> new IllegalArgumentException("Jdbc url can't be empty"));
                    AdbVersion version = operations.getAdbVersion().orElseThrow(() -> new IllegalArgumentException("Unsupported version of adb cluster"));
                    Collection<String> databases = operations.fetchClusterDatabases();
                    // An AtomicBoolean is used because the forEach lambda cannot assign a local
                    // variable.
                    AtomicBoolean isDefault = new AtomicBoolean(false);
                    Collection<ClusterDto> clusters = get();
                    // Every active cluster whose URL points at the same server is archived, which
                    // also writes its metrics GUC. If any of them was the default, that flag
                    // passes to the new cluster once it is created.
                    clusters.stream().filter(cluster -> !cluster.isArchived())
                        .forEach(cluster -> {
                            String clusterUrl = cluster.getConnectionDto().getJdbcUrl();
                            String clusterWithoutDbName = clusterUrl.substring(0, clusterUrl.lastIndexOf("/"));
                            if (jdbcUrl.equals(clusterWithoutDbName)) {
                                if (cluster.isDefault()) {
                                    isDefault.set(true);
                                }
                                setArchived(cluster.getId(), true);
                            }
                        });
                    // A null topology from the live cluster is stored as null.
                    String topology = mapTopologyToString(operations.getClusterTopology());
                    ClusterEntity entity = create(toDaoDto(clusterRequestDto, topology, version), databases);
                    if (isDefault.get()) {
                        this.setDefault(entity.getId());
                    }
                }
            );
        }
    }

    @Override
    public void updateConnectionByName(String clusterName, DatabaseConnectionUIDto connection) {
        // getByName throws ResourceNotFoundException for an unknown name, and the archived flag is
        // carried over unchanged.
        ClusterDto clusterDto = getByName(clusterName);
        ClusterRequestDto clusterRequestDto = getClusterRequestDto(clusterName, connection, clusterDto.isArchived());
        update(clusterDto.getId(), clusterRequestDto);
    }

    @Override
    public Collection<String> getResourceGroups(final int clusterId) {
        getById(clusterId);
        final Collection<String> resourceGroupsName = adbResourceGroupDao.getResourceGroups(clusterId);
        // The names are returned sorted by their natural String order.
        return resourceGroupsName.stream().sorted().toList();
    }

    @Override
    public ClusterName getClusterNameById(int clusterId) {
        return getById(clusterId).getClusterName();
    }

    @Override
    public Collection<String> getClusterHosts(final int clusterId) {
        // Uses the same double-checked pattern as getById but locks on adbClusterDao. getById
        // inside the lock rejects unknown ids before the live cluster is queried.
        Collection<String> hosts = clusterHostsCache.get(clusterId);
        if (hosts != null) return hosts;
        synchronized (adbClusterDao) {
            hosts = clusterHostsCache.get(clusterId);
            if (hosts != null)
                return hosts;
            getById(clusterId);
            final Collection<String> clusterHosts = adbClusterDao.getClusterHosts(clusterId);
            clusterHostsCache.put(clusterId, clusterHosts);
            return clusterHosts;
        }
    }

    @Override
    public void setDefault(int clusterId) {
        // The previous default id is read before the store changes it. The comparison with
        // clusterId unboxes the Integer, so re-selecting the current default, for example 3 to 3,
        // skips the clearing step.
        Integer oldClusterIdDefaultCluster = clusterDao.getIdOfDefaultCluster();
        clusterDao.setDefault(clusterId);
        if (oldClusterIdDefaultCluster != null && oldClusterIdDefaultCluster != clusterId) {
            final ClusterDto oldDefaultCluster = getById(oldClusterIdDefaultCluster);
            // The cached DTO is changed in place and then put back, so the cache reflects the
            // store without a reload.
            oldDefaultCluster.setDefault(false);
            clusterCache.put(oldDefaultCluster.getId(), oldDefaultCluster);
        }
        final ClusterDto newDefaultCluster = getById(clusterId);
        newDefaultCluster.setDefault(true);
        clusterCache.put(newDefaultCluster.getId(), newDefaultCluster);
    }

    @Override
    public ClusterDto getDefault() {
        // Returns the first cached default. If none is cached it asks the store, and returns null
        // when the store also has no default.
        return get().stream().filter(ClusterDto::isDefault)
            .findFirst().orElseGet(() -> Optional.ofNullable(clusterDao.getDefault()).map(this::toDto).orElse(null));
    }

    @Override
    public void setArchived(int id, boolean value) {
        final ClusterDto cluster = getById(id);
        // Restoring a cluster that is already active does nothing, while archiving an already
        // archived cluster throws.
        if (!value && !cluster.isArchived()) {
            return;
        }
        if (value && cluster.isArchived()) {
            throw new IllegalArgumentException("Only active cluster can be archived");
        }

        try {
            // Archiving sets adcc.enable_metrics to "false" and restoring sets it to "true". Any
            // failure is only logged, so the archived flag still changes even if the cluster is
            // unreachable.
            adbUtilityService.writeGuc(cluster, "adcc.enable_metrics", String.valueOf(!value));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        clusterDao.setArchived(id, value);
        // The cache entry is replaced with a copy carrying the new flag.
        clusterCache.put(id, cluster.withArchived(value));
    }

    @Override
    public Collection<ClusterGucDto> getClusterGucs(int id) {
        getById(id);
        // Only GUCs listed in ClusterGuc.GUC_INDEX_MAP are read, and they are ordered by their
        // index in that map.
        return adbClusterDao.getClusterGucs(id, ClusterGuc.GUC_INDEX_MAP.keySet())
            .stream()
            .sorted(comparing(gucDto -> ClusterGuc.getIndexByName(gucDto.getName())))
            .toList();
    }

    @Override
    public void setClusterGucs(int id, Map<String, String> gucs) {
        ClusterDto cluster = getById(id);
        // Reads the current values of the requested names only. toMap throws IllegalStateException
        // if the live cluster returns the same name twice.
        Map<String, String> currentGucs = adbClusterDao
           .getClusterGucs(id, gucs.keySet())
           .stream()
           .collect(toMap(ClusterGucDto::getName, ClusterGucDto::getValue));

        // Names that have no current value are dropped too. For example, a request of {a:1, b:2}
        // against current values {a:1, b:3} applies only b:2.
        Map<String, String> gucsToApply = gucs.entrySet()
           .stream()
           // Only GUCs that have a current value differing from the new one are applied
           .filter(guc -> Optional.ofNullable(currentGucs.get(guc.getKey()))
               .filter(currentGucValue -> !currentGucValue.equals(guc.getValue()))
               .isPresent()
           )
           .collect(toMap(Map.Entry::getKey, Map.Entry::getValue));

        try {
            if (!gucsToApply.isEmpty()) {
                adbUtilityService.writeGuc(cluster, gucsToApply);
            }
        } catch (SetClusterGucCommandException ce) {
            throw ce;
        } catch (Exception e) {
            String message = "Failed to set cluster GUCs. " + e.getMessage();
            log.error(message, e);
            throw new RuntimeException(message, e);
        }
    }

    private ClusterRequestDto getClusterRequestDto(final String clusterName,
                                                   final DatabaseConnectionUIDto connection,
                                                   final boolean isArchived) {
        ClusterConnectionDto connectionDto = new ClusterConnectionDto
            (connection.getUrl(), connection.getUsername(), connection.getPassword());
        // The last argument, the change-password flag, is always true, so update() and toDaoDto
        // use the password from the connection instead of the stored one.
        return new ClusterRequestDto(clusterName, connectionDto, isArchived, true);
    }

    private DatabaseConnectionDto getDatabaseConnectionDto(final int clusterId,
                                                           final ClusterUpdateConnectionDto dto) {
        // Converts the request directly when its password changed. Otherwise it builds a
        // connection from the request's URL and username and the stored password, and getById
        // throws if the id is unknown.
        return Optional.of(dto)
            .filter(ClusterUpdateConnectionDto::isPasswordChanged)
            .map(Transformers::databaseConnectionDto)
            .orElseGet(() -> new DatabaseConnectionDto(dto.getJdbcUrl(),
                dto.getUsername(), getById(clusterId).getConnectionDto().getPassword()));
    }

    private ClusterDaoDto toDaoDto(final ClusterRequestDto input,
                                   final String topology,
                                   final AdbVersion version) {
        // A null or blank password is stored as null rather than encrypted. isChangePassword is
        // passed on to clusterDao together with the value.
        return new ClusterDaoDto(input.getName(), input.getConnectionDto().getJdbcUrl(),
            input.getConnectionDto().getUsername(), Optional.ofNullable(input.getConnectionDto().getPassword())
            .filter(password -> !password.isBlank())
            .map(Encryptor::encryptPassword).orElse(null),
            input.isArchived(), input.isChangePassword(), topology, version);
    }

    private ClusterDto toDto(final ClusterEntity input) {
        // Database names are sorted and the password is decrypted, so cached DTOs carry plaintext
        // credentials.
        return new ClusterDto(input.getId(), input.getClusterName(),
            input.getDatabases().stream().map(ClusterDatabaseEntity::getDatabase).sorted().toList(),
            new ClusterConnectionDto(input.getJdbcUrl(), input.getUsername(),
                Encryptor.decryptPassword(input.getEncryptedPassword())),
            input.isArchived(), input.isDefault(), input.getVersion());
    }

    /**
     * Caches the new entity under the id the store assigned and returns the entity so callers can
     * use that id.
     */
    private ClusterEntity create(final ClusterDaoDto dto, final Collection<String> databases) {
        final ClusterEntity entity = clusterDao.create(dto, databases);
        clusterCache.put(entity.getId(), toDto(entity));
        return entity;
    }

    /**
     * A null topology leaves the stored topology untouched. Any exception is logged at warn level
     * with only its message, so callers such as init and getDatabases continue.
     */
    private void updateTopology(final int clusterId) {
        try {
            Collection<SegmentEntity> topology = adbClusterDao.getClusterTopology(clusterId);
            if (topology == null) return;
            clusterDao.setTopology(clusterId, mapTopologyToString(topology));
        } catch (Exception e) {
            log.warn("Unable to get cluster topology for cluster with id {}. {}",
                clusterId, e.getMessage());
        }
    }

    private String mapTopologyToString(Collection<SegmentEntity> segments) {
        if (segments == null) {
            return null;
        }
        // Builds a JSON array with one object per segment, each holding a segmentId and a
        // hostname, in the collection's iteration order. A null collection yields null instead of
        // an empty array.
        ArrayNode arrayNode = mapper.createArrayNode();
        segments.forEach(segment -> {
            ObjectNode jsonNode = mapper.createObjectNode();
            jsonNode.put("segmentId", segment.getSegmentId());
            jsonNode.put("hostname", segment.getHostname());
            arrayNode.add(jsonNode);
        });
        return arrayNode.toString();
    }

}
