/*
 * Runs the app's time-limited sale offers: it fetches a sales list from a CDN, keeps it in shared
 * preferences, downloads each sale's zip package and unzips it into the internal sales directory,
 * then reports which sale the UI may show. onAppStart starts an async download of the JSON,
 * onJsonFile parses it and posts a SalesDataReady event, and onSalesInfo (registered on the bus in
 * init) validates it, merges local state, records dropped sales and builds a download queue. Each
 * finished package download posts another SalesDataReady carrying an id, which is unzipped before
 * checkDownloadQueue starts the next download, so packages arrive one at a time. mSales is the
 * shared state; it is replaced whenever a valid list arrives and is read without null checks by
 * several query methods.
 */
package com.solvavex.solitaire.sales;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solvavex.android.util.MD5;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.SalesDataReady;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.sales.cdn.SaleInfo;
import com.solvavex.solitaire.sales.cdn.Sales;
import com.solvavex.android.util.FileUtil;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.solvavex.solitaire.utils.TimeUtil;
import com.solvavex.solitaire.utils.ZipUtil;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import net.zenvevik.android.utils.Logger;

public class SalesHelper extends SharedPreferencesHelper {

    public static final boolean BANNER_ADS_AVAILABLE_TO_ALL_NONBUYERS = true;

    private static final String BASE_CDN_URL = "https://cdn.example/sales/android/";
    /**
     * Prefix for both the sales list URL and every package URL built below.
     */
    private final static String BASE_CDN_URL_OFFICIAL = UrlConfig.SALES_CDN.get();

    private static final String BASE_CDN_URL_DEBUG = "http://192.168.0.131/android/";
    private static final String BASE_CDN_URL_DEBUG2 = "http://192.168.1.89/android/";
    private static final String BASE_CDN_URL_DEBUG3 = "http://staging.example/sales/android/";

    /**
     * Static, so setDebug changes it for every instance at once.
     */
    public static boolean sLocalDebug = false;

    // number of days since install to target users with sale methods

    public static final int NUM_DAYS_START_NONPAYER_1 = 10;
    /**
     * With the strict upper bound in getNonPayerConversionSKU, the first non-payer window covers
     * delayed days 10 through 13.
     */
    public static final int NUM_DAYS_END_NONPAYER_1_DURATION = 4;

    public static final int NUM_DAYS_START_NONPAYER_2 = 15;
    /**
     * The second window covers delayed days 15 through 19; day 14 falls in neither window.
     */
    public static final int NUM_DAYS_END_NONPAYER_2_DURATION = 5;

    // Configuration file filenames
    public static final String DEFAULT_HTML_FILE_NAME_MODAL = "offer.modal.html";
    public static final String DEFAULT_HTML_FILE_NAME_BUTTON = "offer.button.html";

    /**
     * Appended to the CDN prefix to form the sales list URL.
     */
    private static final String SUFFIX_SALES_JSON = "sales.json";

    /**
     * A package named with this suffix is unzipped into a directory of the same name minus the
     * suffix, next to the zip itself.
     */
    private static final String SUFFIX_PACKAGE = ".zip";

    private boolean isSalePlatformDisabled = false;

    // Sales server config file - uses sharedPreferences.
    public static final String PREFS_SALES = "PREFS_SALES";
    public static final String PREF_SALES_JSON = "PREF_SALES_JSON";
    /**
     * Sales that were stored locally but left out of a later server list; their active time still
     * reduces the delayed install age.
     */
    public static final String PREF_SALES_JSON_DISCARDED = "PREF_SALES_JSON_DISCARED";

    private static final String FILE_SEPPARATOR = "/";


    // Sales list from the server
    private Sales mSales;
    /**
     * Ids waiting for a package download, drained one per completed download by
     * checkDownloadQueue. It stays null until an accepted list has sale info.
     */
    private ArrayBlockingQueue<Long> mDownloadQueue;

