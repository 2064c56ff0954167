// Stand-in for the CGM LIFE SDK (com.cgm.life): signed JWTs (ES256, credential key) for the logged-in participant, written from this project's calls.
package com.cgm.life.client.service;

import com.cgm.life.security.dto.SsoTokenType;
import io.jsonwebtoken.Jwts;

import java.util.Base64;
import java.util.Date;

public class TokenService {

    private final LoginService loginService;

    public TokenService(LoginService loginService) {
        this.loginService = loginService;
    }

    /**
     * A JWT signed with the credential key (ES256) that expires after validitySeconds: subject = participant id,
     * claims "claim", "name", "rc" (Base64 X.509 public RC key) and "cred" (Base64 X.509 credential public key).
     * keyType is not used (always EC); audience is set when given.
     */
    public String createAuthToken(long validitySeconds, SsoTokenType tokenType, String keyType, String audience) {
        LoginState state = loginService.getLoginState();
        LifePlatform.Institution institution = loginService.institution();
        if (tokenType != SsoTokenType.JWT) {
            throw new IllegalArgumentException("Unsupported token type: " + tokenType);
        }
        long now = System.currentTimeMillis();
        Base64.Encoder base64 = Base64.getEncoder();
        return Jwts.builder()
                .setSubject(state.getParticipantId())
                .setAudience(audience)
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + validitySeconds * 1000L))
                .claim("claim", state.getClaim())
                .claim("name", state.getParticipantName())
                .claim("rc", base64.encodeToString(state.getPublicRC().getEncoded()))
                .claim("cred", base64.encodeToString(institution.credentialKeys.getPublic().getEncoded()))
                .signWith(state.getCredentialKey())
                .compact();
    }
}
