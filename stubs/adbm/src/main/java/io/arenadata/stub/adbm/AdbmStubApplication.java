// Stand-in for an outside program: the ADBM server. It registers with Eureka as ADBM-SERVER and answers every
// request with what it received: method, path, query, body and the headers 009_ui's proxy sets.
// A path ending in /status/{code} answers with that HTTP status.
package io.arenadata.stub.adbm;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@RestController
public class AdbmStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(AdbmStubApplication.class, args);
    }

    @RequestMapping("/**")
    public ResponseEntity<Map<String, Object>> echo(HttpServletRequest request,
                                                    @RequestBody(required = false) String body) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("method", request.getMethod());
        result.put("path", request.getRequestURI());
        result.put("query", request.getQueryString());
        result.put("body", body);
        String authorization = request.getHeader("Authorization");
        result.put("basicUser", authorization != null && authorization.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(authorization.substring(6))).split(":", 2)[0] : null);
        for (String header : new String[]{"X-ADBM-USER", "X-ADBM-USER-IP", "X-ADBM-USER-SESSION", "X-ADBM-USER-FORWARDED-IP"}) {
            result.put(header, request.getHeader(header));
        }
        String[] segments = request.getRequestURI().split("/");
        int status = segments.length > 2 && "status".equals(segments[segments.length - 2])
                ? Integer.parseInt(segments[segments.length - 1]) : 200;
        return ResponseEntity.status(status).body(result);
    }
}
