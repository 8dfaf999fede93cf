/*
 * Registers the audit beans only when the config.audit.enabled property is present and not false;
 * otherwise none of them exist. One AuditObjectOperationProvider, built on AuditOperationDao, is
 * passed to every audit service. Each aspect bean is built from one of those services plus the
 * DAOs or services in its constructor. Spring resolves the beans by parameter type, so creation
 * order follows these dependencies rather than method order. Each bean name is its factory
 * method's name, since no @Bean gives one.
 */
package io.arenadata.adcc.ui.configuration;

import io.arenadata.adcc.querydb.sessions.ClusterSessionDao;
import io.arenadata.adcc.ui.domains.appconfig.aspect.AuditAppConfigAspect;
import io.arenadata.adcc.ui.domains.appconfig.dao.AppConfigDao;
import io.arenadata.adcc.ui.domains.appconfig.service.AuditAppConfigService;
import io.arenadata.adcc.ui.domains.appconfig.service.impl.AuditAppConfigServiceImpl;
import io.arenadata.adcc.ui.domains.audit.dao.AuditOperationDao;
import io.arenadata.adcc.ui.domains.audit.provider.AuditObjectOperationProvider;
import io.arenadata.adcc.ui.domains.audit.service.AuditAuthService;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterService;
import io.arenadata.adcc.ui.domains.audit.service.AuditClusterSessionService;
import io.arenadata.adcc.ui.domains.audit.service.AuditExportService;
import io.arenadata.adcc.ui.domains.audit.service.AuditForbiddenDbService;
import io.arenadata.adcc.ui.domains.audit.service.AuditJobService;
import io.arenadata.adcc.ui.domains.audit.service.AuditLdapMappingService;
import io.arenadata.adcc.ui.domains.audit.service.AuditSystemUserService;
import io.arenadata.adcc.ui.domains.audit.service.AuditTransactionService;
import io.arenadata.adcc.ui.domains.audit.service.AuditUserService;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditClusterServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditClusterSessionServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditExportServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditForbiddenDbServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditJobServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditLdapMappingServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditSystemUserServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditTransactionServiceImpl;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditUserServiceImpl;
import io.arenadata.adcc.ui.domains.cluster.aspect.AuditClusterAspect;
import io.arenadata.adcc.ui.domains.cluster.aspect.AuditClusterSessionAspect;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.job.aspect.AuditJobAspect;
import io.arenadata.adcc.ui.domains.job.service.DataCleanupService;
import io.arenadata.adcc.ui.domains.job.service.ExportService;
import io.arenadata.adcc.ui.domains.transaction.aspect.AuditTransactionAspect;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionDao;
import io.arenadata.adcc.ui.domains.user.aspect.AuditForbiddenDbAspect;
import io.arenadata.adcc.ui.domains.user.aspect.AuditLdapMappingAspect;
import io.arenadata.adcc.ui.domains.user.aspect.AuditSystemUserAspect;
import io.arenadata.adcc.ui.domains.user.aspect.AuditUserAspect;
import io.arenadata.adcc.ui.domains.user.aspect.AuditUserSessionAspect;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.ForbiddenUserDbNameDao;
import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;
import io.arenadata.adcc.ui.security.AuditSessionListener;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
public class AuditConfiguration {

    /**
     * Every audit service below lists this provider as a parameter, so it is created before them.
     * As a singleton, the same provider instance reaches all of them.
     */
    @Bean
    public AuditObjectOperationProvider getAuditObjectOperationProvider(final AuditOperationDao auditOperationDao) {
        return new AuditObjectOperationProvider(auditOperationDao);
    }

    /**
     * Also receives AdminDao, which the LDAP mapping service and aspect take too. This one service
     * instance is shared by the user aspect and the user session aspect.
     */
    @Bean
    public AuditUserService getAuditUserService(final AuditOperationDao auditOperationDao,
                                                final AuditObjectOperationProvider auditObjectOperationProvider,
                                                final AdminDao adminDao) {
        return new AuditUserServiceImpl(auditOperationDao, auditObjectOperationProvider, adminDao);
    }

