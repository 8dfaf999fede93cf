package io.arenadata.adcc.ui.domains.query.mapper;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;

import org.springframework.stereotype.Component;

@Component
public class QueryMapperImpl implements QueryMapper {

    @Override
    public QuerySegmentSpillDto toQuerySegmentSpillDTO(String label, UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill spill) {
        if ( label == null && spill == null ) {
            return null;
        }

        int segId = 0;
        long spillSize = 0L;
        int numFiles = 0;
        if ( spill != null ) {
            segId = spill.getSegId();
            spillSize = spill.getSpillSize();
            numFiles = spill.getNumFiles();
        }

        return new QuerySegmentSpillDto( label, segId, spillSize, numFiles );
    }
}
