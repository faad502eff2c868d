package com.fenvovex.page.po;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.StockHistoryValue;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Container to hold details of a particular stocking register.
 */
public class PoStockRegister extends com.fenvovex.util.SunbeltMap {

    private List stockHistoryList = new LinkedList();
    private Long dailyRegisterNumber = null;
    private Date transactionDate;
    private String divisionCode = null;
    private String merchandiseApVoucherNumber;
    private String freightApVoucherNumber;
    private double extendedCost = 0;
    private GenericDelegator delegator;

    /**
     * Gets the transactionDate attribute of the PoStockRegister object
     *
     * @return             The transactionDate value
     */
    public Date getTransactionDate() {
        return transactionDate;
    }

    /**
     * Gets the dailyRegisterNumber attribute of the PoStockRegister object
     *
     * @return             The dailyRegisterNumber value
     */
    public Long getDailyRegisterNumber() {
        return dailyRegisterNumber;
    }

    /**
     * Gets the merchandiseApVoucherNumber attribute of the PoStockRegister object
     *
     * @return             The merchandiseApVoucherNumber value
     */
    public String getMerchandiseApVoucherNumber() {
        return merchandiseApVoucherNumber;
    }

    /**
     * Gets the freightApVoucherNumber attribute of the PoStockRegister object
     *
     * @return             The freightApVoucherNumber value
     */
    public String getFreightApVoucherNumber() {
        return freightApVoucherNumber;
    }

    /**
     * Gets the divisionCode attribute of the PoStockRegister object
     *
     * @return             The divisionCode value
     */
    public String getDivisionCode() {
        return divisionCode;
    }

    /**
     * Gets the extendedCost attribute of the PoStockRegister object
     *
     * @return             The extendedCost value
     */
    public double getExtendedCost() {
        // Rounded by company settings only after a record has supplied a delegator; otherwise the
        // raw sum is returned.
        if (delegator != null) {
            CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
            return companyInfo.round(extendedCost);
        }
        return extendedCost;
    }

    /**
     * Gets the canLinkMerchandiseVoucher attribute of the PoStockRegister object
     *
     * @return                          The canLinkMerchandiseVoucher value
     */
    public boolean getCanLinkMerchandiseVoucher() {
        // A voucher can be linked only when none is set or it holds the not-assigned marker; trim
        // drops surrounding spaces before the comparison.
        String merchandiseVoucher = getMerchandiseApVoucherNumber();
        if (merchandiseVoucher == null
            || merchandiseVoucher.trim().equals(StockHistoryValue.VOUCHER_NOT_ASSIGNED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the canLinkFreightVoucher attribute of the PoStockRegister object
     *
     * @return                      The canLinkFreightVoucher value
     */
    public boolean getCanLinkFreightVoucher() {
        String freightVoucher = getFreightApVoucherNumber();
        if (freightVoucher == null
            || freightVoucher.trim().equals(StockHistoryValue.VOUCHER_NOT_ASSIGNED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the canLinkBothVoucher attribute of the PoStockRegister object
     *
     * @return                   The canLinkBothVoucher value
     */
    public boolean getCanLinkBothVoucher() {
        return getCanLinkMerchandiseVoucher() && getCanLinkFreightVoucher();
    }

    /**
     * Adds a stock history record; the first one added sets the register's header values.
     *
     * @param  stockHistory  The stock history record to add
     */
    public void addStockHistory(StockHistoryValue stockHistory) {
        stockHistoryList.add(stockHistory);
        // Only the first record sets the header fields; later records only add to the extended
        // cost.
        if (stockHistoryList.size() == 1) {
            delegator = stockHistory.getDelegator();
            dailyRegisterNumber = stockHistory.getLong("dailyRegisterNumber");
            transactionDate = stockHistory.getDate("transactionDate");
            merchandiseApVoucherNumber = stockHistory.getString("merchandiseApVoucherNumber");
            freightApVoucherNumber = stockHistory.getString("freightApVoucherNumber");
            divisionCode = stockHistory.getString("divisionCode");
        }
        extendedCost += stockHistory.getExtendedCost();
    }

    /**
     * Sets the voucher number on every stock history record of the register and stores it.
     *
     * @param  voucherCode                The voucher number to set
     * @param  linkType                   Merchandise, freight, or otherwise both
     * @exception  GenericEntityException if a record cannot be stored
     */
    public void updateApPoLink(String voucherCode, String linkType) throws GenericEntityException {
        StockHistoryValue stockHistory = null;
        for (int i = 0; i < stockHistoryList.size(); i++) {
            stockHistory = (StockHistoryValue)stockHistoryList.get(i);
            if (linkType.equals(StockHistoryValue.MERCHANDISE_LINK)) {
                stockHistory.set("merchandiseApVoucherNumber", voucherCode);
            } else if (linkType.equals(StockHistoryValue.FREIGHT_LINK)) {
                stockHistory.set("freightApVoucherNumber", voucherCode);
            } else {
                stockHistory.set("merchandiseApVoucherNumber", voucherCode);
                stockHistory.set("freightApVoucherNumber", voucherCode);
            }
            stockHistory.store();
        }
    }

}
