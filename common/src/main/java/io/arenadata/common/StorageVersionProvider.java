package io.arenadata.common;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Поставщик версий используемых STORAGE в разрезе кластеров - нужен для выбора корректного DAO
 */
public interface StorageVersionProvider {

    /**
     * Метод получения версии used STORAGE на указанном кластере
     *
     * @param clusterId pk кластера
     * @return версия STORAGE
     */
    Optional<StorageVersion> get(int clusterId);

    /**
     * Метод разделения списка идентификаторов кластеров на множество списков, сгруппированных по версии используемого STORAGE
     *
     * @param clusterIds список идентификаторов кластеров
     * @return идентификаторы кластеров, сгруппированные по версии STORAGE
     */
    default Map<StorageVersion, Set<Integer>> splitByVersions(Collection<Integer> clusterIds) {
        // Ids with an empty version are left out, and duplicate ids collapse into one set entry.
        // Example: ids [1, 1, 2] with 1 on A and 2 unknown give {A=[1]}.
        return clusterIds.stream()
            .map(clusterId -> get(clusterId).map(version -> Pair.of(version, clusterId)))
            .flatMap(Optional::stream)
            .collect(Collectors.groupingBy(Pair::getLeft, Collectors.mapping(Pair::getRight, Collectors.toSet())));
    }

}
