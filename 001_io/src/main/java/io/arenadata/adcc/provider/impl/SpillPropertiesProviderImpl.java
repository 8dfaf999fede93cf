/*
 * Builds SpillProperties from the SPILL_METRICS_COLLECTION_MODE config parameter on the first
 * request and returns that same object afterwards.
 */
package io.arenadata.adcc.provider.impl;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.arenadata.adcc.common.model.SpillProperties;
import io.arenadata.adcc.dao.AppConfigDao;
import io.arenadata.adcc.provider.SpillPropertiesProvider;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Component;

@Component
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class SpillPropertiesProviderImpl implements SpillPropertiesProvider {

    private static final String PARAM = "SPILL_METRICS_COLLECTION_MODE";
    AppConfigDao appConfigDao;
    /**
     * Guava memoization runs createProperties once, on the first get, and caches the result, so
     * later changes to the config value are not seen by this instance.
     */
    Supplier<SpillProperties> memoizedSupplier = Suppliers.memoize(this::createProperties);

    @Override
    public SpillProperties getSpillProperties() {
        return memoizedSupplier.get();
    }

    private SpillProperties createProperties() {
        SpillProperties spillProperties = new SpillProperties();
        // Only the collection mode is set, taken straight from the config parameter.
        spillProperties.setCollectionMode(appConfigDao.getParamValue(PARAM));
        return spillProperties;
    }
}
