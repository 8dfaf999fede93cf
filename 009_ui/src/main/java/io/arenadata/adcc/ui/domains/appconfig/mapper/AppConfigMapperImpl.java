/*
 * Implements AppConfigMapper by building the UI DTO from an entity's type, effective value and
 * allowed-value list; a null entity yields null.
 */
package io.arenadata.adcc.ui.domains.appconfig.mapper;

import io.arenadata.adcc.common.enums.appconfig.AppConfigParamType;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.rest.dto.ApplicationConfigUIDto;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AppConfigMapperImpl implements AppConfigMapper {

    @Override
    public ApplicationConfigUIDto toApplicationParameterDto(AppConfigEntity entity) {
        if ( entity == null ) {
            return null;
        }

        String value = null;
        List<String> dictionary = null;
        AppConfigParamType type = null;

        // The stored value wins and the default fills in only when it is null, so stored null with
        // default "10" maps to "10", while an empty stored string stays empty.
        if ( entity.getValue() != null ) {
            value = entity.getValue();
        }
        else {
            value = entity.getDefaultValue();
        }
        dictionary = stringArrayToStringList( entity.getDictionary() );
        type = entity.getType();

        ApplicationConfigUIDto applicationConfigUIDto = new ApplicationConfigUIDto( type, value, dictionary );

        return applicationConfigUIDto;
    }

    /**
     * Copies the array element by element into a list sized to its length; a null array stays null
     * rather than becoming an empty list.
     */
    protected List<String> stringArrayToStringList(String[] stringArray) {
        if ( stringArray == null ) {
            return null;
        }

        List<String> list = new ArrayList<String>( stringArray.length );
        for ( String string : stringArray ) {
            list.add( string );
        }

        return list;
    }
}
