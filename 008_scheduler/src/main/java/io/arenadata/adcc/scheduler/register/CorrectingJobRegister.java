/*
 * Spring service created unless the quartz.correcting-enabled property is false; its only work is
 * calling JobHistoryDao.correcting once, when it is constructed.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@ConditionalOnProperty(prefix = "quartz", name = "correcting-enabled", matchIfMissing = true)
public class CorrectingJobRegister {

    public CorrectingJobRegister(JobHistoryDao jobHistoryDao) {
        jobHistoryDao.correcting();
    }
}
