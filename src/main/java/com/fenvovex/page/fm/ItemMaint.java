/*
 * Backs an item maintenance page: it tracks which tab is shown and the selected item with its
 * suggested items, substitutes and units, and it builds report parameters and CSV data for item
 * master reports. setCurrentList and setCurrentCount pick the current record from the inherited
 * list. getSuggestedItems, getSubstitutedItems and getUnits query the delegator again on every
 * call for records tied to that record, and the string-taking setters pick one of those records by
 * code. setReportFile uses reportOption to choose the report file, header and data source.
 * setSortOption turns a numeric option into the order-by list and the table sort column.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.report.MapCollectionDataSource;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ManufacturerValue;
import com.fenvovex.rules.SubstituteItemValue;
import com.fenvovex.rules.SuggestedItemValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * An object of this class represents an ItemMaint page
 */
public class ItemMaint extends Maint {

    /**
     * Tab identifiers 1 to 7; tab holds one of these, and switchTab maps request strings onto
     * them.
     */
    public static final int MAIN = 1;
    public static final int SUGGEST = 2;
    public static final int PRICING = 3;
    public static final int DESCRIPTION = 4;
    public static final int SUBSTITUTE = 5;
    public static final int UNITS = 6;
    public static final int REPORT = 7;
    /**
     * Held apart from the inherited current value; this class only stores, returns and clears it.
     */
    private ItemValue currentItemValue = null;
    public int tab = MAIN;
    public int listSize = 0;
    public int currentCount = 0;
    /**
     * Trimmed code of the record last chosen in setCurrentCount; it stays "" until then and is
     * left unchanged when the list is empty.
     */
    public String currentItemCode = "";
    public SuggestedItemValue currentSuggest = null;
    public SubstituteItemValue currentSubstitute = null;
    public BaseValue currentUnits = null;
    /**
     * query and orderSet collect text while one report parameter is built and are reset to "" when
     * that call ends.
     */
    public String query = "";
    public String orderSet = "";
    /**
     * Read by setReportFile: "1" to "4" choose a report, and any other value leaves only the
     * default file name with no header or data source.
     */
    public String reportOption = "1";
    private String focusField = "itemCode";

    //Primary item of the current item's substitute group, set in getSubstitutedItems
    private GenericValue primaryItemValue = null;

    /**
     * Rebuilt from scratch by every setSortOption call.
     */
    private LinkedList orderByList = new LinkedList();
    /**
     * Keeps its previous value when a later option fails to parse.
     */
    public int sortOption = 1;  //Default sort option is by item code
    private String tableSortOption = "itemCode"; //Default sort is by item code

    public void setCurrentItemValue(ItemValue value) {
        currentItemValue = value;
    }

    public ItemValue getCurrentItemValue() {
        return currentItemValue;
    }

    /**
     * set currentItemValue to null
     */
    public void clearCurrentItemValue() {
        currentItemValue = null;
        // Also sets the inherited page mode to 2.
        setMode(2);
    }

    public int getMainTab() {
        // These accessors expose the tab constants so page code can compare them with tab.
        return this.MAIN;
    }

    public int getPricingTab() {
        return this.PRICING;
    }