    /**
     * init restores the stored list and subscribes to the bus, so SalesDataReady events can reach
     * this instance right after construction.
     */
    public SalesHelper(Context context) {
        super(context);
        init();
    }

    private void setSales(Sales sales) {
        mSales = sales;
    }

    private void setDownloadQueue(ArrayBlockingQueue<Long> downloadQueue ) {
        mDownloadQueue = downloadQueue;
    }

    // Get data, check for new zip packages, download them
    public void onAppStart() {
        doDownloadSalesJson();
    }

    // wat is the current active sale ID or null if none
    private Long getActiveSaleId(long utcSeconds) {
        // Requires mSales to be set; init guarantees that by falling back to an empty list.
        return mSales.getActiveSaleId(utcSeconds);
    }

    private Long getUpcomingSaleId(long utcSeconds) {
        return mSales.getUpcomingSaleId(utcSeconds);
    }

    /**
     * Delegates to getUpcomingSaleId with the current UTC second, so it returns the same value
     * that lookup gives.
     */
    public Long getUpcomingSaleTime() {
        return getUpcomingSaleId(TimeUtil.getUTCSeconds());
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    /**
     * The time is read once for the lookup; isScheduledSale reads its own, so the check and the
     * lookup can see different seconds at a sale boundary.
     */
    public String getPackageDir() {
        long utcSeconds = TimeUtil.getUTCSeconds();
        Logger.d("getPackageDir: utc " + utcSeconds + " saleAvailable " + isScheduledSale() + " saleUpcoming " + isUpcomingSaleAvailable());
        if (isScheduledSale()) {
            // active sale - running now
            return getUnzipDirectoryPath(getActiveSaleId(utcSeconds));
        } else {
            // no package
            return null;
        }
    }

    @Override
    public String getFile() {
        return PREFS_SALES;
    }

    /**
     * A single bad package name causes the whole stored list to be dropped and replaced by an
     * empty one, so no path from preferences is ever used unchecked.
     */
    private void init() {
        Sales localSales = getLocalSales();
        if (!hasValidPackagePaths(localSales)) {
            Logger.e("init stored sales contain invalid package names");
            localSales = new Sales("[]");
        }
        setSales(localSales);
        registerOnBus();
    }

    /**
     * Each zip name and its stripped directory name are resolved canonically against the sales
     * directory and must stay under it. For example, a name such as ../x.zip resolves to the
     * parent and fails. The trailing separator keeps a sibling directory whose name merely starts
     * with the base name from passing. A null name or an IOException fails the check, while an
     * empty list passes.
     */
    private boolean hasValidPackagePaths(Sales sales) {
        try {
            File baseDir = FileUtil.getInternalDirSales(getContext()).getAbsoluteFile();
            String basePath = baseDir.getCanonicalPath() + File.separator;
            for (Long id : sales.getIdList()) {
                String packageName = sales.getPackageName(id);
                if (packageName == null) {
                    return false;
                }
                packageName = packageName.trim();
                String dirName = packageName.endsWith(SUFFIX_PACKAGE)
                        ? packageName.substring(0, packageName.length() - SUFFIX_PACKAGE.length())
                        : packageName;
                if (!new File(baseDir, packageName).getCanonicalPath().startsWith(basePath)
                        || !new File(baseDir, dirName).getCanonicalPath().startsWith(basePath)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Logger.e("hasValidPackagePaths " + e.getMessage());
            return false;
        }
    }

    public Set<String> getSkuList() {
        return mSales.getSkuList();
    }

    /**
     * Picks an SKU by delayed install age. For example, day 12 gives entry 0, day 14 gives null,
     * day 17 gives entry 1 and day 20 gives null. Fewer than two configured SKUs always gives
     * null.
     */
    public String getNonPayerConversionSKU(int numDaysSinceInstall){
        List<String> skuList = Arrays.asList(getContext().getResources().getStringArray(R.array.store_item_sku_nonpayer));
        // catching config issues
        if (skuList.size() < 2) {
            return null;
        }

        if ((numDaysSinceInstall >= NUM_DAYS_START_NONPAYER_1) && (numDaysSinceInstall < (NUM_DAYS_START_NONPAYER_1 + NUM_DAYS_END_NONPAYER_1_DURATION))) {
            return skuList.get(0);
        } else if ((numDaysSinceInstall >= NUM_DAYS_START_NONPAYER_2) && (numDaysSinceInstall < (NUM_DAYS_START_NONPAYER_2+ NUM_DAYS_END_NONPAYER_2_DURATION))) {
            return skuList.get(1);
        } else {
            return null;
        }
    }

    // this is so we can fill old sales
    public String getNonPayerSkuOld(String sku) {
        // Maps an SKU to the old SKU at the same index of the parallel resource array. It returns
        // null when the arrays differ in length or the SKU is not in the current list.
        List<String> skuList = Arrays.asList(getContext().getResources().getStringArray(R.array.store_item_sku_nonpayer));
        List<String> skuListOld = Arrays.asList(getContext().getResources().getStringArray(R.array.store_item_sku_nonpayer_old));
        if (skuList.size() != skuListOld.size()) {
            Logger.e("Sku list sizes do not match!");
            return null;
        }
        if (skuList.contains(sku)) {
            return skuListOld.get(skuList.indexOf(sku));
        }
        return null;
    }

    public boolean isDisabled() {
        return isSalePlatformDisabled;
    }

    public boolean isScheduledSale() {
        // Null-safe, unlike the getScheduledSale and getActiveSaleId paths, which assume mSales is
        // set.
        return mSales != null && mSales.hasSaleInfo() && getActiveSaleId(TimeUtil.getUTCSeconds()) != null;
    }

    public boolean isNonPayerSale() {
        return (getNonPayerSale() != null);
    }

    public boolean isEligibleForAds(boolean isPayer) {

        // The feature flag wins over payer status; when ads are enabled, only non-payers are
        // eligible.
        if (!Config.enabled(FeatureDef.FT_ADS_BANNER)) {
            return false;
        }

        TimeUtil.secondsToDays(getDelayedSecondsSinceInstall());
        return !isPayer;
    }

    /**
     * A running scheduled sale is offered even to payers. The install-age offer applies only when
     * no scheduled sale runs and the user is not a payer.
     */
    public SaleInfo getAvailableSale(boolean isPayer) {
        if (isScheduledSale()) {
            return getScheduledSale();
        } else if (isNonPayerSale() && !isPayer) {
            return getNonPayerSale();
        } else {
            return null;
        }
    }

    public SaleInfo getScheduledSale() {
        return mSales.getSale(getActiveSaleId(TimeUtil.getUTCSeconds()));
    }

    /**
     * This is elapsed time since install, minus time covered by current sales, minus time covered
     * by discarded sales. For example, 2,592,000 s elapsed, minus 432,000 s of current sales,
     * minus 86,400 s of discarded sales, gives 2,073,600 s. The result is clamped at zero when
     * overlaps exceed the elapsed time. The clock is read separately for each term.
     */
    public long getDelayedSecondsSinceInstall() {
        long installTimestamp = StatsHelper.getAppInstallUtcTimeSeconds(getContext());
        long delayedSecondsSinceInstall = (TimeUtil.getUTCSeconds() - installTimestamp) - mSales.getTotalActiveDuration(installTimestamp, TimeUtil.getUTCSeconds()) - getDiscardedSales().getTotalActiveDuration(installTimestamp, TimeUtil.getUTCSeconds());
        if (delayedSecondsSinceInstall < 0  ) {
            delayedSecondsSinceInstall = 0;
        }

        return delayedSecondsSinceInstall;
    }

    /**
     * Because delayed age is used, days spent under scheduled sales do not move the user through
     * the non-payer windows.
     */
    public SaleInfo getNonPayerSale() {
        int numDaysSinceInstall = TimeUtil.secondsToDays(getDelayedSecondsSinceInstall());
        return getAssetSale(getNonPayerConversionSKU(numDaysSinceInstall));
    }

    /**
     * Builds an offer without a download. The null id makes getWebViewUrl and hasHtml look in
     * FileUtil.getDirAssets(sku) instead of a sales directory, and the status is set to UNZIP_OK
     * directly.
     */
    public SaleInfo getAssetSale(String sku) {
        File assetsDir = new File(FileUtil.getDirAssets(sku));

        if (sku == null) {
            return null;
        }

        SaleInfo saleInfo = new SaleInfo();
        saleInfo.setId(null);
        saleInfo.setSku(sku);
        saleInfo.setSkuOld(getNonPayerSkuOld(sku));
        saleInfo.setStatus(SaleInfo.SaleStatus.UNZIP_OK);

        return saleInfo;
    }


    public boolean canShowSale(SaleInfo sale) {
        return ((sale != null) && sale.isUnzipped());
    }

    private boolean hasHtml(SaleInfo saleInfo) {
        // Uses the same directory choice as getWebViewUrl: the unzip directory for sales with an
        // id, or the asset directory for the SKU otherwise.
        return hasHtml((saleInfo.getId() != null) ? getUnzipDirectoryPath(saleInfo.getId()) : FileUtil.getDirAssets(saleInfo.getSku()));
    }

    private boolean hasHtml(String path) {
        File dir = new File(path);
        return (dir.exists() && (dir.length() > 0));
    }

    // do we have a sale in the pipeline for future?
    public boolean isUpcomingSaleAvailable() {
        return (mSales != null && mSales.hasSaleInfo() && getUpcomingSaleId(TimeUtil.getUTCSeconds()) != null);
    }


    private String getSalesInfoUrl() {
        // The changing rand parameter makes each request URL unique, so an intermediate cache
        // cannot return an old list.
        return BASE_CDN_URL_OFFICIAL + SUFFIX_SALES_JSON + "?rand="+ TimeUtil.getUTCSeconds();
    }

    private String getSalePackageUrl(long id) {
        // The package URL is the CDN prefix plus the trimmed package name; the zip is saved
        // locally under that same name.
        return String.format("%s%s", BASE_CDN_URL_OFFICIAL, getDevicePackageName(id));
    }

    public boolean isLocalDebug() {
        return false;
    }

    ///////// KEYS AND PATHS
    private String getDevicePackageName(Long id) {
        return mSales.getPackageName(id).trim();
    }

    /**
     * For example, spring.zip becomes spring, and a name without the suffix is used as is.
     */
    private String getUnzipDirectoryName(Long id) {
        // strip .zip
        String devicePackageName = getDevicePackageName(id);
        if (devicePackageName.endsWith(SUFFIX_PACKAGE)) {
            return devicePackageName.substring(0, devicePackageName.length() - SUFFIX_PACKAGE.length());
        } else {
            return devicePackageName;
        }
    }

    /**
     * The directory sits next to the zip, for example .../sales/spring beside
     * .../sales/spring.zip.
     */
    private String getUnzipDirectoryPath(Long id) {
        return new StringBuffer()
                .append(FileUtil.getInternalDirSales(getContext()).getAbsoluteFile())
                .append(FILE_SEPPARATOR)
                .append(getUnzipDirectoryName(id))
                .toString();
    }

    private String getZipFilePath(Long id) {
        return new StringBuffer()
                .append(FileUtil.getInternalDirSales(getContext()).getAbsolutePath())
                .append(FILE_SEPPARATOR)
                .append(getDevicePackageName(id))
                .toString();
    }

    //////// END PATHS

    private void saveLocalSales(Sales sales) {
        // Nothing is written for a null list or a released context. apply() writes asynchronously.
        if (sales == null)
            return;
        if (getContext() == null)
            return;
        String saleJson = sales.getSaleListJson();
        getSharedPrefs().edit()
                .putString(PREF_SALES_JSON, saleJson)
                .apply();
    }

    private Sales getLocalSales() {
        // Defaults to an empty JSON array when nothing has been stored yet.
        return new Sales(getSharedPrefs().getString(PREF_SALES_JSON, "[]"));
    }

    private Sales getDiscardedSales() {
        return new Sales(getSharedPrefs().getString(PREF_SALES_JSON_DISCARDED, "[]"));
    }

    private void addToDiscardedSales(Sales sales) {
        Sales discardedSales = getDiscardedSales();
        // Merging uniquely keeps a sale that is dropped twice from being counted twice in
        // getDelayedSecondsSinceInstall.
        discardedSales.addAllUnique(sales);
        saveDiscardedSales(discardedSales);
    }

    private void saveDiscardedSales(Sales sales) {
        if (sales == null)
            return;
        if (getContext() == null)
            return;
        String saleJson = sales.getSaleListJson();
        getSharedPrefs().edit()
                .putString(PREF_SALES_JSON_DISCARDED, saleJson)
                .apply();
    }

    @Override
    public String toString() {
        if (mSales == null || getContext() == null) {
            return "[no sales!]";
        } else {
            return mSales + "\n\n" + "DISCARDED:" + "\n\n" + getDiscardedSales();
        }
    }

    //soft destroy
    @Override
    public void onDestroy() {
        // Persists the in-memory list, including local statuses, before the superclass tears down.
        saveLocalSales(mSales);
        super.onDestroy();
    }

    // build download queue
    private ArrayBlockingQueue<Long> syncPackages() {
        // Capacity equals the sale count, one slot per listed id.
        ArrayBlockingQueue<Long> downloadQueue = new ArrayBlockingQueue<>(mSales.getSize());
        for (Long id : mSales.getIdList()) {
            boolean needsDownload;
            if (!packageFileExists(id)) {
                // needs bulk download
                Logger.d("syncPackages " + id + " zipFile doesn't exist.. status = " + mSales.getSale(id).getStatus());
                // A missing zip is fetched only if its sale has not ended yet; expired sales are
                // skipped.
                needsDownload = mSales.getSale(id).getEnd() >= TimeUtil.getUTCSeconds();
                if (!needsDownload) {
                    Logger.d("syncPackages package " + id + " too old ");
                }
            } else {
                // already downloaded but may need update
                String md5 = mSales.getSale(id).getMD5();
                // An existing zip is downloaded again only when the sale has an MD5 and the file
                // does not match it. Without an MD5, the file on disk is kept.
                boolean isValidMd5 = null != md5 && !md5.isEmpty();

                // md5 is only checked when the sale provides one
                boolean isMatchingMd5 = isValidMd5 && MD5.checkMD5(md5, new File(getZipFilePath(id)));
                needsDownload = isValidMd5 && !isMatchingMd5;
                if (needsDownload) {
                    Logger.d("syncPackages " + id + " MD5 mismatch.. status = " + mSales.getSale(id).getStatus());
                }
                // A valid zip that was never extracted, for example after an earlier unzip error,
                // is unzipped now without waiting for a download.
                if (!needsDownload && !mSales.getSale(id).isUnzipped()) {
                    // extract
                    Logger.d("syncPackages " + id + " archive exists but was not unzipped");
                    doUnzipPackage(id);
                }
            }

            if (needsDownload) {
                // bulk download required
                downloadQueue.add(id);
            } else {
                Logger.d("syncPackages " + id + " up to date");
            }

        }

        return downloadQueue;
    }

    private boolean packageFileExists(Long id) {
        File file = new File(getZipFilePath(id));
        return file.exists();
    }

    /////// JSON DOWNLOAD

    // download sales.json; failures are only logged
    private void doDownloadSalesJson() {
        Logger.d("doDownloadSalesJson");
        String[] mimeTypes = {"application/json"};
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // The handler stores the response in a file that is then read by onJsonFile.
        client.get(getSalesInfoUrl(), new FileAsyncHttpResponseHandler(getContext()) {

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Logger.d("doDownloadSalesJson() onSuccess " + file.getAbsolutePath());
                onJsonFile(file);
            }

            @Override
            public void onFailure(int status, Throwable e, File f) {
                // A failed fetch leaves mSales and the queue unchanged, so the stored list stays
                // in use.
                super.onFailure(status, e, f);
                Logger.e("doDownloadSalesJson()  onFailure status = " + status + " " + e.getMessage());
            }
        });
    }

    // download a sale package into its zip file path, without MD5 check
    private void doDownloadSalePackage(final long id) {

        if (getContext() == null) {
            Logger.e("doDownloadSalePackage context released, returning");
            return;
        }

        String[] mimeTypes = {"application/zip", "application/octet-stream"};
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        Logger.d("doDownloadSalePackage() " + id);

        client.get(getSalePackageUrl(id),
                new FileAsyncHttpResponseHandler(new File(getZipFilePath(id))) {

            @Override
            public void onSuccess(File file) {
                Logger.d("doDownloadSalePackage() onSuccess id = " + id + "  " + file.getAbsolutePath());
                onPackageZipFileDownloaded(file, id);
            }

            @Override
            public void onFailure(int status, Throwable e, File f) {
                super.onFailure(status, e, f);
                Logger.e("doDownloadSalePackage() " + id + " onFailure status = " + status + " " + e.getMessage());
                // Only the status changes here; checkDownloadQueue is not called, so any remaining
                // queued ids are not started from this path.
                mSales.getSale(id).setStatus(SaleInfo.SaleStatus.LOAD_ERROR);
            }
        });
    }

    /**
     * The file is decoded as UTF-8, and any read failure ends quietly. The parsed list goes
     * through the bus, so it is applied by the synchronized onSalesInfo.
     */
    private void onJsonFile(File file) {
        String salesFileContent;
        try {
            byte[] contentBytes = FileUtil.copyToByteArray(file);
            salesFileContent = new String(contentBytes, "utf-8");
        } catch (IOException e) {
            Logger.e("onJsonFile " + e.getMessage());
            return;
        } catch (Throwable e) {
            return;
        }

        Sales sales = new Sales(salesFileContent);
        GlobalEventBus.get().post(new SalesDataReady(this, sales));
    }

    private void onPackageZipFileDownloaded(File file, Long packageId) {

        if (getContext() == null) {
            Logger.e("doDownloadSalePackage context released, returning");
            return;
        }

        if (packageId == null) {
            Logger.e("doDownloadSalePackage id is null, returning");
            return;
        }

        // Rejects a file that is not at this id's expected zip path, so only the file written for
        // this id is unzipped.
        if (!getZipFilePath(packageId).equals(file.getAbsolutePath())) {
            Logger.e("doDownloadSalePackage provided file path not valid: expected: " + getZipFilePath(packageId) + "  provided" + file.getAbsolutePath());
            return;
        }

        // to be unzipped
        GlobalEventBus.get().post(new SalesDataReady(this, packageId));
    }
    //// UNZIP

    public void doUnzipPackage(Long id) {
        SaleInfo sd = mSales.getSale(id);
        if (sd == null) {
            Logger.e("doUnzipPackage trying to unzip package for invalid sale ID "+ id);
            return;
        }

        // The target directory is created before extraction; existing files in it are not removed
        // first.
        File fileTargetDir = new File(getUnzipDirectoryPath(id));
        if (!fileTargetDir.exists()) {
            fileTargetDir.mkdirs();
        }
        File zipFile = new File(getZipFilePath(id));

        Logger.d("doUnzipPackage unzip dir " + fileTargetDir.getAbsolutePath() + " zip file " + zipFile.getAbsolutePath());
        try {
            ZipUtil.decompressNative(zipFile, fileTargetDir);
            Logger.d("doUnzipPackage "+ id + " to " + fileTargetDir.getAbsolutePath());
            sd.setStatus(SaleInfo.SaleStatus.UNZIP_OK);
            // Records when this device finished unpacking the sale.
            sd.setLocalStart(TimeUtil.getUTCSeconds());

        } catch (IOException e) {
            e.printStackTrace();
            sd.setStatus(SaleInfo.SaleStatus.UNZIP_ERROR);
        }
    }


    //// RECEIVER
    @Subscribe
    public synchronized void onSalesInfo(SalesDataReady data) {
        if (isDestroyed()) {
            Logger.e("onSalesInfo context released, returning");
            return;
        }

        if (data.getSales() != null) {
            // load json delivered

            Sales newSales = data.getSales();
            if (!newSales.isValid()) {
                Logger.e("onSalesInfo INVALID sales.json with " + newSales.getIdList().size() + " offers");
                return;
            } else if (!hasValidPackagePaths(newSales)) {
                Logger.e("onSalesInfo INVALID package names in sales.json with " + newSales.getIdList().size() + " offers");
                return;
            } else {
                Logger.d("onSalesInfo loaded sales.json with " + newSales.getIdList().size() + " offers");
            }

            // The stored list is captured before mSales is replaced, for the comparison below.
            Sales discardedSales = getLocalSales();
            // get unpackaged status from local to maintain steady state
            newSales.getLocalProperties(mSales);
            setSales(newSales);

            // discard sales local keeps but server skips
            discardedSales.removeCommonSales(newSales);
            addToDiscardedSales(discardedSales);

            if (mSales.hasSaleInfo()) {
                // The queue is rebuilt only when the new list has sale info; otherwise the
                // previous queue stays.
                setDownloadQueue(syncPackages());
            }

            // Starts the first download; each later one is started after the previous package is
            // unzipped.
            checkDownloadQueue();


        } else if (data.hasPackageId()) {
            // ZIP package from server delivered
            Long packageId = data.getPackageId();
            Logger.d("onSalesInfo finished downloading package " + packageId);
            // Marks the download complete before unzipping, so an unzip failure shows as
            // UNZIP_ERROR rather than a load problem.
            mSales.getSale(packageId).setStatus(SaleInfo.SaleStatus.LOAD_OK);
            doUnzipPackage(packageId);
            checkDownloadQueue();
        }
    }

    /**
     * It takes one id and starts its download. The isEmpty check before take() keeps it from
     * blocking on an empty queue. An interrupt leaves the id null, and it is only logged.
     */
    public void checkDownloadQueue() {

        if (isDestroyed() || (null == mDownloadQueue)) {
            return;
        }

        Long taken = null;
        if (mDownloadQueue.isEmpty()) {
            // all done
            Logger.d("checkDownloadQueue Queue EMPTY ");
            return;
        }

        try {
            taken = mDownloadQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (null != taken) {
            Logger.d("checkDownloadQueue starting download for ID " + taken);
            doDownloadSalePackage(taken);
        } else {
            Logger.e("checkDownloadQueue got NULL");
        }

    }

    public void setDebug(boolean enabled) {
        sLocalDebug = enabled;
    }

    public String getWebViewUrl(SaleInfo info, boolean isModal) {
        // A sale with an id opens from its unzip directory; an asset offer without an id opens
        // from its SKU's asset directory.
        String dirPath = (info.getId() != null) ? getUnzipDirectoryPath(info.getId()) : FileUtil.getDirAssets(info.getSku());
        String url = "file://" + new File(dirPath, isModal ? DEFAULT_HTML_FILE_NAME_MODAL : DEFAULT_HTML_FILE_NAME_BUTTON).getAbsolutePath();

        if (isLocalDebug()) {
            return "http://10.10.0.231/" + "html5/solitaire/android/" + (isModal ? DEFAULT_HTML_FILE_NAME_MODAL : DEFAULT_HTML_FILE_NAME_BUTTON) + "?rand=" + System.currentTimeMillis();
        } else {
            return url;
        }
    }

    public long getAllScheduledSaleDuration() {
        // Total seconds covered by current sales between install and now; discarded sales are not
        // included.
        return mSales.getTotalActiveDuration(StatsHelper.getAppInstallUtcTimeSeconds(getContext()), TimeUtil.getUTCSeconds());
    }


}
