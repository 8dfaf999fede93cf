/*
 * Sets up web security: one authentication manager built from every AuthenticationProvider bean,
 * and a filter chain that lets the listed URL patterns through and requires authentication for
 * everything else. CSRF tokens travel in a cookie, HTTP Basic is used for login, and the entry
 * point is chosen by request header. Sessions are created on demand and watched for invalidity and
 * expiry. Two custom filters bracket SessionManagementFilter, one placed before it and one after,
 * so session checks run in a fixed order on each request.
 */
package io.arenadata.adcc.ui.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.stream.Stream;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.DelegatingAuthenticationEntryPoint;
import org.springframework.security.web.authentication.logout.HttpStatusReturningLogoutSuccessHandler;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.session.SessionManagementFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestHeaderRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

@EnableWebSecurity
@EnableMethodSecurity(securedEnabled = true)
@Configuration
public class SecurityConfig {

    /**
     * Spring treats -1 as no limit on sessions per user. Calling maximumSessions at all is what
     * turns on concurrent-session control, which is what detects expired sessions and applies the
     * expired strategy.
     */
    private static final int NO_LIMIT_SESSION_COUNT = -1;

    @Bean
    public AuthenticationManager authenticationManager(HttpSecurity http,
                                                       Collection<AuthenticationProvider> authenticationProviders) throws Exception {
        // The builder is the one shared with this HttpSecurity. Providers are added in the
        // collection's iteration order, and ProviderManager tries them in that order.
        AuthenticationManagerBuilder auth = http.getSharedObject(AuthenticationManagerBuilder.class);
        authenticationProviders.forEach(auth::authenticationProvider);
        // With no parent there is no fallback to a global manager. A token that no provider
        // supports fails with ProviderNotFoundException.
        auth.parentAuthenticationManager(null);
        return auth.build();
    }

    @Bean
    public HttpSessionSecurityContextRepository securityContextRepository() {
        return new HttpSessionSecurityContextRepository(); // for store securityContext through HttpSession
    }

    private CsrfTokenRequestAttributeHandler csrfTokenRequestAttributeHandler() {
        CsrfTokenRequestAttributeHandler handler = new CsrfTokenRequestAttributeHandler();
        // A null attribute name turns off deferred loading, so the CSRF token is resolved on every
        // request and its cookie is written even when nothing reads the token.
        handler.setCsrfRequestAttributeName(null);
        return handler;
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // cors(withDefaults()) picks up the corsFilter bean below by its name. The CSRF cookie is
        // readable by script so the browser client can copy it into a request header.
        // CustomCsrfProtectionMatcher decides which requests must carry the token. The permitted
        // URL arrays are merged into one ant matcher list, and that rule must come before
        // anyRequest().authenticated() or it would never match. Logout deletes JSESSIONID and
        // answers 200 instead of redirecting.
        return http
                .cors(Customizer.withDefaults())
                .csrf(csrf -> csrf.requireCsrfProtectionMatcher(new CustomCsrfProtectionMatcher())
                        .csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse())
                        .csrfTokenRequestHandler(csrfTokenRequestAttributeHandler()))
                .authorizeHttpRequests(
                        auth -> auth.requestMatchers(
                                Stream.of(PermitUrls.PERMITTED_URLS, PermitUrls.PERMITTED_PARAMETERIZED_URLS, PermitUrls.PERMITTED_SPA_URLS)
                                        .flatMap(Arrays::stream)
                                        .map(AntPathRequestMatcher::antMatcher)
                                        .toArray(AntPathRequestMatcher[]::new)
                        ).permitAll().anyRequest().authenticated()
                )
                .httpBasic(basic -> basic.authenticationEntryPoint(getCustomAuthenticationEntryPoint()))
                .logout(logout -> logout.deleteCookies("JSESSIONID")
                        .logoutSuccessHandler(new HttpStatusReturningLogoutSuccessHandler(HttpStatus.OK)))
                .addFilterBefore(new SessionValidationFilter(), SessionManagementFilter.class)
                .addFilterAfter(new EmptySessionFilter(), SessionManagementFilter.class)
                .sessionManagement(sessions -> sessions.sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED)
                        .invalidSessionStrategy(new CustomInvalidSessionStrategy()) // define strategy if session is invalid
                        .maximumSessions(NO_LIMIT_SESSION_COUNT) // allows to check if session expired
                        .expiredSessionStrategy(new CustomExpiredSessionStrategy())
                ).build();
    }

    @Bean
    public AuthenticationEntryPoint getCustomAuthenticationEntryPoint() {
        // DelegatingAuthenticationEntryPoint tests its matchers in map order, and LinkedHashMap
        // keeps that order. An AJAX request carrying X-Requested-With: XMLHttpRequest gets an
        // entry point built with null. Every other request falls to the default one built with
        // "Realm".
        LinkedHashMap<RequestMatcher, AuthenticationEntryPoint> entryPoints = new LinkedHashMap<>();
        RequestHeaderRequestMatcher xmlHttpRequest = new RequestHeaderRequestMatcher("X-Requested-With", "XMLHttpRequest");
        entryPoints.put(xmlHttpRequest, new CustomAuthenticationEntryPoint(null));
        DelegatingAuthenticationEntryPoint authenticationEntryPoint = new DelegatingAuthenticationEntryPoint(entryPoints);
        authenticationEntryPoint.setDefaultEntryPoint(new CustomAuthenticationEntryPoint("Realm"));
        return authenticationEntryPoint;
    }

    @Bean
    public CorsFilter corsFilter() {
        // One configuration applies to every path and allows any header, method and origin, with
        // credentials. An origin pattern is used because Spring rejects a literal "*" origin when
        // allowCredentials is true.
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        CorsConfiguration config = new CorsConfiguration();
        config.setAllowCredentials(true);
        config.addAllowedHeader("*");
        config.addAllowedOriginPattern("*");
        config.addAllowedMethod("*");
        source.registerCorsConfiguration("/**", config);
        return new CorsFilter(source);
    }
}
