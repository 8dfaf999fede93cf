/*
 * Builds one shared LDAP connection setup and hands it, with the LDAP settings and the
 * application's executor, to the LDAP service, so every directory call of that service goes
 * through the template made here.
 */
package io.arenadata.adcc.ui.configuration;

import io.arenadata.adcc.ui.domains.user.service.LdapService;
import io.arenadata.adcc.ui.domains.user.service.impl.LdapServiceImpl;
import io.arenadata.adcc.ui.security.ldap.LdapProperties;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

/**
 * The LDAP (Active Directory) connection from the ldap keys. Searches run as ldap.user-dn; base
 * DNs are given in full, so the context has no base of its own.
 */
@Configuration
public class LdapConfiguration {

    /**
     * objectGUID is read as bytes; ldap.read-timeout (ms) bounds every read; ldap.pool-size above 0
     * turns on connection pooling.
     */
    @Bean
    public LdapTemplate ldapTemplate(final LdapProperties ldapProperties) {
        final LdapContextSource contextSource = new LdapContextSource();
        contextSource.setUrl(ldapProperties.getUrl());
        contextSource.setUserDn(ldapProperties.getUserDn());
        contextSource.setPassword(ldapProperties.getPassword());
        // A pool size of 0 or below means each operation opens and closes its own connection.
        contextSource.setPooled(ldapProperties.getPoolSize() > 0);
        // JNDI environment values are strings, so the timeout is converted with String.valueOf.
        contextSource.setBaseEnvironmentProperties(Map.of(
                "java.naming.ldap.attributes.binary", "objectGUID",
                "com.sun.jndi.ldap.read.timeout", String.valueOf(ldapProperties.getReadTimeout())));
        // The source is built by hand rather than as a bean, so its initialisation must be called
        // here; without it the URL and credentials would not be turned into a usable environment.
        contextSource.afterPropertiesSet();
        final LdapTemplate ldapTemplate = new LdapTemplate(contextSource);
        ldapTemplate.setIgnorePartialResultException(true);
        return ldapTemplate;
    }

    @Bean
    public LdapService ldapService(final LdapTemplate ldapTemplate,
                                   final LdapProperties ldapProperties,
                                   final ExecutorService executorService) {
        return new LdapServiceImpl(ldapTemplate, ldapProperties, executorService);
    }
}