    /**
     * Needs only the DAO and the provider; the system user aspect below pairs it with
     * SystemUserDao.
     */
    @Bean
    public AuditSystemUserService getAuditSystemUserService(final AuditOperationDao auditOperationDao,
                                                            final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditSystemUserServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * The only audit service built with LdapService, and it also takes AdminDao like the user
     * service.
     */
    @Bean
    public AuditLdapMappingService getAuditLdapMappingService(final AuditOperationDao auditOperationDao,
                                                              final AuditObjectOperationProvider auditObjectOperationProvider,
                                                              final AdminDao adminDao,
                                                              final LdapService ldapService) {
        return new AuditLdapMappingServiceImpl(
                auditOperationDao, auditObjectOperationProvider, adminDao, ldapService
        );
    }

    /**
     * Takes ClusterService, the same bean that is later given to the cluster aspect.
     */
    @Bean
    public AuditForbiddenDbService getAuditForbiddenDbService(final AuditOperationDao auditOperationDao,
                                                              final AuditObjectOperationProvider auditObjectOperationProvider,
                                                              final ClusterService clusterService) {
        return new AuditForbiddenDbServiceImpl(auditOperationDao, auditObjectOperationProvider, clusterService);
    }

    /**
     * Used by the transaction aspect together with TransactionDao.
     */
    @Bean
    public AuditTransactionService getAuditTransactionService(final AuditOperationDao auditOperationDao,
                                                              final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditTransactionServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * Injected into the cluster aspect alongside the export audit service.
     */
    @Bean
    public AuditClusterService getAuditClusterService(final AuditOperationDao auditOperationDao,
                                                      final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditClusterServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * Consumed by the job aspect, which pairs it with the export and data cleanup services.
     */
    @Bean
    public AuditJobService getAuditJobService(final AuditOperationDao auditOperationDao,
                                              final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditJobServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * The bean name is getAuditAppConfigsService, taken from the method name, so any lookup by
     * name must use that spelling with the extra s.
     */
    @Bean
    public AuditAppConfigService getAuditAppConfigsService(AuditOperationDao auditOperationDao,
                                                           AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditAppConfigServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * Its aspect pairs it with both ClusterDao and ClusterSessionDao.
     */
    @Bean
    public AuditClusterSessionService getAuditClusterSessionService(final AuditOperationDao auditOperationDao,
                                                                    final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditClusterSessionServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * Among the aspects here, only the cluster aspect takes this service; the job aspect gets
     * ExportService instead.
     */
    @Bean
    public AuditExportService getAuditExportService(final AuditOperationDao auditOperationDao,
                                                    final AuditObjectOperationProvider auditObjectOperationProvider) {
        return new AuditExportServiceImpl(auditOperationDao, auditObjectOperationProvider);
    }

    /**
     * Takes the user audit service with UserDao; the session aspect below gets the same service
     * instance.
     */
    @Bean
    public AuditUserAspect getAuditUserAspect(final AuditUserService auditUserService,
                                              final UserDao userDao) {
        return new AuditUserAspect(auditUserService, userDao);
    }

    /**
     * Second consumer of AuditUserService. UserSessionService is also given to the session
     * listener below.
     */
    @Bean
    public AuditUserSessionAspect getAuditUserSessionAspect(final AuditUserService auditUserService,
                                                            UserSessionService userSessionService) {
        return new AuditUserSessionAspect(auditUserService, userSessionService);
    }

    @Bean
    public AuditSystemUserAspect getAuditSystemUserAspect(final AuditSystemUserService auditSystemUserService,
                                                          final SystemUserDao systemUserDao) {
        return new AuditSystemUserAspect(auditSystemUserService, systemUserDao);
    }

    /**
     * Shares AdminDao with the user and LDAP mapping services.
     */
    @Bean
    public AuditLdapMappingAspect getAuditLdapMappingAspect(final AuditLdapMappingService auditLdapMappingService,
                                                            final AdminDao adminDao) {
        return new AuditLdapMappingAspect(auditLdapMappingService, adminDao);
    }

    /**
     * Pairs the forbidden-database audit service with ForbiddenUserDbNameDao.
     */
    @Bean
    public AuditForbiddenDbAspect getAuditForbiddenDbAspect(final AuditForbiddenDbService auditForbiddenDbService,
                                                            final ForbiddenUserDbNameDao forbiddenUserDbNameDao) {
        return new AuditForbiddenDbAspect(auditForbiddenDbService, forbiddenUserDbNameDao);
    }

    /**
     * AuditAuthService is the one audit service this class takes from the context instead of
     * building, so startup with auditing enabled needs it present as a bean.
     */
    @Bean
    public AuditSessionListener getAuditSessionListener(final AuditAuthService auditAuthService,
                                                        UserSessionService userSessionService) {
        return new AuditSessionListener(auditAuthService, userSessionService);
    }

    @Bean
    public AuditTransactionAspect getAuditTransactionAspect(final AuditTransactionService auditTransactionService,
                                                            final TransactionDao transactionDao) {
        return new AuditTransactionAspect(auditTransactionService, transactionDao);
    }

    /**
     * The widest aspect here: it takes two audit services, ClusterService and ClusterDao, so it
     * can only be created after the cluster and export audit services exist.
     */
    @Bean
    public AuditClusterAspect getAuditClusterAspect(final AuditClusterService auditClusterService,
                                                    final ClusterService clusterService,
                                                    final AuditExportService auditExportService,
                                                    final ClusterDao clusterDao) {
        return new AuditClusterAspect(auditClusterService, clusterService, auditExportService, clusterDao);
    }

    /**
     * Takes ExportService and DataCleanupService, which are not built by this class and come from
     * the context.
     */
    @Bean
    public AuditJobAspect getAuditJobAspect(final AuditJobService auditJobService,
                                            final ExportService exportService,
                                            final DataCleanupService dataCleanupService) {
        return new AuditJobAspect(auditJobService, exportService, dataCleanupService);
    }

    /**
     * Pairs the app config audit service with AppConfigDao.
     */
    @Bean
    public AuditAppConfigAspect getAuditAppConfigAspect(final AuditAppConfigService auditAppConfigService,
                                                        final AppConfigDao appConfigDao) {
        return new AuditAppConfigAspect(auditAppConfigService, appConfigDao);
    }

    /**
     * Shares ClusterDao with the cluster aspect, and is the only bean here that takes
     * ClusterSessionDao.
     */
    @Bean
    public AuditClusterSessionAspect getAuditClusterSessionAspect(final AuditClusterSessionService auditClusterSessionService,
                                                                  final ClusterDao clusterDao,
                                                                  final ClusterSessionDao clusterSessionDao) {
        return new AuditClusterSessionAspect(auditClusterSessionService, clusterDao, clusterSessionDao);
    }
}
