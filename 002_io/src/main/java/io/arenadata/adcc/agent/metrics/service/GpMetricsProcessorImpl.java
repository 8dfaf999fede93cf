/*
 * Extracts three numbers from a process title, using one regular expression for each, and returns
 * them as GpMetrics.
 */
package io.arenadata.adcc.agent.metrics.service;

import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.model.GpMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the session, segment and command count from the title of a database backend process,
 * e.g. "postgres:  6000, gpadmin db 10.0.0.1(4321) con12 seg0 cmd3 slice1 MPPEXEC SELECT" gives
 * session 12, segment 0 and ccnt 3. A part that is absent is -1; the coordinator has no "seg".
 */
public class GpMetricsProcessorImpl implements GpMetricsProcessor {
    /**
     * The word boundaries require the tag to stand alone, so "con12" matches but "recon12" or
     * "con12a" does not.
     */
    private static final Pattern SESSION = Pattern.compile("\\bcon(\\d+)\\b");
    /**
     * The minus sign is allowed, so "seg-1" gives -1, the same value as an absent segment.
     */
    private static final Pattern SEGMENT = Pattern.compile("\\bseg(-?\\d+)\\b");
    private static final Pattern CCNT = Pattern.compile("\\bcmd(\\d+)\\b");

    @Override
    public GpMetrics process(String processCommandLine) {
        return new GpMetrics(find(SESSION, processCommandLine), find(SEGMENT, processCommandLine), find(CCNT, processCommandLine));
    }

    private static int find(Pattern pattern, String text) {
        // A null title gives -1 for all three parts.
        if (text == null) {
            return -1;
        }
        Matcher matcher = pattern.matcher(text);
        // Only the first match counts; a digit run beyond the int range makes parseInt throw
        // NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }
}
