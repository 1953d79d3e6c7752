/*
 * Loads zip files from assets into the internal directory returned by getInternalDirSales, for
 * manual testing. testAssetZip opens one archive and unpacks it with ZipUtil.decompressNative,
 * then logs the elapsed time. testAssetZipPass clears files from the same directory and copies a
 * second archive there without unpacking it. Both methods print the directory listing afterwards.
 * Any IOException is only logged, so each method still reaches the listing.
 */
package test.solvavex.solitaire;

import android.content.Context;
import android.os.SystemClock;

import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvevik.android.utils.Logger;

public class TestZip {
    public static void testAssetZip(Context context) {
        // elapsedRealtime is monotonic, so the logged difference is wall time spent on the open,
        // the unpack and the listing.
        long start = SystemClock.elapsedRealtime();
        File tempDir = FileUtil.getInternalDirSales(context);
        InputStream zipIs = null;
        final String resName = "test_html_sales/1403308800.zip";
        try {
            zipIs = context.getAssets().open(resName);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("Failed to open asset ");
        }
        try {
            // Unpacks into tempDir on top of whatever is already there, because this method clears
            // nothing first.
            ZipUtil.decompressNative(zipIs, tempDir);
        } catch (IOException e) {
            Logger.d("Failed to decompress ");
        }
        FileUtil.printFiles(tempDir);
        Logger.d("testAssetZip NOPASS done in " + (SystemClock.elapsedRealtime()-start));
    }

    public static void testAssetZipPass(Context context) {
        File tempDir = FileUtil.getInternalDirSales(context);
        // Clears files first so the printed listing is not mixed with output left by an earlier
        // run.
        FileUtil.delFilesOnly(tempDir);
        SystemClock.elapsedRealtime();
        InputStream zipIs = null;
        final String resName = "test_html_sales/1403308800_pass.zip";
        try {
            zipIs = context.getAssets().open(resName);
            File tempZip = new File(tempDir, "1403308800_pass.zip");
            // Copies the archive as-is so its files can be listed, with no decompression step.
            FileUtil.copy(zipIs, new FileOutputStream(tempZip));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("Failed to open asset ");
        }
        FileUtil.printFiles(tempDir);
    }
}
