/*
 * Maintenance page for merchandise classes that maps a sort option code to an order-by field,
 * builds the CSV export columns and sets up the master list report. The showAccountDescription
 * flag drives both the report file and the extra GL description columns, so it must be set before
 * setCurrentList and setReportFile to take effect.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Maint;
import com.fenvovex.util.JspFunctions;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MerchandiseMaint extends Maint {
    /**
     * Starts as merchandiseClassCode and afterwards holds the field of the last recognised sort
     * option passed to getOrderByList.
     */
    public String tableSortOption = "merchandiseClassCode";
    public static final int REPORT_MODE = 5;
    private Boolean showAccountDescription = false;
    
    public String getTableSortOption(){
        return tableSortOption;
    }
    
    /**
     * Only Y or y turns descriptions on; any other value turns them off.
     */
    public void showAccountDescription(String showDesc){
        if (showDesc.equalsIgnoreCase("Y")){
            showAccountDescription = true;
        } else {
            showAccountDescription = false;
        }
    }
    
    /**
     * Codes 1 to 7 map to one sort field each, so 4 gives [salesGlCode]. Other numbers return an
     * empty list and leave tableSortOption unchanged, and non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    public List getOrderByList(String optionCode){
        int option = Integer.parseInt(optionCode);
        LinkedList orderBy = new LinkedList();

        switch(option){
            case 1: orderBy.add("merchandiseClassCode");
                    tableSortOption="merchandiseClassCode";
                    break;
            case 2: orderBy.add("description");
                    tableSortOption="description";
                    break;
            case 3: orderBy.add("warehouseCode");
                    tableSortOption="warehouseCode";
                    break;
            case 4: orderBy.add("salesGlCode");
                    tableSortOption="salesGlCode";
                    break;
            case 5: orderBy.add("costGlCode");
                    tableSortOption="costGlCode";
                    break;
            case 6: orderBy.add("costChangeGlCode");
                    tableSortOption="costChangeGlCode";
                    break;
            case 7: orderBy.add("tradeDiscountGlCode");
                    tableSortOption="tradeDiscountGlCode";
        }

        return orderBy;
     }
    
    @Override
    public void setCurrentList(List list){
        // The CSV field list is rebuilt each time a list is set, reading the flag as it stands at
        // that moment.
        super.setCurrentList(list);
        setAllCsvFields();
    }
    
    public void setReportFile(){
        // The flag picks the GL description layout or the plain master list.
        if (showAccountDescription){
            setReportFileName("merchandiseMasterGlDescList.jasper");
        } else {
            setLandscape(true);
            setReportFileName("merchandiseMasterList.jasper");
        }
        setLandscape(false);
        reportType = "merchandiseClassMaster";
        outputType = "B";
        faxOk = "Y";
        textOk = "Y";
        addParameter("companyInfo", getCompanyInfo());
        // Pairs the company business date, not today's date, with the current clock time.
        addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format(getCompanyInfo().getBusinessDate())
                     + " " + getLocalizationUtils().getTimeFormat().format(new Date()));
    }
    
    public boolean getIsReportListMode(){
        return ( mode == 4 );
    }
    
    /**
     * Seven base columns are always added. With descriptions on, nine more follow, repeating each
     * GL code beside its description, for 16 in all.
     */
    public void setAllCsvFields(){
        List l = new LinkedList();
        l.add(setCsvField("merchandiseClassCode"));
        l.add(setCsvField("warehouseCode","warehouse",null,null));
        l.add(setCsvField("description"));
        l.add(setCsvField("salesGlCode", "merchandiseClass.salesGlCode",null,null));
        l.add(setCsvField("costGlCode", "merchandiseClass.costGlCode",null,null));
        l.add(setCsvField("costChangeGlCode", "merchandiseClass.costChangeGlCode",null,null));
        l.add(setCsvField("tradeDiscountGlCode", "merchandiseClass.tradeDiscountGlCode",null,null));
        if (showAccountDescription){
            l.add(setCsvField("grossProfit", "profitPercentDollars",null,JspFunctions.PERCENT));
            l.add(setCsvField("salesGlCode", "merchandiseClass.salesGlCode",null,null));
            l.add(setCsvField("salesGlCodeDescription", "description",null,null));
            l.add(setCsvField("costGlCode", "merchandiseClass.costGlCode",null,null));
            l.add(setCsvField("costGlCodeDescription", "description",null,null));
            l.add(setCsvField("costChangeGlCode", "merchandiseClass.costChangeGlCode",null,null));
            l.add(setCsvField("costChangeGlCodeDescription", "description",null,null));
            l.add(setCsvField("tradeDiscountGlCode", "merchandiseClass.tradeDiscountGlCode",null,null));
            l.add(setCsvField("tradeDiscountGlCodeDescription", "description",null,null));
        }
        setCsvFields(l);
    }
}
