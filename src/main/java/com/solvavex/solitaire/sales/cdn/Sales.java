/*
 * Holds a list of SaleInfo parsed from a JSON array with Gson and sorted by descending real start,
 * and answers lookups by id, by timestamp and by sku. Callers can carry each sale's status over
 * from an older Sales by id, remove or add sales by id against another Sales, write the list back
 * to JSON and check that ids are unique. getTotalActiveDuration depends on the sorted order that
 * setSaleList sets up.
 */
package com.solvavex.solitaire.sales.cdn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Sales {

    /**
     * For each sale, copies the status of the sale with the same id in previous, or sets NEW when
     * previous has no such id.
     */
    public void getLocalProperties(Sales previous)
    {
        for (SaleInfo saleInfo : getSaleList())
        {
            int idx = previous.indexOf(saleInfo);
            if (idx < 0)
            {
                saleInfo.setStatus(SaleInfo.SaleStatus.NEW);
            }
            else
            {
                saleInfo.setStatus(previous.getSale(idx).getStatus());
            }
        }

    }

    public String getPackageName(long id){
        return getSale(id).getFileName();
    }

    /**
     * Returns the first sale in list order whose server start and end both include timeStamp,
     * bounds inclusive, or null.
     */
    public Long getActiveSaleId(long timeStamp) {

        if (mSaleList == null) {
            return null;
        }

        for (SaleInfo saleInfo : mSaleList) {

            if ((saleInfo.getStart()) <= timeStamp
                    && (saleInfo.getEnd() >= timeStamp)) {

                return saleInfo.getId();

            }
        }

        return null;
    }

    /**
     * Returns the first sale in list order whose server start is at or after timeStamp.
     */
    public Long getUpcomingSaleId(long timeStamp) {

        for (SaleInfo saleInfo : mSaleList)
        {
            if ((saleInfo.getStart()) >= timeStamp)
            {
                return saleInfo.getId();
            }
        }
        return null;
    }


    List<SaleInfo> mSaleList;


    public Sales(String saleListJson)
    {
        setSaleList(saleListJson);
    }


    /**
     * Gson writes every non-transient field, so local status and local start survive a round trip
     * through setSaleList.
     */
    public String getSaleListJson(){

        Gson parser = new GsonBuilder().create();
        return parser.toJson(mSaleList);
    }

    public void setSaleList(String saleListJson)
    {

        try {

            Type type = new TypeToken<ArrayList<SaleInfo>>() {}.getType();

            Gson parser = new GsonBuilder().create();

            mSaleList = parser.fromJson(saleListJson, type);
            // Sorting here gives the descending real-start order that getTotalActiveDuration
            // relies on.
            Collections.sort(mSaleList);
        }
        catch (Exception ex)
        {
            // Any exception while parsing or sorting leaves an empty list instead of null.
            ex.printStackTrace();
            mSaleList = new ArrayList<SaleInfo>();
        }
    }

    public boolean hasSaleInfo()
    {
        return (mSaleList != null) && (mSaleList.size() != 0);
    }


    public List<Long> getIdList() {

        List<Long>idList= new ArrayList<Long>();

        for (SaleInfo srvInfo : mSaleList) {
            idList.add(srvInfo.getId());
        }

        return idList;
    }


    public int getSize() {
        return mSaleList != null ?  mSaleList.size() : 0;
    }


    private List<SaleInfo> getSaleList()
    {
        return mSaleList;
    }

    private int indexOf(SaleInfo saleInfo) {

        if (saleInfo == null) {
            return -1;
        }

        return indexOf(saleInfo.getId().longValue());

    }

    private int indexOf(long saleId) {

        if (mSaleList == null) {
            return -1;
        }

        for (SaleInfo info : mSaleList) {

            if (info.getId().longValue() == saleId) {

                // Returns the position of this same object, since SaleInfo does not override
                // equals.
                return mSaleList.indexOf(info);

            }

        }

        return -1;
    }


    private void addSale(SaleInfo saleInfo) {

        if (mSaleList == null) {
            mSaleList = new ArrayList<SaleInfo>();
        }

        mSaleList.add(saleInfo);

    }

    private SaleInfo getSale(int index) {
        return (mSaleList == null) ? null : mSaleList.get(index);
    }

    public SaleInfo getSale(long id) {

        if (mSaleList == null) {
            return null;
        }

        int idx = indexOf(id);

        return (idx >= 0) ? mSaleList.get(idx) : null;

    }

    /**
     * Collects distinct skus, skipping null and empty ones; a set, so list order is not kept.
     */
    public Set<String> getSkuList() {

        Set<String> skuList= new HashSet<String>();

        for (SaleInfo saleInfo : mSaleList) {
            if ((saleInfo.getSku() != null) && !saleInfo.getSku().isEmpty()) {
                skuList.add(saleInfo.getSku());
            }
        }

        return skuList;
    }

    /**
     * Sums active time across sales, moving the window end back to the start of each counted span so
     * overlapping time is not counted twice.
     */
    public long getTotalActiveDuration(long from, long to){

        if (mSaleList == null) {
            return 0L;
        }

        long totalActiveDuration = 0;

        //important to keep order
        for (SaleInfo srvSale: mSaleList) {
            long activeDuration = srvSale.getActiveDuration(from, to);

            if (activeDuration > 0) {
                // Once a sale counts, the window end moves back to its real start, so older sales
                // are counted only before it. For example, window 0 to 600 with A 300 to 500 and B
                // 100 to 400: A gives 200 and to becomes 300, then B is clamped to 100 to 300 and
                // gives 200, for a total of 400 instead of 500.
                to = Math.min(to, srvSale.getRealStart());
            }
            totalActiveDuration += activeDuration;
            // Once the window has shrunk past its start, no later and older sale can add anything.
            if (from > to) {
                break;
            }
        }
        return totalActiveDuration;
    }


    public void removeCommonSales(Sales saleHolder)
    {
        if (mSaleList == null) {
            return;
        }

        List<SaleInfo> commonSales = new ArrayList<SaleInfo>();

        for (SaleInfo sale1 : mSaleList){

            for (SaleInfo sale2 : saleHolder.getSaleList()){

                // Matches by id with Objects.equals, so two null ids also match; removeAll then
                // drops those exact objects.
                if (Objects.equals(sale1.getId(), sale2.getId())) {

                    commonSales.add(sale1);

                }

            }

        }

        mSaleList.removeAll(commonSales);
    }

    public void addAllUnique(Sales saleHolder)
    {
        if ((mSaleList == null) || (saleHolder == null) || (saleHolder.getSaleList() == null))
        {
            return;
        }

        List<SaleInfo> uniqueSales = new ArrayList<SaleInfo>();

        for (SaleInfo sale2 : saleHolder.getSaleList())
        {
            // Checked against this list as it was before the loop, so two incoming sales that
            // share a new id are both added. Unique sales are appended at the end, and the list is
            // not re-sorted here.
            if (indexOf(sale2.getId().longValue()) < 0)
            {
                uniqueSales.add(sale2);
            }
        }
        mSaleList.addAll(uniqueSales);
    }


    @Override
    public String toString()
    {
        return getSaleListJson();

    }

    public boolean isValid(){

        if (mSaleList == null) {
            return false;
        }

        //ids must be unique
        if (hasDuplicateIds()) {
            return false;
        }

        return true;
    }

    private boolean hasDuplicateIds(){

        if (mSaleList == null) {
            return false;
        }

        // Compares every ordered pair with i != j, so each pair is checked twice; null ids count
        // as equal.
        for (int i = 0; i < mSaleList.size(); i ++) {
            for (int j = 0; j < mSaleList.size(); j ++) {

                if (j == i) {
                    continue;
                }

                if (Objects.equals(mSaleList.get(i).getId(), mSaleList.get(j).getId())) {
                    return true;
                }

            }
        }

        return false;
    }
}
