/*
 * Holds one sale's server fields (id, start and end times, sku, old sku, package file, md5) plus
 * state kept on the device: a local start that overrides the server start, and a download and
 * unzip status. Active-time math treats a null or zero start or end as no span. Both the ordering
 * and the durations use the real start rather than the server one.
 */
package com.solvavex.solitaire.sales.cdn;

import java.io.Serializable;

public class SaleInfo implements Comparable<SaleInfo>, Serializable
{
    /**
     * Progress of the sale's package. isDownloaded is true only at LOAD_OK and isUnzipped only at
     * UNZIP_OK, so a sale that has moved on to UNZIP_OK no longer counts as downloaded.
     */
    public enum SaleStatus
    {
        NEW,
        LOADING,
        LOAD_ERROR, //download error
        LOAD_OK, //download ok
        UNZIPPING,
        UNZIP_ERROR, //downloaded but unzipping error
        UNZIP_OK //unzipping ok
    }


    /**
     * Sorts the newest real start first. With real starts 200 and 100, diff is 100, so the 200
     * sale returns -1 and comes first.
     */
    @Override
    public int compareTo(SaleInfo another) {

        //descending order of start date
        long diff = this.getRealStart() - another.getRealStart();
        return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOldSku() {
        return sku_old;
    }

    public void setSkuOld(String skuOld) {
        this.sku_old = skuOld;
    }

    public String getFileName() {
        return file;
    }

    private Long id;
    private Long start;
    private Long end;
    private Long localStart;
    private String sku;
    private String file;
    private String md5;
    private String sku_old;

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }


    public Long getLocalStart() {
        return localStart;
    }

    public void setLocalStart(Long localStart) {
        this.localStart = localStart;
    }

    public String getMD5() {
        return md5;
    }


    public SaleStatus getStatus() {
        return localStatus;
    }

    public void setStatus(SaleStatus localStatus) {
        this.localStatus = localStatus;
    }

    public boolean isDownloaded()
    {
        return localStatus == SaleStatus.LOAD_OK;
    }

    public boolean isUnzipped()
    {
        return localStatus == SaleStatus.UNZIP_OK;
    }

    public String getSku() {
        return sku;
    }


    public long getActiveDuration(){
        return getDuration(getRealStart(), end);
    }

    /**
     * Clamps the sale's own span to the window [from, to] and returns the overlap. For example,
     * real start 100, end 500 and window 200 to 400 give 400 - 200 = 200.
     */
    public long getActiveDuration(long from, long to){

        if (getActiveDuration() == 0) {
            return 0;
        }

        //empty interval
        if (to <= from) {
            return 0;
        }

        Long realFrom = getRealStart();

        if (realFrom <= from) {
            realFrom = from;
        }

        Long realTo = end;

        if (end >= to) {
            realTo = to;
        }

        return getDuration(realFrom, realTo);
    }

    private SaleStatus localStatus;

    private String localWebUrl;


    // local start overrides the start received with the sale
    public Long  getRealStart(){
        return localStart != null ? localStart : start;
    }

    /**
     * Returns end minus start, or 0 when either bound is null or 0 or end is not after start.
     */
    private Long getDuration(Long start, Long end){
        if ((start == null) || (end == null) || (start == 0) || (end == 0))
        {
            return 0L;
        }
        else
        {
            long diff = end - start;
            return (diff > 0) ? (end - start) : 0;
        }
    }
}
