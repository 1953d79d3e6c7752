/*
 * Locates and creates app folders on external and internal storage, builds asset paths and URIs,
 * lists or deletes directory contents, copies streams into byte arrays, and reports free space on
 * the data partition. The directory getters create missing folders and return null when creation
 * fails, so callers must check for null. The stream copy closes both of its streams, and the
 * byte-array helpers rely on that to release the file they open.
 */
package com.solvavex.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class FileUtil {

    private static final String BASE_PATH_ASSETS = "/android_asset/";
    public static final String DIR_NAME_AVATAR = "avatars";
    public static final String FILE_SEPPARATOR = "/";

    public static final String DIR_NAME_SALES = "sales";

    /**
     * Resolves path under the external storage root and creates any missing parent folders. An
     * existing path is returned even if it is a file rather than a directory.
     */
    public static File getExternalStoragetDirectory( String path ) {
        File f = new File( Environment.getExternalStorageDirectory(), path );
        if( !f.exists() )
            if( f.mkdirs() == false ) {
                Logger.d( "failed to create directory" );
                return null;
            }
        return f;
    }

    public static String getDirAssets( String fileName ) {
        return BASE_PATH_ASSETS + fileName;
    }

    public static Uri getAssetUri( String name ) {
        return Uri.parse( String.format( Locale.US, "file://" + BASE_PATH_ASSETS + "%s", name ) );
    }

    public static File getInternalDirSales( Context context ) {
        return getInternalDir( context, DIR_NAME_SALES );
    }

    public static File getInternalDirAvatars( Context context ) {
        return getInternalDir( context, DIR_NAME_AVATAR );
    }

    /**
     * Shared by the sales and avatar getters. The folder lives under the app's private files dir,
     * for example files/avatars, and is created on first use.
     */
    public static File getInternalDir( Context context, String dirName ) {
        File f = new File( context.getFilesDir(), dirName );
        if( !f.exists() )
            if( f.mkdirs() == false ) {
                Logger.d( "failed to create directory " + f.getAbsolutePath() );
                return null;
            }
        return f;
    }
	
    /**
     * Deletes only plain files directly inside dir and leaves subdirectories and their contents in
     * place. Each guard case (null, missing, not a directory, empty) only logs and returns.
     */
    public static void delFilesOnly( File dir ) {
        if ( dir==null ) {
            Logger.d( "Directory null" );
        } else {
            if ( !dir.exists() ) {
                Logger.d( "Directory" + "   " + dir.getAbsolutePath() + " does not exist" );
            } else {
                if( !dir.isDirectory() ) {
                    Logger.d( "Not A Directory" + dir.getAbsolutePath() );
                } else {
                    String[] list = dir.list();
                    if ( list==null || list.length==0 ) {
                        Logger.d( "[DIR EMPTY]" );
                    } else {
                        Logger.d( dir.getAbsolutePath() + " :" );
                        for ( int i=0; i<list.length; ++i ) {
                            File f = new File( dir, list[ i ] );
                            if ( !f.isDirectory() )
                                f.delete();
                        }
                    }
                }
            }
        }
    }
	
    /**
     * Logs the entry names of dir one per line, using the same guard chain as delFilesOnly.
     */
    public static void printFiles( File dir ) {
	
        if ( dir==null ) {
            Logger.d( "Directory null" );
        } else {
            if ( !dir.exists() ) {
                Logger.d( "Directory" + "   " + dir.getAbsolutePath() + " does not exist" );
            } else {
                if( !dir.isDirectory() ) {
                    Logger.d( "Not A Directory" + dir.getAbsolutePath() );
                } else {
                    String[] list = dir.list();
                    if ( list==null || list.length==0 ) {
                        Logger.d( "[DIR EMPTY]" );
                    } else {
                        Logger.d( dir.getAbsolutePath() + " :" );
                        for ( int i=0; i<list.length; ++i )
                            Logger.d( list[ i ] );
                    }
                }
            }
        }
    }

    /**
     * Writes the string itself, not the contents of a file it might name. output is always closed,
     * even when writing fails, and the method returns false only if the write throws.
     */
    public static boolean copy( String path, Writer output ) {
        try {
            output.write( path );
        } catch ( IOException e ) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                output.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Opens the file through a buffered stream. The inner copy closes that stream, so no handle
     * stays open after success or an IO failure.
     */
    public static byte[] copyToByteArray( File in ) throws IOException {
        return copyToByteArray( new BufferedInputStream( new FileInputStream( in ) ) );
    }

    public static byte[] copyToByteArray( InputStream in ) throws IOException {
        // BUFFER_SIZE is only the initial capacity; the array grows as needed to hold the whole
        // stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream( BUFFER_SIZE );
        copy( in, out );
        return out.toByteArray();
    }

    /**
     * Works depth-first so that children are removed before their parent, because File.delete
     * cannot remove a directory that still has entries.
     */
    public static void deleteRecursive( File fileOrDirectory ) {
        if ( fileOrDirectory.isDirectory() ) {
            for ( File child : fileOrDirectory.listFiles() )
                deleteRecursive( child );
        }
        fileOrDirectory.delete();
    }

    public static final int BUFFER_SIZE = 4096;

    /**
     * Returns the number of bytes copied. For example, 10,000 bytes takes at least three reads of
     * up to 4096 (4096, 4096, 1808). Both streams are closed in finally even when an exception is
     * thrown, close errors are swallowed, and callers must not reuse either stream afterwards.
     */
    public static int copy( InputStream input, OutputStream output ) throws IOException {
        try {
            byte[] buffer = new byte[ BUFFER_SIZE ];

            int count = 0;
            int n = 0;
            while ( ( n = input.read( buffer ) ) != -1 ) {
                output.write( buffer, 0, n );
                count += n;
            }
            output.flush();
            return count;
        } finally {
            try {
                input.close();
            } catch ( IOException e ) {}
            try {
                output.close();
            } catch ( IOException e ) {}
        }
    }

    /**
     * Returns the free bytes available to the app on the data partition, computed as available
     * blocks times block size in long arithmetic. For example, 1,000 blocks of 4096 bytes gives
     * 4,096,000. Any failure is reported to analytics and yields -1.
     */
    public static long FreeMemory() {
        try {
            // Get data directory path
            String path = Environment.getDataDirectory().getAbsolutePath();
            StatFs stat = new StatFs( path );
	
            // Calculate the number of available blocks
            long availableBlocks = stat.getAvailableBlocks();
	
            // Calculate block size
            long blockSize = stat.getBlockSize();
	
            // Calculate free memory
            return availableBlocks * blockSize;
        } catch ( Exception e ) {
            AnalyticsHelper.logCrashlyticsException( e );
            return -1;
        }
    }
}
