/*
 * Decodes an image file into a Bitmap, scales it to an exact width and height, and writes the
 * result as a JPEG at quality 90. saveResized chains get, resize and writeJPG in that order and
 * returns false when decoding yields null. Each step can also be called on its own.
 */
package com.solvavex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.zenvevik.android.utils.Logger;

public class BitmapUtils {

    public BitmapUtils() {
    }

    public static boolean saveResized( File in, File toFile, int w, int h ) {
        Bitmap inBitmap = get( in );
        if ( inBitmap == null ) {
            Logger.d( "Couldn't decode bitmap for " + in.getAbsolutePath() );
            return false;
        }
        Bitmap out = resize( inBitmap, w, h );
        return writeJPG( out, toFile );

    }

    /**
     * Returns null when the file is missing or BitmapFactory cannot decode the stream. The stream
     * is closed in finally either way, so callers only need to check for null.
     */
    public static Bitmap get( File sourceFile ) {
        Bitmap ret = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream( sourceFile );
            ret = BitmapFactory.decodeStream( fileInputStream );
        }  catch ( FileNotFoundException e ) {
            e.printStackTrace();
        } finally {
            if ( fileInputStream != null ) {
                try {
                    fileInputStream.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Scales to exactly w by h without keeping the aspect ratio, with filtering on. For example,
     * 400x300 into 100x100 shrinks width by 4 and height by 3, which distorts the image.
     */
    public static Bitmap resize( Bitmap inBitmap, int w, int h ) {
        return Bitmap.createScaledBitmap( inBitmap, w, h, true );
    }

    /**
     * Returns true once compress runs without throwing. Any exception while opening or writing the
     * file is printed and yields false, and the stream is closed in finally in both cases.
     */
    public static boolean writeJPG( Bitmap out, File to ) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream( to );
            out.compress( Bitmap.CompressFormat.JPEG, 90, fileOutputStream );
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( fileOutputStream != null ) {
                try {
                    fileOutputStream.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
