package com.solvavex.android.util;

import android.text.TextUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class MD5 {

    /**
     * @return true when the hex md5 of the file's bytes equals expectedMd5 (case ignored); false
     * for an empty value, a missing file or a read failure
     */
    public static boolean checkMD5( String expectedMd5, File file ) {
        if ( TextUtils.isEmpty( expectedMd5 ) || file == null || !file.isFile() )
            return false;
        try {
            byte[] digest = MessageDigest.getInstance( "MD5" ).digest( FileUtil.copyToByteArray( file ) );
            // %032x keeps leading zeros: a digest whose first byte is 0x0f prints as "0f..." in
            // all 32 hex digits, not 31; signum 1 keeps the value positive.
            String md5 = String.format( Locale.US, "%032x", new BigInteger( 1, digest ) );
            return md5.equalsIgnoreCase( expectedMd5 );
        } catch ( Exception e ) {
            Logger.e( e );
            return false;
        }
    }
}
