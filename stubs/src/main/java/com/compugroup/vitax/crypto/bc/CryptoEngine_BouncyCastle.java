// Stand-in for vitax crypto (com.compugroup.vitax.crypto.bc.CryptoEngine_BouncyCastle), written from this project's
// calls: the CryptoEngine that registers and uses the BouncyCastle provider.
package com.compugroup.vitax.crypto.bc;

import com.compugroup.vitax.crypto.CryptoEngine;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoEngine_BouncyCastle extends CryptoEngine {

    private static final CryptoEngine_BouncyCastle INSTANCE = new CryptoEngine_BouncyCastle(provider());

    private CryptoEngine_BouncyCastle(Provider provider) {
        super(provider);
    }

    public static CryptoEngine_BouncyCastle getInstance() {
        return INSTANCE;
    }

    private static Provider provider() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        return Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
    }
}
