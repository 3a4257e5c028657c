/*
 * Holds a DSA public key that is built once, when the class is initialized, from the X.509-encoded
 * bytes of the resource fs.pub.
 */
package com.telteno.fsa;

import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.ResourceUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

final class FSPK
{
    static final PublicKey KEY;
    
    static {
        byte[] fspkBytes = ResourceUtils.getResourceAsBytes("fs.pub");
        
        try
        {
            X509EncodedKeySpec fspkSpec = new X509EncodedKeySpec(fspkBytes);
            KeyFactory kf = SecurityUtils.getStandardKeyFactory(SecurityUtils.SignatureAlgorithm.DSA);            
            KEY = kf.generatePublic(fspkSpec);
        }
        catch(InvalidKeySpecException e)
        {
            throw new RuntimeException("FSA was built incorrectly: fs.pub is invalid", e);
        }
    }

    /**
     * Has no instances; only the static KEY is used.
     */
    private FSPK()
    {}
}