    public int getListSize() {
        return listSize;
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    public int getDescriptionTab() {
        return this.DESCRIPTION;
    }

    public int getSuggestTab() {
        return this.SUGGEST;
    }

    public int getSubstituteTab() {
        return this.SUBSTITUTE;
    }

    public int getUnitsTab() {
        return this.UNITS;
    }

    public int getReportTab() {
        return this.REPORT;
    }

    /**
     *
     *
     * @return tab
     */
    public int getTab() {
        return tab;
    }

    /**
     *
     *
     * @param  t
     */
    public void setTab(int t) {
        tab = t;
    }

    /**
     *
     *
     * @return current count
     */
    @Override
    public int getCurrentCount() {
        return currentCount;
    }

    /**
     *
     *
     * @return currentItemCode
     */
    public String getCurrentItemCode() {
        return currentItemCode;
    }

    /**
     *
     *
     * @return primaryItemValue
     */
    public GenericValue getPrimaryItemValue() {
        return primaryItemValue;
    }

    /**
     * This method allows this class to set the value of the value
     * primaryItemValue, to enable the page to show the correct values in some fields.
     * @param value An Item GenericValue object to use. 
     */
    public void setPrimaryItemCode(GenericValue value) {
        // Despite the name, this stores a whole Item value, and getSubstitutedItems overwrites it
        // whenever it runs with a current value.
        primaryItemValue = value;
    }

    /**
     *
     *
     * @param  currentCount
     */
    @Override
    public void setCurrentCount(int currentCount) {
        // The index is stored first; when the list is non-empty, the record at that index becomes
        // the current value. For example, with three records setCurrentCount(2) selects the third,
        // and an index past the end throws from List.get.
        this.currentCount = currentCount;
        BaseValue itemRecord = null;
        if (currentList.size() > 0) {
            itemRecord = (BaseValue) currentList.get(currentCount);
            setCurrentValue(itemRecord);
            currentItemCode = (String) itemRecord.getOriginalDbValue("itemCode");
            currentItemCode = currentItemCode.trim();
        }
    }

    /**
     *
     *
     * @return true/false if suggested items exist
     */
    public boolean getHasSuggestedItems() {
        // Each of these checks runs the full lookup, so calling a check and then the getter
        // queries twice.
        return (getSuggestedItems().size() > 0);
    }

    /**
     *
     *
     * @return true/false if substituted items exist
     */
    public boolean getHasSubstitutedItems() throws Exception {
        // Unlike the other checks, exceptions from the substitute lookup propagate to the caller.
        return (getSubstitutedItems().size() > 0);
    }

    /**
     *
     *
     * @return true/false if units exist
     */
    public boolean getHasUnits() {
        return (getUnits().size() > 0);
    }

    /**
     *
     *
     * @return sugList
     */
    public List getSuggestedItems() {
        // Follows the "SuggestedItem" relation of the current value. With no current value, or on
        // any exception, an empty list is returned; setCurrentSuggest casts each element to
        // SuggestedItemValue.
        List sugList = new LinkedList();
        try {
            GenericValue gv = getCurrentValue();
            if (gv != null) {
                sugList = gv.getRelated("SuggestedItem");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sugList;
    }

    /**
     *
     *
     * @return subList
     */
    public List getSubstitutedItems() throws Exception {
        // Resolves the substitute group. The current item is first taken as the primary. If some
        // SubstituteItem row names it as substituteItemCode, the first such row's itemCode is
        // loaded from Item as the primary instead. All SubstituteItem rows of that primary are
        // returned. For example, for current item B and a row (A, B), A becomes primary and every
        // substitute of A, B included, is returned.
        List subList = new LinkedList();
        try {
            GenericValue item = getCurrentValue();
            if (item != null) {
                primaryItemValue = item;
                List itemList = getDelegator().findByAnd("SubstituteItem", MapMaker.get("substituteItemCode", item.getString("itemCode")));
                if (itemList.size() > 0) {
                    GenericValue record = (GenericValue) itemList.get(0);
                    primaryItemValue = getDelegator().findByPrimaryKey("Item", MapMaker.get("itemCode", record.getString("itemCode")));
                }

                subList = getDelegator().findByAnd("SubstituteItem", MapMaker.get("itemCode", primaryItemValue.getString("itemCode")));
            }
            return subList;
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and then rethrown, so callers must handle them.
            throw e;
        }
    }

    /**
     *
     *
     * @return unitsList
     */
    public List getUnits() {
        List unitsList = new LinkedList();
        try {
            GenericValue gv = getCurrentValue();
            if (gv != null) {
                Map tmp = new HashMap();
                tmp.put("itemCode", (String) gv.getString("itemCode"));
                // ItemUnit rows for the current item code, with no ordering; errors are printed
                // and yield an empty list.
                unitsList = getDelegator().findByAnd("ItemUnit", tmp, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unitsList;
    }

    /**
     *
     *
     * @return currentSuggest
     */
    public SuggestedItemValue getCurrentSuggest() {
        return currentSuggest;
    }

    /**
     *
     *
     * @return currentSubstitute
     */
    public SubstituteItemValue getCurrentSubstitute() {
        return currentSubstitute;
    }

    /**
     *
     *
     * @return currentUnits
     */
    public BaseValue getCurrentUnits() {
        return currentUnits;
    }

    /**
     *
     *
     * @param  itemCode
     */
    public void setCurrentSuggest(String itemCode) {
        // Null or empty clears the selection. Otherwise the suggested list is scanned and the last
        // row whose suggestedItemCode matches is chosen. If none matches, the previous selection
        // is kept, not cleared.
        if (itemCode == null || itemCode.length() == 0) {
            currentSuggest = null;
            return;
        }

        List l = getSuggestedItems();
        for (int i = 0; i < l.size(); i++) {
            SuggestedItemValue suggest = (SuggestedItemValue) l.get(i);
            String code = (String) suggest.getString("suggestedItemCode");
            if (code != null && code.equals(itemCode)) {
                setCurrentSuggest(suggest);
            }
        }
        return;
    }

    /**
     *
     *
     * @param  itemCode
     */
    public void setCurrentSubstitute(String itemCode) throws Exception {
        // Matches on substituteItemCode within the primary's group, so any member of the group can
        // be chosen; as with suggestions, no match leaves the old selection and the last match
        // wins.
        if (itemCode == null || itemCode.length() == 0) {
            currentSubstitute = null;
            return;
        }

        List l = getSubstitutedItems();
        for (int i = 0; i < l.size(); i++) {
            SubstituteItemValue substitute = (SubstituteItemValue) l.get(i);
            String code = (String) substitute.getString("substituteItemCode");
            if (code != null && code.equals(itemCode)) {
                setCurrentSubstitute(substitute);
            }
        }
        return;
    }

    /**
     *
     *
     * @param  itemCode
     */
    public void setCurrentUnits(String itemCode) {
        // The parameter is compared with unitCode, not an item code; no match keeps the previous
        // selection.
        if (itemCode == null || itemCode.length() == 0) {
            currentUnits = null;
            return;
        }

        List l = getUnits();
        for (int i = 0; i < l.size(); i++) {
            BaseValue units = (BaseValue) l.get(i);
            String code = (String) units.getString("unitCode");
            if (code != null && code.equals(itemCode)) {
                setCurrentUnits(units);
            }
        }
        return;
    }

    /**
     *
     *
     * @param  suggest
     */
    public void setCurrentSuggest(SuggestedItemValue suggest) {
        currentSuggest = suggest;
    }

    /**
     *
     *
     * @param  substitute
     */
    public void setCurrentSubstitute(SubstituteItemValue substitute) {
        currentSubstitute = substitute;
    }

    /**
     *
     *
     * @param  units
     */
    public void setCurrentUnits(BaseValue units) {
        currentUnits = units;
    }

    /**
     *
     *
     * @return current list size
     */
    @Override
    public int getCurrentListSize() {
        // Any exception while reading the inherited list is printed and reported as size 0.
        try {
            return super.getCurrentList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Switch tab based upon the tab string.
     *
     * @param tabString tab string "item", "suggest", "substitute", "description", "units", or "report"
     */
    public void switchTab(String tabString) {
        // Null, empty or "item" gives MAIN, and any unrecognised string falls through to PRICING:
        // "units" gives 6 and "xyz" gives 3.
        if (tabString == null || tabString.length() == 0 || tabString.equals("item")) {
            setTab(getMainTab());
        } else if ((tabString).equals("suggest")) {
            setTab(getSuggestTab());
        } else if ((tabString).equals("description")) {
            setTab(getDescriptionTab());
        } else if ((tabString).equals("substitute")) {
            setTab(getSubstituteTab());
        } else if ((tabString).equals("units")) {
            setTab(getUnitsTab());
        } else if ((tabString).equals("report")) {
            setTab(getReportTab());
        } else {
            setTab(getPricingTab());
        }
    }

    public String getReportOption() {
        return reportOption;
    }

    public void setReportOption(String value) {
        reportOption = value;
    }

    /**
     * Sets the report file name.
     */
    public void setReportFile() {
        // The default file name is set before the report info is cleared and the CSV fields are
        // emptied, so columns from an earlier cost report do not carry into the next one.
        setReportFileName("itemMasterShort2.jasper");
        clearReportInfo();

        //Clear previous field
        setCsvFields(new LinkedList());

        // Options 1 to 3 pass the current list as data and differ only in file and header key;
        // each header is two localized messages, a space and " Report".
        if (reportOption.equals("1")) {
            addParameter("header", getLocalizationUtils().getMessage("itemlist.list") + " " + getLocalizationUtils().getMessage("customerRanking.summary") + " Report");
            setCsvXlsDataSource(getCurrentList());
            setReportFileName("itemMasterShort2.jasper");
        } else if (reportOption.equals("2")) {
            addParameter("header", getLocalizationUtils().getMessage("itemlist.list") + " " + getLocalizationUtils().getMessage("customerRanking.summary") + " Report");
            setCsvXlsDataSource(getCurrentList());
            setReportFileName("itemMasterShort.jasper");
        } else if (reportOption.equals("3")) {
            addParameter("header", getLocalizationUtils().getMessage("itemlist.list") + " " + getLocalizationUtils().getMessage("customerRanking.detail") + " Report");
            setCsvXlsDataSource(getCurrentList());
            setReportFileName("itemMasterDetail.jasper");
        } else if (reportOption.equals("4")) {
            addParameter("header", getLocalizationUtils().getMessage("itemlist.list") + " " + getLocalizationUtils().getMessage("customerRanking.cost") + " Report");

            // Builds its own data source and CSV columns; it must run after the fields are emptied
            // above, or they would be wiped.
            setCsvFieldForCostOption();

            setReportFileName("itemMasterCost.jasper");
        }
    }

    /**
     * Wrapper method for setCurrentList.  This is needed because the parameters
     * need to be added to our Map object.
     *
     * @param l the list to be passed along.
     */
    @Override
    public void setCurrentList(List l) {
        // Each new list also refreshes companyInfo and dateAndTime; the date is the company
        // business date in the 8-character format, and the time is the current clock.
        super.setCurrentList(l);
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate()) + " " + getLocalizationUtils().getTimeFormat().format(new Date()));
    }

    /**
     * Wrapper method for setQuerySet.  The list parameter is read, then our
     * internal query String variable is set.
     *
     * @param l the list passed in.
     */
    @Override
    public void setQuerySet(List l) {
        // Each element's text is appended with ", ", so a trailing separator remains, and the
        // result goes into the querySet parameter. Elements that mention manufacturerId are
        // rewritten to use the manufacturer's code.
        for (int count = 0; count < l.size(); count++) {
            String partialQuery = l.get(count).toString();
            if (l.get(count).toString().contains("manufacturerId")) {
                String queryString = (l.get(count).toString());
                // Only the text after the first "=" is used as the id.
                String splitString[] = queryString.split("=");
                if (splitString.length > 1) {
                    try {
                        // For example, " '12.0'" is trimmed and unquoted to "12.0", then cut at
                        // the dot to "12" and parsed to 12; if a Manufacturer with id 12 has code
                        // M01, the element becomes "manufacturerCode = 'M01'".
                        String id = splitString[1].trim().replace("'", "");
                        if (id.contains(".")) {
                            id = id.substring(0, id.indexOf("."));
                        }
                        long manufacturerId = new Long(id);
                        Map m = new HashMap();
                        m.put("manufacturerId", manufacturerId);
                        ManufacturerValue manufacturer = (ManufacturerValue) getDatabaseUtil().getJustOneNullIfAbsent("Manufacturer", m);
                        if (manufacturer != null) {
                            partialQuery = "manufacturerCode = '" + manufacturer.getString("manufacturerCode") + "'";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            query += partialQuery + ", ";
        }
        addParameter("querySet", query);
        // Reset so the next call does not repeat earlier text.
        query = "";
    }

    /**
     * Wrapper method for setOrderSet.  The list parameter is read, then our
     * internal orderSet String variable is set.
     *
     * @param l the list passed in.
     */
    @Override
    public void setOrderSet(List l) {
        for (int count = 0; count < l.size(); count++) {
            // Elements are joined with ", ", leaving a trailing separator, and the string is reset
            // after the parameter is set.
            orderSet += l.get(count) + ", ";
        }
        addParameter("orderSet", orderSet);
        orderSet = "";
    }

    /**
     * Method to help ItemMaint class to set CSV fields when the option
     * was used in the page.
     */
    public void setCsvFieldForCostOption() {
        // Flattens the current item list into one row per warehouse record: each item's
        // WarehouseItem rows, ordered by warehouseCode, become maps holding all warehouse fields
        // plus the item code and both descriptions. Items with no warehouse rows add nothing, and
        // an item whose query fails is skipped. For example, two items, one stocked in W1 and W2
        // and one in none, give two rows.
        List tempList = new LinkedList();
        Map outputMap = new HashMap();

        // Loop through the displayed items
        for (int i = 0; i < this.getCurrentListSize(); i++) {
            BaseValue val = (BaseValue) getCurrentList().get(i);
            // Use the item code to find warehouse items with the corresponding code
            Map m = new HashMap();
            m.put("itemCode", val.getString("itemCode"));
            List warehouseItemList = new LinkedList();
            List orderBy = new LinkedList();
            orderBy.add("warehouseCode");
            try {
                warehouseItemList = this.getDelegator().findByAnd("WarehouseItem", m, orderBy);
                if (warehouseItemList == null) {
                    warehouseItemList = new LinkedList();
                }
                // Output warehouse items
                for (int j = 0; j < warehouseItemList.size(); j++) {
                    // A fresh map per row is needed; reusing one would make every list entry the
                    // same map.
                    outputMap = new HashMap();
                    BaseValue whItem = (BaseValue) warehouseItemList.get(j);
                    outputMap.putAll(whItem.getAllFields());
                    // These are put after putAll, so the item's values replace any warehouse
                    // fields with the same name.
                    outputMap.put("itemCode", val.getString("itemCode"));
                    outputMap.put("description1", val.getString("description1"));
                    outputMap.put("description2", val.getString("description2"));
                    tempList.add(outputMap);
                }
            } catch (GenericEntityException ex) {
                warehouseItemList = new LinkedList();
            }
        }

        // Set the data source for the generation of the report
        setCsvXlsDataSource(tempList);

        List l = new LinkedList();
        // Columns are passed in this order, and the three cost fields use the PRICE format.
        l.add(setCsvField("itemCode", null, null, JspFunctions.STRING));
        l.add(setCsvField("description1", null, null, JspFunctions.STRING));
        l.add(setCsvField("description2", null, null, JspFunctions.STRING));
        l.add(setCsvField("warehouseCode", null, null, JspFunctions.STRING));
        l.add(setCsvField("binLocation", null, null, JspFunctions.STRING));
        l.add(setCsvField("stockingUomCode", null, null, JspFunctions.STRING));
        l.add(setCsvField("averageCost", null, null, JspFunctions.PRICE));
        l.add(setCsvField("lastCost", null, null, JspFunctions.PRICE));
        l.add(setCsvField("standardCost", null, null, JspFunctions.PRICE));

        setCsvFields(l);
    }

    public String getTableSortOption() {
        return tableSortOption;
    }

    /**
     * An empty, null or unparsable option keeps the previous sortOption, and the order list is
     * rebuilt from it. Options 4 to 9 add a second key (itemCode or sequence), but tableSortOption
     * names only the first. For example, "6" gives [vendorCode, itemCode] and the table column
     * "vendorCode". A number outside 1 to 9 leaves the order list empty and the table column
     * unchanged.
     */
    public void setSortOption(String option) {
        if (option != null && !option.equals("")) {
            try {
                sortOption = Integer.parseInt(option);
            } catch (NumberFormatException ex) {
                System.err.println(">> Number Format Exception");
            }
        }

        orderByList.clear();

        switch (sortOption) {
            case 1: {
                orderByList.add("itemCode");
                tableSortOption = "itemCode";
                break;
            }
            case 2: {
                orderByList.add("description1");
                tableSortOption = "description1";
                break;
            }
            case 3: {
                orderByList.add("sequence");
                tableSortOption = "sequence";
                break;
            }
            case 4: {
                orderByList.add("merchandiseClassCode");
                tableSortOption = "merchandiseClassCode";
                orderByList.add("itemCode");
                break;
            }
            case 5: {
                orderByList.add("merchandiseClassCode");
                tableSortOption = "merchandiseClassCode";
                orderByList.add("sequence");
                break;
            }
            case 6: {
                orderByList.add("vendorCode");
                tableSortOption = "vendorCode";
                orderByList.add("itemCode");
                break;
            }
            case 7: {
                orderByList.add("manufacturer");
                tableSortOption = "manufacturer";
                orderByList.add("itemCode");
                break;
            }
            case 8: {
                orderByList.add("searchField");
                tableSortOption = "searchField";
                orderByList.add("itemCode");
                break;
            }
            case 9: {
                orderByList.add("buyer");
                orderByList.add("itemCode");
                tableSortOption = "buyer";
                break;
            }
        }
    }

    public String getSortOption() {
        // Returned as text for the page form.
        return String.valueOf(sortOption);
    }

    public LinkedList getOrderByList() {
        // Returns the field itself, so callers see each later rebuild.
        return orderByList;
    }

    @Override
    public void setDelegator(GenericDelegator delegator) {
        // After the delegator is set, the inherited report type, output type and fax flag are set
        // to this page's values.
        super.setDelegator(delegator);

        reportType = "itemMaster";
        outputType = "B";
        faxOk = "Y";
    }

    /**
     * @return the focusField
     */
    public String getFocusField() {
        return focusField;
    }

    /**
     * @param focusField the focusField to set
     */
    public void setFocusField(String focusField) {
        this.focusField = focusField;
    }

    /**
     * Grabs the warehouse item fields, and resulting values, and
     * returns them as a CSV, XLS, etc, compatible MapCollectionDataSource
     *  object
     * @param delegator the GenericDelegator to get values from.
     * @param itemCode the item code of the ItemValue to get values for.
     * @return a reportdatasource object, for use in Jasper reports and Output CSV/XLS/etc
     */
    public static MapCollectionDataSource getWarehouseItemsAsDataSource(GenericDelegator delegator, String itemCode) {
        // Static lookup of the WarehouseItem rows for one code, ordered by warehouseCode. A null
        // result or query failure gives an empty data source. Unlike the cost report, the rows are
        // not merged with item fields.
        Map m = new HashMap();
        m.put("itemCode", itemCode);
        List warehouseItemList = new LinkedList();
        List orderBy = new LinkedList();
        orderBy.add("warehouseCode");
        try {
            warehouseItemList = delegator.findByAnd("WarehouseItem", m, orderBy);
            if (warehouseItemList == null) {
                warehouseItemList = new LinkedList();
            }
        } catch (GenericEntityException ex) {
            warehouseItemList = new LinkedList();
        }
        return new MapCollectionDataSource(warehouseItemList);
    }
}
