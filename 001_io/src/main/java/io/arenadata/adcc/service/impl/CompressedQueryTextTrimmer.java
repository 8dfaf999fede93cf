/*
 * Fills in a batch record's plain query text from its compressed bytes, cut to a configured
 * maximum length. Records with null or empty compressed text come back unchanged. On a zstd
 * failure the text is set to an empty string. The same record object is changed and returned.
 */
package io.arenadata.adcc.service.impl;

import com.github.luben.zstd.ZstdException;

import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.dto.record.QueryCreateBatchRecord;
import io.arenadata.adcc.service.QueryTextTrimmer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class CompressedQueryTextTrimmer implements QueryTextTrimmer {
    private final Decompressor<String> decompressor;
    /**
     * Maximum number of characters kept after decompression, read from
     * adcc.query.decompressed.max-text-length.
     */
    private final int decompressedTextLength;

    public CompressedQueryTextTrimmer(final Decompressor<String> stringDecompressor,
                                      @Value("${adcc.query.decompressed.max-text-length}") final int decompressedTextLength) {
        this.decompressor = stringDecompressor;
        this.decompressedTextLength = decompressedTextLength;
    }

    @Override
    public QueryCreateBatchRecord trim(QueryCreateBatchRecord queryCreateBatchRecord) {
        if (queryCreateBatchRecord.getQueryTextCompressed() != null
                && queryCreateBatchRecord.getQueryTextCompressed().length > 0) {
            try {
                var decompressQueryText = decompressor.decompress(queryCreateBatchRecord.getQueryTextCompressed());
                // Decompressed text is set on the record only after it has been shortened.
                queryCreateBatchRecord.setQueryText(getShortDecompressedText(decompressQueryText));
            } catch (ZstdException e) {
                log.error("Error in decompression process for request with request id = " + queryCreateBatchRecord.getQueryLabel(), e);
                queryCreateBatchRecord.setQueryText("");
            }
        }
        return queryCreateBatchRecord;
    }

    /**
     * Keeps the first min(length, limit) characters: with a limit of 2048, a 5000-char text is cut
     * to 2048 and a 100-char text is returned whole.
     */
    private String getShortDecompressedText(String text) {
        int textLength = Math.min(text.length(), decompressedTextLength);
        return text.substring(0, textLength);
    }
    
}
