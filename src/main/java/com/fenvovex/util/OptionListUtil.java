/*
 * Builds the option lists used to fill selection menus. getOptionList maps a list name, compared
 * without regard to case, to a builder and returns a List of Maps. Most builders give each entry a
 * "key", a display "optionString" and a "value" (a database row or a plain field), while lists
 * from makeList carry only "key". Database-backed lists read entities through the
 * GenericDelegator, some from its cache, or through DatabaseUtil dynamic views. Other names are
 * handed to static methods on the rules value classes. A few lists read attributes that other code
 * has put in the HttpSession, so those need the three-argument call with a live session.
 */
package com.fenvovex.util;

import com.fenvovex.page.fm.MultiPage;
import com.fenvovex.page.fm.MultiPageArg;
import com.fenvovex.rules.BankValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CartCatalogValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContractPriceValue;
import com.fenvovex.rules.Customer;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.Fob;
import com.fenvovex.rules.GeneralLedger;
import com.fenvovex.rules.GlFinancialReportHeaderValue;
import com.fenvovex.rules.GlHierarchyValue;
import com.fenvovex.rules.GlJournalValue;
import com.fenvovex.rules.GlTransactionValueBase;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.ItemVendorValue;
import com.fenvovex.rules.MerchandiseClass;
import com.fenvovex.rules.MultiPageValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.OrderOrInvoiceHeaderValue;
import com.fenvovex.rules.PaymentGatewayValue;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.rules.QuantityBreakValue;
import com.fenvovex.rules.RolodexValue;
import com.fenvovex.rules.SalesDistributionValue;
import com.fenvovex.rules.SalesHistoryValue;
import com.fenvovex.rules.Salesman;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.ShipVia;
import com.fenvovex.rules.Tax;
import com.fenvovex.rules.Terms;
import com.fenvovex.rules.ThemeValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.rules.WebCategoryValue;
import com.fenvovex.rules.WebsiteValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.model.DynamicViewEntity;

/**
 * Holds only static methods and no fields, so no state is shared between calls beyond what the
 * delegator cache and the session attributes hold.
 */
public class OptionListUtil {
	
	/** Get a list of option map objects. */
	public static List getOptionList(String listName, GenericDelegator delegator) throws GenericEntityException {
		// Passes a null session, so list names that read the session (operatorDocumentType,
		// itemVendorByItem, shipToByCustomer, printerTray) throw NullPointerException through this
		// overload; every other name gives the same result as the session overload.
		return getOptionList(listName, delegator, (HttpSession)null);
	}
	
	/** Get a list of option map objects. */
	public static List getOptionList(String listName, GenericDelegator delegator, HttpSession session) throws GenericEntityException {
		// The names are tested in one if/else chain from the top, so the first branch whose name
		// matches wins and any later branch with the same name is never reached; a null name is
		// rejected before any comparison is made.
		if(listName == null) {
			throw new IllegalStateException("Null list name in OptionList.getOptionList()");
		} else if(listName.equalsIgnoreCase("security")) {
			// Security, vendor and core-type menus come from the delegator cache, so rows changed
			// since caching may not show until the cache is cleared.
			return getSecurityOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("vendor")) {
			return getVendorOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("coreType")) {
			return getCoreTypeOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("theme")) {
			return getThemeOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("priceClass")) {
			return getPriceClassOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("division")) {
			return getDivisionOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("divisionIncludeAll")) {
			// The IncludeAll variants return the normal menu with a "*" entry inserted at the
			// front; the plain names give the list without it.
			return getDivisionOptionMenuIncludeAll(delegator);
		} else if(listName.equalsIgnoreCase("bank")) {
			// Only bank rows with accountType "B" that report active status reach this menu; see
			// getBankOptionMenu.
			return getBankOptionMenu(delegator);
		}else if(listName.equalsIgnoreCase("warehouse")) {
			return getWarehouseOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("warehouseIncludeAll")) {
			return getWarehouseOptionMenuIncludeAll(delegator);
		} else if(listName.equalsIgnoreCase("glJournal")) {
			return getJournalOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("operator")) {
			return getOperatorOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("salesman")) {
			return getSalesmanOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("customer")) {
			return getCustomerOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("fob")) {
			return getFobOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("shipVia")) {
			return getShipViaOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("tax")) {
			return getTaxAuthorityOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("mutipageArgs")) {
			return getMultipageArgs();
		} else if(listName.equalsIgnoreCase("terms")) {
			return getTermsOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("generalLedger")) {
			return getGlOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("glFinancialReportHeader")) {
			return getGlFinancialReportMenu(delegator);
		} else if(listName.equalsIgnoreCase("incomeStatementReportHeader")) {
			return getIncomeStatementMenu(delegator);
		} else if(listName.equalsIgnoreCase("balanceSheetReportHeader")) {
			return getBalanceSheetMenu(delegator);
		} else if(listName.equalsIgnoreCase("financialStatementSummaryFlags")) {
			return getFinancialReportSummaryFlagsMenu(delegator);
		}else if(listName.equalsIgnoreCase("mailServer")) {
			return getMailServerOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("glTransactionSortOrder")) {
			// The sort-order and flag lists from here down to the core flag menu are built without
			// the delegator, from static methods on the value classes.
			return getGlTransactionSortOrder();
		} else if(listName.equalsIgnoreCase("glSummarizeReportMenu")) {
			return getSummarizeOptionMenu();
		} else if(listName.equalsIgnoreCase("glTrialBalanceActivityOnlyOption")) {
			return getGLTrialBalanceActivityOnlyOption();
		} else if(listName.equalsIgnoreCase("itemPriceListSortOrder")) {
			return getItemPriceSortOrder();
		} else if(listName.equalsIgnoreCase("itemContractPriceListSortOrder")) {
			return getContractPriceSortOrder();
		} 	else if(listName.equalsIgnoreCase("itemQuantityBreakListSortOrder")) {
			return getQuantityBreakSortOrder();
	    } else if(listName.equalsIgnoreCase("glTransactionFileSearchMenuReport")) {
			return getTransactionReportOptionMenu();
	    } else if(listName.equalsIgnoreCase("customerStatus")) {
			return getStatusOptionMenu();
	    } else if(listName.equalsIgnoreCase("openItem")) {
			return getOpenItemOptionMenu();
	    } else if(listName.equalsIgnoreCase("taxable")) {
			return getDefaultTaxableOptionMenu();
	    } else if(listName.equalsIgnoreCase("printInvoice")) {
			return getAutoFaxOptionMenu();
	    } else if(listName.equalsIgnoreCase("substitutionFlag")) {
			return getsubstitutionFlagOptionMenu();
	    } else if(listName.equalsIgnoreCase("taxFlag")) {
			return getTaxFlagOptionMenu();
	    } else if(listName.equalsIgnoreCase("serialLotFlag")) {
			return getSerialLotFlagOptionMenu();
	    } else if(listName.equalsIgnoreCase("core")) {
			return getCoreItemFlagOptionMenu();
	    } else if(listName.equalsIgnoreCase("units")) {
			return getUnitsOptionMenu(delegator);
	    } else if(listName.equalsIgnoreCase("merchandiseClass")) {
			return getMerchandiseClassOptionMenu(delegator);
	    } else if(listName.equalsIgnoreCase("creditCompanyCode")) {
			    return getCreditCompanyOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("workstation")) {
		    return getWorkstationOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("eventType")) {
		    return getEventTypeOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("reportType")) {
		    return getReportTypeOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("printerCode")) {
		    return getPrinterCodeOptionMenu(delegator);
		} else if(listName.equalsIgnoreCase("merchandiseSortOption")) {
		    // From here on many names map to fixed code lists built by makeList; those entries
		    // carry only a key, unlike most database-backed entries, which also set value and
		    // optionString.
		    return makeList("1,2,3,4,5,6,7");
	    } else if(listName.equalsIgnoreCase("taxSortOption")) {
			return makeList("1,2,3,4");
		}  else if(listName.equalsIgnoreCase("afterItemField")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("arStatementSortOption")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("reportTypeDb")) {
			return getReportTypeMenu(delegator);
		} else if(listName.equalsIgnoreCase("sopCoreOption")) {
			return makeList("E,O");
		} else if(listName.equalsIgnoreCase("quantityForFreight")) {
			return makeList("S,D");
		} else if(listName.equalsIgnoreCase("itemLabelPrintType")) {
			return makeList("I,S,P");
		} else if(listName.equalsIgnoreCase("declaredValueOption")) {
			return makeList("O,Z");
		} else if(listName.equalsIgnoreCase("freightOption")) {
			return makeList("A,R,Z,D");
		} else if(listName.equalsIgnoreCase("signatureOption")) {
			return makeList("N,D,I,A,S");
		} else if(listName.equalsIgnoreCase("insuranceAmount")) {
			return makeList("D,Z");
		} else if(listName.equalsIgnoreCase("startTimeOption")) {
			return makeList("N,S");
		} else if(listName.equalsIgnoreCase("cashDisbursementSort")) {
			return makeList("1,2");
		} else if(listName.equalsIgnoreCase("cashSalesSortOption")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("activityFlag")) {
			return makeList("O,A");
		} else if(listName.equalsIgnoreCase("reportTypeSetOption")) {
			return makeList("R,U,A");
	    } else if(listName.equalsIgnoreCase("itemStatus")) {
			// Item status comes from ItemValue rather than a literal code list, so its contents
			// are defined there.
			return getItemStatusOptionMenu();	
		} else if(listName.equalsIgnoreCase("arGlInterface")) {
			return makeList("N,D,M");
		} else if(listName.equalsIgnoreCase("arPostSalesWorD")) {
			return makeList("W,D");
		} else if(listName.equalsIgnoreCase("actionAfterOrder")) {
			return makeList("I,S,B,N");
		} else if(listName.equalsIgnoreCase("arAgingMethod")) {
			return makeList("I,D");
		} else if(listName.equalsIgnoreCase("orderInquiryDefault")) {
			return makeList("H,D");
		} else if(listName.equalsIgnoreCase("outOfStockDecision")) {
			return makeList("S,O,W,M");
		} else if(listName.equalsIgnoreCase("billings")) {
			return makeList("S,O,P");
		} else if(listName.equalsIgnoreCase("backOrderProcedure")) {
			return makeList("M,A");
		} else if(listName.equalsIgnoreCase("creditLimitCheck")) {
			return makeList("N,L,A,B");
		} else if(listName.equalsIgnoreCase("creditHoldProcess")) {
			return makeList("Y,N");
		} else if(listName.equalsIgnoreCase("commissionMethod")) {
			return makeList("G,N,P");
		} else if(listName.equalsIgnoreCase("costMethodForCompare")) {
			return makeList("A,L,S");
		} else if(listName.equalsIgnoreCase("customerCodeMethodOption")) {
			// Customer code method uses a two-entry list with labels, unlike the bare makeList
			// lists around it.
			return getCustomerCodeMethodOptionMenu();
		} else if(listName.equalsIgnoreCase("binLocationSort")) {
			return makeList("S,I,B,N");
		} else if(listName.equalsIgnoreCase("serialLotUsedFlag")) {
			return makeList("N,M,B");
		} else if(listName.equalsIgnoreCase("cartOptions")) {
			return makeList("I,E,O");
		} else if(listName.equalsIgnoreCase("apPrintVendorSortOption")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("apPrintCustomerSortOption")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("lifoFifoFlag")) {
			return makeList("N,F,G");
		} else if(listName.equalsIgnoreCase("primaryCostingMethod")) {
			return makeList("A,L,S,F,G");
		} else if(listName.equalsIgnoreCase("valuationCostingMethod")) {
			return makeList("W,F");
		} else if(listName.equalsIgnoreCase("serialLotNumberSupport")) {
			return makeList("N,S,B");
		} else if(listName.equalsIgnoreCase("postageOrFreight")) {
			return makeList("P,F");
		} else if(listName.equalsIgnoreCase("customerOrVendor")) {
			return makeList("C,V");
		} else if(listName.equalsIgnoreCase("forb")) {
			return makeList("F,B");
		} else if(listName.equalsIgnoreCase("zipBase")) {
			return makeList("N,Y");
		} else if(listName.equalsIgnoreCase("activeFlag")) {
			return makeList("N,Y");
		} else if(listName.equalsIgnoreCase("taxableFreight")) {
			return makeList("N,Y");
		} else if(listName.equalsIgnoreCase("commissionable")) {
			return makeList("N,Y");
		} else if(listName.equalsIgnoreCase("poWhAddressFlag")) {
			return makeList("N,Y");
		} else if(listName.equalsIgnoreCase("costPlus")) {
			return makeList("N,L,A,S");
		} else if(listName.equalsIgnoreCase("costPlusMethod")) {
			return makeList("D,S");
		} else if(listName.equalsIgnoreCase("markup")) {
			return makeList("M,F");
		} else if(listName.equalsIgnoreCase("autoUpdateVendor")) {
			return makeList("N,O,A");
		} else if(listName.equalsIgnoreCase("glCategories")) {
			return makeList("1,2,3,4,5,6");
		} else if(listName.equalsIgnoreCase("landedCostMethod")) {
			return makeList("N,W,C");
		} else if(listName.equalsIgnoreCase("stockAdjustmentType")) {
			return makeList("H,A,O");
		} else if(listName.equalsIgnoreCase("mtdSalesSort")) {
			// These keys are field names (customerCode, customerName) rather than single-character
			// codes, so a caller can use the chosen key directly as a field name.
			return makeList("customerCode,customerName");
		} else if(listName.equalsIgnoreCase("faxSendMethod")) {
			return makeList("N,M,S,E");
		} else if(listName.equalsIgnoreCase("printMethod")) {
			return makeList("J,L");
		} else if(listName.equalsIgnoreCase("itemLabels")) {
			// Item labels are the multipage reports of type itemLabel, read through a MultiPage
			// instance.
			return getLabelMultipages(delegator);
		} else if(listName.equalsIgnoreCase("menu")) {
			// "menu" lists MenuAccessCode rows keyed by accessCode, while "fullMenu" lists Menu
			// rows keyed by menuCode; the two names read different entities.
			return getMenuOptionMenu(delegator);
		}else if(listName.equalsIgnoreCase("fullMenu")) {
			return getFullMenuOptionMenu(delegator);
		}else if(listName.equalsIgnoreCase("multiPageReportType")) {
			return getMultiPageReportTypeList(delegator);
		} else if(listName.equalsIgnoreCase("carrier")) {
			// Carrier and document type lists are read uncached and unordered from the delegator.
			return getCarrierList(delegator);
		} else if(listName.equalsIgnoreCase("documentType")) {
			return getDocumentTypeList(delegator);
		} else if(listName.equalsIgnoreCase("sopDocumentType")) {
			// The document-type lists below are fixed subsets of codes; the order in each string
			// is the order of the options shown.
			return makeList("O,B,$,C,D,K");
		} else if(listName.equalsIgnoreCase("invoiceDocumentType")) {
			return makeList("O,C,D");
		} else if(listName.equalsIgnoreCase("shipperDocumentType")) {
			return makeList("O,B,K,C,D");
		} else if(listName.equalsIgnoreCase("sopLineType")) {
			return makeList("S,N,D,d,O,I,B,M");
		} else if(listName.equalsIgnoreCase("sessionType")) {
			return makeList("0,1");
		} else if(listName.equalsIgnoreCase("sopCommentLineType")) {
			return makeList("O,I,B");
		} else if(listName.equalsIgnoreCase("sopItemLineType")) {
			return makeList("S,N,D,d");
		} else if(listName.equalsIgnoreCase("orderDocumentPrintOption")) {
			return makeList("S,I");
		} else if(listName.equalsIgnoreCase("endofperiodList")) {
			return makeList("M,Y");
		} else if(listName.equalsIgnoreCase("sopCommentType")) {
			return makeList("B,I,O");
		} else if(listName.equalsIgnoreCase("dailyBookingReprintOption")) {
			return makeList("P,R,H");
		} else if(listName.equalsIgnoreCase("dailyBookingReportOption")) {
			return makeList("S,F");
		} else if(listName.equalsIgnoreCase("inventoryValuationReportOption")) {
			return makeList("D,S");
		} else if(listName.equalsIgnoreCase("coreInquirySortOption")) {
			return makeList("1,2");
		} else if(listName.equalsIgnoreCase("coreOption")) {
			return makeList("Y,N");
		} else if(listName.equalsIgnoreCase("permanent")) {
			return makeList("P,N");
		} else if(listName.equalsIgnoreCase("calibrationStatus")) {
			return makeList("A,I,R");
		} else if(listName.equalsIgnoreCase("menuMaintenanceType")) {
			return makeList("M,P,Q,R,F,S,D");
		} else if(listName.equalsIgnoreCase("includeDescriptionOption")) {
			return makeList("0,1,2");
		} else if(listName.equalsIgnoreCase("calendarYearOption")) {
			return makeList("1,2,3,4,5,6,7");
		} else if(listName.equalsIgnoreCase("calendarDayOption")) {
			// Day keys are zero-padded to two digits, 01 to 31, while the month and hour lists use
			// unpadded numbers, so a key compares equal only in the exact form listed here.
			return makeList("01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31");
		} else if(listName.equalsIgnoreCase("calendarMonthOption")) {
			return makeList("1,2,3,4,5,6,7,8,9,10,11,12");
		} else if(listName.equalsIgnoreCase("calendarHourOption")) {
			return makeList("1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
		} else if(listName.equalsIgnoreCase("calendarMinsOption")) {
			// calendarMinsOption and calendarMinOption return the same four keys, so either name
			// can be used.
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("calendarMinOption")) {
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("calendarDurOption")) {
			return makeList("1,2,3,4,5,6,7,8,9,10,11,12,13");
		} else if(listName.equalsIgnoreCase("salesHistoryDetailSearchMode")) {
			return getSalesHistoryDetailSearchModeOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryDetailSort")) {
			return getSalesHistoryDetailSortOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryDetailReport")) {
			return getSalesHistoryDetailReportOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryDetailDisplay1")) {
			return getSalesHistoryDetailDisplay1OptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryDetailDisplay2")) {
			return getSalesHistoryDetailDisplay2OptionMenu();		
		}else if(listName.equalsIgnoreCase("salesHistoryDetailLineType")) {
			return getSalesHistoryDetailLineTypeOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryDetailQuantityShipped")) {
			return getSalesHistoryDetailQuantityShippedOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryHeaderSort")) {
			return getSalesHistoryHeaderSortOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryHeaderReport")) {
			return getSalesHistoryHeaderReportOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryOrderType")) {
			return getSalesHistoryOrderTypeOptionMenu();
		}else if(listName.equalsIgnoreCase("salesHistoryShipToCode")) {
			return getSalesHistoryShipToCodeOptionMenu();
		}else if(listName.equalsIgnoreCase("salesDistributionSort")) {
			return getSalesDistributionSortOptionMenu();
		}else if(listName.equalsIgnoreCase("salesDistributionLineType")) {
			return getSalesDistributionLineTypeOptionMenu();
		}else if(listName.equalsIgnoreCase("salesDistributionMerchandiseDigits")) {
			return getSalesDistributionMerchandiseDigitsOptionMenu();
		}else if(listName.equalsIgnoreCase("rolodexStatus")) {
			return getRolodexStatusOptionMenu();
		}else if(listName.equalsIgnoreCase("rolodexTaxable")) {
			return getRolodexTaxableOptionMenu();
		}else if(listName.equalsIgnoreCase("customerproductlistAction")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("customerproductlistSalesman")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("customerproductlistSort")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("hierLevel")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("customerproductlistReport")) {
			return makeList("D,S");
		} else if(listName.equalsIgnoreCase("abcSort")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("itemsalesanalysisReport")) {
			return makeList("D,S");
		}else if(listName.equalsIgnoreCase("sendMethod")) {
			return makeList("A,F,E,P,N");
		}else if(listName.equalsIgnoreCase("sendMethodForOneCustomer")) {
			return makeList("F,E,P,X,N");
		}else if(listName.equalsIgnoreCase("detailOrSummaryReportOption")) {
			return makeList("D,S");
		}else if(listName.equalsIgnoreCase("warehouseSortOption")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("vendorPerformanceSortOption")) {
			return makeList("1, 2, 3, 4");
		}else if(listName.equalsIgnoreCase("itemsalesanalysisSort")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("customerTaxableFlag")) {
			// The taxable-flag lists differ by their third code: customers use Z, sales order
			// detail uses F.
			return makeList("Y,N,Z");
		}else if(listName.equalsIgnoreCase("checkRegisterReportOption")) {
			return makeList("D,S");
		}else if(listName.equalsIgnoreCase("salesOrderDetailTaxableFlag")) {
			return makeList("Y,N,F");
		}else if(listName.equalsIgnoreCase("salesOrderStatus")) {
			return makeList("E,W,P,S,I,H,U");
		}else if(listName.equalsIgnoreCase("customerRankingRank")) {
			return makeList("1,2,3,4,5,6,7,8,9,10,11,12");
		}else if(listName.equalsIgnoreCase("customerRankingSort")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("customerRankingStatus")) {
			return makeList("A,H,I,B,U");
		}else if(listName.equalsIgnoreCase("itemRankingRank")) {
			return makeList("1,2,3,4,5,6,7");
		}else if(listName.equalsIgnoreCase("itemRankingSort")) {
			return makeList("1,2,3,4,5");
		}else if(listName.equalsIgnoreCase("itemRankingPeriod")) {
			return makeList("1,2,3,4,5");
		}else if(listName.equalsIgnoreCase("itemRankingReport")) {
			return makeList("S,D,I");
		} else if(listName.equalsIgnoreCase("itemRankingStatus")) {
			return makeList("A,I,D,L");
		}else if(listName.equalsIgnoreCase("arTransactionType")) {
			return makeList("P,A,C,D,L,M");
		}else if(listName.equalsIgnoreCase("arTransactionSortOption")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("arTransactionHistorySortOption")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("paidInvoiceSortOption")) {
			return makeList("1,2,3,4,5,6,0");
		}else if(listName.equalsIgnoreCase("inventoryStatusDetailReport")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("stockStatusReport")) {
			return makeList("1,2,3,4,5,6,7,8");
		}else if(listName.equalsIgnoreCase("inventoryValuationSort")) {
			return makeList("1,2,3,4,5,6,7,8");
	    } else if(listName.equalsIgnoreCase("agingAccountType")) {
			return makeList("I,C,D,F,O,B");
		}else if(listName.equalsIgnoreCase("ageBy")) {
			return makeList("D,I");
		}else if(listName.equalsIgnoreCase("apAgingColumns")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("dueDateOrInvoiceDateCutoff")) {
			return makeList("D,I");
		}else if(listName.equalsIgnoreCase("apAgingSortOption")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("summarizeByVendorDivision")) {
			return makeList("vendorCode, divisionCode");
		}else if(listName.equalsIgnoreCase("summarizeByVendorNameDivision")) {
			return makeList("vendorCode, name, divisionCode");
		}else if(listName.equalsIgnoreCase("loggedinSummaryList")) {
			return makeList("loginName");
		} else if(listName.equalsIgnoreCase("arAgingSortOption")) {
			return makeList("1,2,3,4,5");
		}else if(listName.equalsIgnoreCase("arAgingDateTypeOption")) {
			return makeList("1,2");
		} else if(listName.equalsIgnoreCase("arAgingDueExceptionOption")) {
			return makeList("Y,N,B");
		} else if(listName.equalsIgnoreCase("openInvoiceInquiryType")) {
			return makeList("I,C,D,F,B,O,T"); 
		} else if(listName.equalsIgnoreCase("agingSummaryOption")) {
			return makeList("1,2,3"); 
		} else if(listName.equalsIgnoreCase("overDueCustomerSortOption")) {
			return makeList("1,2,3,4,5,6");
		} else if(listName.equalsIgnoreCase("overDueCustomerSummarySortOption")) {
			return makeList("1,2,3,4,5,6,7");
		}else if(listName.equalsIgnoreCase("itemSupplierInquiryItemSort")) {
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("itemSupplierInquiryVendorSort")) {
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("sa.servicelevel.subtotalOption")) {
			// The dots in this name are plain characters; equalsIgnoreCase compares them
			// literally.
			return makeList("I,C,G");
		}else if(listName.equalsIgnoreCase("monthlyItemSort")) {
			return makeList("1,2,3");
		} else if(listName.equalsIgnoreCase("monthlyCustomerSort")) {
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("customerPerformanceSalesSort")) {
			return makeList("1,2,3,4");
		} else if(listName.equalsIgnoreCase("customerPerformanceCustomerSort")) {
			return makeList("1,2,3,4,5,6,7,8,9,10,11,12");
		} else if(listName.equalsIgnoreCase("customerPerformanceMerchandiseSort")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("monthlyItemValuation")) {
			return makeList("N,A,L,S");
		}else if(listName.equalsIgnoreCase("openOrderSummaryReport")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("cashTransactionPurgePaymentMethod")) {
			// Payment method keys are two letters, CA and CK, not single characters.
			return makeList("CA,CK");
		}else if(listName.equalsIgnoreCase("salesOrderChangeHeaderCancelFlag")) {
			return makeList("H,D");
		}else if(listName.equalsIgnoreCase("operatorStatus")) {
			return makeList("A,I,R");
		}else if(listName.equalsIgnoreCase("transactionTypeOption")) {
			return makeList("R,H,T,I,A");
		}else if(listName.equalsIgnoreCase("stockTransactionPost")) {
			return makeList("D,G");
		}else if(listName.equalsIgnoreCase("cashReceiptsAdjustmentsAction")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("cashReceiptsAdjustmentsPayment")) {
			return makeList("P,A");
		}else if(listName.equalsIgnoreCase("recipientType")) {
			return makeList("C,V");
		}else if(listName.equalsIgnoreCase("faxStatus")) {
			return makeList("H,P");
		}else if(listName.equalsIgnoreCase("emailStatus")) {
			return makeList("H,P");
		}else if(listName.equalsIgnoreCase("paymentType")) {
			return makeList("$,K,C");
		}else if(listName.equalsIgnoreCase("cashReceiptsAdjustmentsPaymentType")) {
			return makeList("K,$,C");
		}else if(listName.equalsIgnoreCase("printerType")) {
			return makeList("DM,GP,TXF");
		}else if(listName.equalsIgnoreCase("discountOrMarkup")) {
			return makeList("D,M");
		}else if(listName.equalsIgnoreCase("typeOfMarkup")) {
			return makeList("M,F");
		}else if(listName.equalsIgnoreCase("customerListSortOption")) {
			return makeList("1,2,3,4,5,6,7,8,9,10");
		}else if(listName.equalsIgnoreCase("customerListReportOption")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("customerListLineSpacing")) {
			return makeList("S,D,T");
		}else if(listName.equalsIgnoreCase("itemListReportOption")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("itemListSortOption")) {
			return makeList("1,2,3,4,5,6,7,8,9");
		}else if(listName.equalsIgnoreCase("typeOfCost")) {
			return makeList("A,L,S");
		}else if(listName.equalsIgnoreCase("frequencyOption")) {
			// Keys are whole words; the caller receives them exactly as written, in this order.
			return makeList("YEARLY,MONTHLY,WEEKLY,DAILY,HOURLY,MINUTELY,SECONDLY");
		}else if(listName.equalsIgnoreCase("poRequestType")) {
			return makeList("L,W");
		}else if(listName.equalsIgnoreCase("purchaseOption")) {
			return makeList("W,M,S");
		}else if(listName.equalsIgnoreCase("webWarehouseType")) {
			return makeList("C,O");
		}else if(listName.equalsIgnoreCase("webDivisionType")) {
			return makeList("O,W");
		}else if(listName.equalsIgnoreCase("webPricingMethod")) {
			return makeList("C,L,B");
		}else if(listName.equalsIgnoreCase("webItemDisplayType")) {
			return makeList("W,A");
		}else if(listName.equalsIgnoreCase("webAddressLine")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("webItemStatus")) {
			return makeList("N,D,I,B");
		}else if(listName.equalsIgnoreCase("webDefaultEntryMode")) {
			return makeList("N,Q");
		}else if(listName.equalsIgnoreCase("webItemSubmitType")) {
			return makeList("L,P");
		}else if(listName.equalsIgnoreCase("webItemStatus")) {
			return makeList("D,I,B,N");
		}else if(listName.equalsIgnoreCase("termsMessageFlag")) {
			return makeList("Y,N,D");
		}else if(listName.equalsIgnoreCase("faxEmailDocuments")) {
			return makeList("N,P,S");
		}else if(listName.equalsIgnoreCase("salemanOptionsOne")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("reportOptionOne")) {
			return makeList("D,S,T,G");
		}else if(listName.equalsIgnoreCase("statementAging")) {
			return makeList("Y,T");
		}else if(listName.equalsIgnoreCase("taxBoxClassification")) {
			return makeList("N,R,H,Y");
		}else if(listName.equalsIgnoreCase("daysRangeArAging")) {
			// The aging bucket list depends on the company's AR aging method, which is read on
			// each call; see getDaysRangeArAgingOptionMenu.
			return getDaysRangeArAgingOptionMenu(delegator);
		}else if(listName.equalsIgnoreCase("webCategoryList")) {
			// Web category lists come straight from findAll; the parent variant adds a sentinel
			// entry at the top.
			return getWebCategories(delegator);
	    } else if(listName.equalsIgnoreCase("webParentCategoryList")) {
			return getParentWebCategory(delegator);
		}else if(listName.equalsIgnoreCase("glParentCodeList")) {
			// GL parent codes are built from Division rows, not from a GL entity; hierarchy codes
			// come from GlHierarchy.
			return getGlParentCodeList(delegator);
		}else if(listName.equalsIgnoreCase("glHierCodeList")) {
			return getGlHierCodeList(delegator);
		}else if(listName.equalsIgnoreCase("companyInfoUom")) {
			// The unit-of-measure list returns Integer keys 21 to 29, unlike the string keys of
			// the lists around it.
			return getCompanyInfoUomList();
		}else if(listName.equalsIgnoreCase("inventoryValuationSortOption")) {
			return makeList("1,2,3,4,5,6,7,8,9");
		}else if(listName.equalsIgnoreCase("inventoryValuationReportOption")) {
			return makeList("D,S");
		}else if(listName.equalsIgnoreCase("inventoryPurchaseCalendarSort")) {
			return makeList("I,M");
		}else if(listName.equalsIgnoreCase("itemAnalysisSortOption")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("appartialpaymentSortOption")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("purchaseOrderStatus")) {
			return makeList("E,W,N,P,C");
		}else if(listName.equalsIgnoreCase("dailyBookingOrderType")) {
			return makeList("O,B,K,C,D,Q,$");
		}else if(listName.equalsIgnoreCase("dailyBookingStatus")) {
			return makeList("W,P,S,I,U,H");
		}else if(listName.equalsIgnoreCase("salesPurchaseOrderStatus")) {
			return makeList("E,W,P,S,I,U,H");
		}else if(listName.equalsIgnoreCase("salesPurchaseOrderSortOption")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("itemAnalysisReportOption")) {
			return makeList("A,B,C,D,E,F");	
		}else if(listName.equalsIgnoreCase("operatorDocumentType")) {
			// Reads the operator from the sessionInfo session attribute, so it works only through
			// the session overload with a logged-in session.
			return operatorDocumentType(session);
		}else if(listName.equalsIgnoreCase("poShipToCode")) {
			return makeList("W,M,S");
		}else if(listName.equalsIgnoreCase("poStatus")) {
			return makeList("E,W,N,P,C");
		}else if(listName.equalsIgnoreCase("historyFileSearchExpenseSort")) {
			return makeList("1,2,3,4,5,6,7,8");
		}else if(listName.equalsIgnoreCase("shipmentAction")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("historyFileSearchCheckSort")) {
			return makeList("1,2,3,4,5");
		}else if(listName.equalsIgnoreCase("historyFileSearchVoidSort")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("historyFileInvDescOption")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("vendorHistoryGroupBy")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("vendorSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("webSortOption")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("reportOptionList")) {
			return makeList("S,D");
		}else if(listName.equalsIgnoreCase("paymentReleaseSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("changePasswordOption")) {
			return makeList("N,Y,L");
		}else if(listName.equalsIgnoreCase("multiPagePrintPricing")) {
			return makeList("Y,N,S");
		}else if(listName.equalsIgnoreCase("stockOnOrderSortOption")) {
			return makeList("1,2,3,4,5");
		}else if(listName.equalsIgnoreCase("checkRegisterChoose")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("checkPrintSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("checkReconciliationSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("checkReconciliationReportSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("checkReconciliationReportOption")) {
			return makeList("R,U,V");
		}else if(listName.equalsIgnoreCase("purchaseOrderStatusSortOption")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("itemMovementSortOption1")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("itemMovementSortOption2")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("itemMovementTotalsOption1")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("itemMovementTotalsOption2")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("itemMovementReportOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("billAndHoldOption")) {
			return makeList("N,B,H");
		}else if(listName.equalsIgnoreCase("poRequestSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("cashRequirementsSort")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("CommissionSort")) {
			return makeList("1,2,3,4");
		}else if(listName.equalsIgnoreCase("customerAccessLevel")) {
			return makeList("1,2,3");
		}else if(listName.equalsIgnoreCase("stateTaxCode")) {
			// stateTaxCode gives bare state codes as labels, while twoCharState shows the code
			// joined to the state name.
			return getStates();
		}else if(listName.equalsIgnoreCase("checkPrintOrder")) {
			return makeList("A,D");
		}else if(listName.equalsIgnoreCase("itemPriceAnalysisReportOption")) {
			return makeList("allItems,noCost,noPrice");
		}else if(listName.equalsIgnoreCase("itemPriceAnalysisSortOption")) {
			return makeList("1,2,3,4");
	    } else if(listName.equalsIgnoreCase("itemVendorByItem")) {
		         // The branch name is itemVendorByItem, but the attribute read inside is
		         // vendorItemByItem.itemCode; that attribute must be set in the session before
		         // this list is asked for.
		         return itemVendorByItem(delegator, session);
	    }else if(listName.equalsIgnoreCase("shipToByCustomer")){
	    	// Expects the session attribute shipToByCustomer.customerCode to hold the customer
	    	// whose ship-to rows are wanted.
	    	return shipToByCustomer(delegator, session);
	    }else if(listName.equalsIgnoreCase("shipToAddressType")){
	    	// The address-type list is defined on ShipToValue and needs neither delegator nor
	    	// session.
	    	return ShipToValue.getAddressTypeOptionMenu();
	    } else if(listName.equalsIgnoreCase("twoCharState")) {
	    	return getTwoCharState();
	    } else if(listName.equalsIgnoreCase("printerTray")){
	    	// Trays come from the PrinterValue held in the session under printerValue; a
	    	// non-graphics or missing printer gives an empty list.
	    	return printerTray(session);
	    }else if(listName.equalsIgnoreCase("orderInquirySortOption")) {
	    	// The order inquiry sort options are defined on OrderOrInvoiceHeaderValue.
	    	return OrderOrInvoiceHeaderValue.getSortOrderOptionMenu();
	    }else if(listName.equalsIgnoreCase("orderStatusReportSortOption")) {
			return makeList("1,2,3,4,5,6");
		}else if(listName.equalsIgnoreCase("manufacturerOption")) {
			// Manufacturers are ordered by name; cart catalogs are not ordered and show their
			// website name.
			return getManufacturerList(delegator);
	    }else if(listName.equalsIgnoreCase("cartCatalogList")) {
			return getCartCatalogList(delegator);
	    } else if(listName.equalsIgnoreCase("apVoucherSortOption")) {
			return makeList("1,2");
		}else if(listName.equalsIgnoreCase("paymentGateway")) {
			return getPaymentGatewayOptionMenu(delegator);
	    } else if(listName.equalsIgnoreCase("country")) {
			// Countries are keyed by numeric id but ordered by country code.
			return getCountryMenu(delegator);
	    }else if(listName.equalsIgnoreCase("salesmanCustomerSortOption")) {
			return makeList("1,2");                         
	    } else {
	    	throw new IllegalStateException("OptionList.getOptionList: bad listname: " + listName);
	    }
	}
	
	/**
	 * Lists the ShipTo rows whose customerCode equals the session attribute
	 * shipToByCustomer.customerCode, in the order findByAnd returns them. Each entry keeps the raw
	 * shipToCode as key and value, while the label joins the trimmed code, " - " and the trimmed
	 * first address line. For example, code "A1  " with address1 " X " gives key "A1  " and label
	 * "A1 - X". A null session throws NullPointerException.
	 */
	public static List shipToByCustomer(GenericDelegator delegator,HttpSession session) throws GenericEntityException{
		Map conditions = new HashMap();
		conditions.put("customerCode", session.getAttribute("shipToByCustomer.customerCode"));
		List shipToList = delegator.findByAnd("ShipTo", conditions);
		List returnList = new ArrayList();
		for(int i = 0;i<shipToList.size();i++){
			Map m = new HashMap();
			ShipToValue shipTo = (ShipToValue)shipToList.get(i);
			String shipToCode = shipTo.getString("shipToCode");
			// A null or blank code becomes an empty string, so the label never starts with "null".
			if(shipToCode != null && shipToCode.trim().length() > 0){
				shipToCode = shipToCode.trim();
			}else{
				shipToCode = "";
			}
			String address1 = shipTo.getString("address1");
			// A blank or null address leaves a single space, so code "A1" with no address is
			// labelled "A1 ".
			if(address1 != null && address1.trim().length() > 0){
				address1 = " - "+address1.trim();
			}else{
				address1 = " ";
			}
			// Key and value use the untrimmed code, so they keep any padding stored in the column,
			// unlike the trimmed label.
			m.put("key",shipTo.getString("shipToCode"));
			m.put("value",shipTo.getString("shipToCode"));
			m.put("optionString", shipToCode+address1);
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Only a PrinterValue found under the session attribute printerValue that reports
	 * isGraphicsPrinter supplies trays. A missing printer or a non-graphics printer gives an empty
	 * list rather than null, so callers can iterate without a null check. A null session throws
	 * NullPointerException.
	 */
	public static List printerTray(HttpSession session) throws GenericEntityException{
		PrinterValue printer = (PrinterValue)session.getAttribute("printerValue");
		if(printer != null && printer.isGraphicsPrinter()){
			return printer.getTrayOptionList();
		}else{
			return new LinkedList();
		}
	}
	
	/**
	 * Finds the ItemVendor rows for the item code held in the session attribute
	 * vendorItemByItem.itemCode and turns each into an entry keyed by vendorCode. The label adds "
	 * - " and the vendor's name when ivv.get("Vendor") returns a non-null VendorValue; otherwise
	 * the label is the bare code, as in "V01 - NAME" versus "V01".
	 */
	public static List itemVendorByItem(GenericDelegator delegator,HttpSession session) throws GenericEntityException{
		Map m1 = new HashMap();
		m1.put("itemCode",session.getAttribute("vendorItemByItem.itemCode"));
		List vi = delegator.findByAnd("ItemVendor", m1);
	  	List l = new ArrayList();
	  	for(int i  = 0 ; i < vi.size();i++){
	  		Map m = new HashMap();
	  		ItemVendorValue ivv = (ItemVendorValue)vi.get(i);
	  		VendorValue vendor = (VendorValue)ivv.get("Vendor");
	  		String vendorName = "";
	  		if(vendor != null){
	  			vendorName = " - "+vendor.getString("name");
	  		}
	  		m.put("key", ivv.getString("vendorCode"));
	  		m.put("value", ivv.getString("vendorCode"));
	  		m.put("optionString", ivv.getString("vendorCode")+vendorName);
	  		l.add(m);
	  	}
		return l;
	}
	/**
	 * Turns the operator's documentTypes string into one entry per character, skipping every "Q",
	 * so "OBQC" gives O, B and C, and an empty string gives an empty list. Repeated characters
	 * give repeated entries. It needs a session holding sessionInfo with an operator, and entries
	 * carry key and value but no optionString.
	 */
	public static List operatorDocumentType(HttpSession session){
		SessionInfo sessionInfo = (SessionInfo)session.getAttribute("sessionInfo");
		OperatorValue operator = sessionInfo.getOperator();
		String docTypes =  operator.getStringBlankIfNull("documentTypes");
		List l = new ArrayList();
		for(int i = 0 ; i < docTypes.length();i++){
			Map m = new HashMap();
			// Each character is taken as a one-character substring, so the keys are Strings, not
			// chars.
			if(!docTypes.substring(i,i+1).equals("Q")){
				m.put("key", docTypes.substring(i,i+1));
				m.put("value", docTypes.substring(i,i+1));
				l.add(m);
			}
		}
		return l;
	}
	//make List from a comma separated String.
	public static List makeList(String values){
		// StringTokenizer splits on commas only and skips empty tokens, so "A,,B" yields A and B.
		// Spaces stay inside the tokens: "1, 2" yields "1" and " 2". An empty string gives an
		// empty list, and the token order is kept.
		StringTokenizer tokens = new StringTokenizer(values, ",");
		List l = new ArrayList();
		while(tokens.hasMoreTokens()){
			String key = (String)tokens.nextToken();
			// Each map holds only the key; no value or optionString is set, unlike most other
			// builders in this class.
			Map m = new HashMap();
			m.put("key",key );
			l.add(m);
		}
		return l;
	}
	
	/**
	 * Builds a dynamic view over ItemPrice grouped by priceClassCode with a count alias, so the
	 * query returns one row per distinct price class rather than one row per price. No orderBy is
	 * passed to getList, so the entries come in whatever order DatabaseUtil returns.
	 */
	public static List getPriceClassOptionMenu(GenericDelegator delegator) throws GenericEntityException{
		DynamicViewEntity dve = new DynamicViewEntity ();
		dve.setEntityName("ItemPriceDve");
		dve.addMemberEntity("IP", "ItemPrice");
		// The true in the group-by position makes priceClassCode the grouping column; the next
		// alias applies the "count" function to the same column.
		dve.addAlias("IP", "priceClassCode", "priceClassCode", "priceClassCode", false, true, null);
		dve.addAlias("IP", "count", "priceClassCode", "count", false, false, "count");
		DatabaseUtil dbutil = DatabaseUtil.getDatabaseUtil(delegator);
		List l = dbutil.getList(dve,(List)null);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			// The value is the grouped row; key and label are both the trimmed class code, and
			// optionString reuses the key just put in the map.
			BaseValue bv = (BaseValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",bv);
			map.put("key",JspFunctions.trim(bv.getString("priceClassCode")));
			map.put("optionString",map.get("key"));
			returnList.add(map);
		}
		return returnList;
	}
	/**
	 * Reads every CreditCompany row through the delegator cache in creditCompanyCode order and
	 * labels each "code - name" with the code trimmed. Any exception, including
	 * GenericEntityException, is printed and rethrown as IllegalStateException, so callers never
	 * receive the declared checked exception from this method.
	 */
	public static List getCreditCompanyOptionMenu(GenericDelegator delegator) throws GenericEntityException{
	        try {
	        	List orderBy = new ArrayList(1);
	        	orderBy.add("creditCompanyCode");
	        	List l = delegator.findAllCache("CreditCompany",orderBy);
	        	List returnList = new ArrayList(l.size());
	        	for(int i = 0;i<l.size();i++) {
	            	GenericValue menu = (GenericValue)l.get(i);
	            	HashMap map = new HashMap(3);
	            	map.put("value",menu);
	            	map.put("key",JspFunctions.trim(menu.getString("creditCompanyCode")));
	            	map.put("optionString",JspFunctions.trim(menu.getString("creditCompanyCode")) +" - " + menu.get("name"));
	            	returnList.add(map);
	        	}
	        	return returnList;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	throw new IllegalStateException(e);
	        }         
	}
	/**
	 * Lists every cached Menu row in menuCode order. The key is trimmed, but optionString is the
	 * raw menuCode, so any padding shows in the label. Failures are wrapped in
	 * IllegalStateException, as in getCreditCompanyOptionMenu.
	 */
	public static List getFullMenuOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        try {
        	List orderBy = new ArrayList(1);
        	orderBy.add("menuCode");
        	List l = delegator.findAllCache("Menu",orderBy);
        	List returnList = new ArrayList(l.size());
        	for(int i = 0;i<l.size();i++) {
            	GenericValue menu = (GenericValue)l.get(i);
            	HashMap map = new HashMap(3);
            	map.put("value",menu);
            	map.put("key",JspFunctions.trim(menu.getString("menuCode")));
            	map.put("optionString",menu.get("menuCode"));
            	returnList.add(map);
        	}
        	return returnList;
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new IllegalStateException(e);
        }   
	}
	
	/**
	 * Same shape as getFullMenuOptionMenu, but over MenuAccessCode, ordered and keyed by
	 * accessCode.
	 */
	public static List getMenuOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        try {
        	List orderBy = new ArrayList(1);
        	orderBy.add("accessCode");
        	List l = delegator.findAllCache("MenuAccessCode",orderBy);
        	List returnList = new ArrayList(l.size());
        	for(int i = 0;i<l.size();i++) {
            	GenericValue menu = (GenericValue)l.get(i);
            	HashMap map = new HashMap(3);
            	map.put("value",menu);
            	map.put("key",JspFunctions.trim(menu.getString("accessCode")));
            	map.put("optionString",menu.get("accessCode"));
            	returnList.add(map);
        	}
        	return returnList;
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new IllegalStateException(e);
        }   
	}
	
	/**
	 * Cached Security rows in securityCode order; the key is trimmed and the label is the raw
	 * code. Unlike the menu builders, a GenericEntityException propagates unwrapped.
	 */
	public static List getSecurityOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("securityCode");
		List l = delegator.findAllCache("Security",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GenericValue security = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",security);
			map.put("key",JspFunctions.trim((String)security.get("securityCode")));
			map.put("optionString",security.get("securityCode"));
			returnList.add(map);
		}
		return returnList;
	}
	
	/**
	 * Lists only divisions whose getIsActive is true, in divisionCode order from the cache. The
	 * key is the untrimmed code, and the label "code - name" goes through JspFunctions.maxLength
	 * with a limit of 25. The value holds the DivisionValue itself.
	 */
	public static List getDivisionOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("divisionCode");
		List l = delegator.findAllCache("Division",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			DivisionValue division = (DivisionValue)l.get(i);
			if(division.getIsActive()) {
				HashMap map = new HashMap(3);
				map.put("value",division);
				map.put("key",division.get("divisionCode"));
				map.put("optionString",JspFunctions.maxLength(division.get("divisionCode") + " - " + division.get("name"),25));
				returnList.add(map);				
			}
		}
		return returnList;
	}

	/**
	 * Copies the active-division menu into a LinkedList and inserts a "*" entry at index 0, with a
	 * null value and the label "* - ALL", so it is always the first option. The rest keep the
	 * division order. Callers reading "value" must allow for the null on this entry.
	 */
	public static List getDivisionOptionMenuIncludeAll(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new LinkedList(getDivisionOptionMenu(delegator));
		Map map = new HashMap(3);
		map.put("value",null);
		map.put("key","*");
		map.put("optionString","* - ALL");
		returnList.add(0, map);
		return returnList;
	}
	
	/**
	 * Fetches only Bank rows with accountType "B", cached and in bankCode order, then drops the
	 * rows whose getIsActiveStatus is false. Labels follow the division pattern, "code - name"
	 * passed through maxLength with a limit of 25.
	 */
	public static List getBankOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("bankCode");
		Map andMap = new HashMap();
		andMap.put("accountType","B");
		List l = delegator.findByAndCache("Bank", andMap, orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			BankValue bank = (BankValue)l.get(i);
			if(bank.getIsActiveStatus()) {
				HashMap map = new HashMap(3);
				map.put("value",bank);
				map.put("key",bank.get("bankCode"));
				map.put("optionString",JspFunctions.maxLength(bank.get("bankCode")+ " - " + bank.get("name"),25));
				returnList.add(map);				
			}
		}
		return returnList;
	}
	
	/**
	 * Lists every cached Vendor row, with no status filter, in vendorCode order; the key is the
	 * untrimmed code.
	 */
	public static List getVendorOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("vendorCode");
		List l = delegator.findAllCache("Vendor",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GenericValue vendor = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",vendor);
			map.put("key",vendor.get("vendorCode"));
			map.put("optionString",JspFunctions.maxLength(vendor.get("vendorCode") + " - " + vendor.get("name"),25));
			returnList.add(map); }
		return returnList;
	}
	
	/**
	 * Ordered and keyed by coreTypeId but labelled with coreTypeCode, so the key submitted is the
	 * id, not the code the user sees.
	 */
	public static List getCoreTypeOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("coreTypeId");
		List l = delegator.findAllCache("CoreType",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GenericValue core = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",core);
			map.put("key",core.get("coreTypeId"));
			map.put("optionString",JspFunctions.maxLength(core.getString("coreTypeCode"), 25));
			returnList.add(map); }
		return returnList;
	}
	
	/**
	 * Lists all operators, with no status filter, in loginName order. The key is the trimmed login
	 * name and the label "login - fullName" passes through maxLength with a limit of 25.
	 */
	public static List getOperatorOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("loginName");
		List l = delegator.findAllCache("Operator",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GenericValue operator = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",operator);
			map.put("key",JspFunctions.trim((String)operator.get("loginName")));
			map.put("optionString",JspFunctions.maxLength(operator.get("loginName") + " - " + operator.get("fullName"),25));
			returnList.add(map);
		}
		return returnList;
	}
	
	/**
	 * Like the division menu, only warehouses whose getIsActive is true appear, in warehouseCode
	 * order, but here the key is trimmed.
	 */
	public static List getWarehouseOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("warehouseCode");
		List l = delegator.findAllCache("Warehouse",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			WarehouseValue warehouse = (WarehouseValue)l.get(i);
			if(warehouse.getIsActive()) {
				HashMap map = new HashMap(3);
				map.put("value",warehouse);
				map.put("key",JspFunctions.trim((String)warehouse.get("warehouseCode")));
				map.put("optionString",JspFunctions.maxLength((warehouse.get("warehouseCode") + " - " + warehouse.get("name")),25));
				returnList.add(map);
			}
		}
		return returnList;
	}

	/**
	 * Adds the same leading "*" entry with a null value as getDivisionOptionMenuIncludeAll, here
	 * to the active-warehouse list.
	 */
	public static List getWarehouseOptionMenuIncludeAll(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new LinkedList(getWarehouseOptionMenu(delegator));
		Map map = new HashMap(3);
		map.put("value",null);
		map.put("key","*");
		map.put("optionString","* - ALL");
		returnList.add(0, map);
		return returnList;
	}

	
	/**
	 * The label comes from GlJournalValue.getDisplayString, limited through maxLength to 25; the
	 * key is the trimmed journalCode, and the rows are in journalCode order.
	 */
	public static List getJournalOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("journalCode");
		List l = delegator.findAllCache("GlJournal",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GlJournalValue glJournal = (GlJournalValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value",glJournal);
			map.put("key",JspFunctions.trim((String)glJournal.get("journalCode")));
			map.put("optionString",JspFunctions.maxLength(glJournal.getDisplayString(),25));
			returnList.add(map);
		}
		return returnList;
	}

	/**
	 * Asks DatabaseUtil for a starter view over PrinterAssignment grouped by printerAssignmentCode
	 * and selects only that field, so each assignment code appears once. The same groupBy list is
	 * also passed as orderBy, so the entries come in code order. Key and label are both the
	 * trimmed code.
	 */
	public static List getWorkstationOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		
		Map getListMap = new HashMap();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        
        List groupBy = new ArrayList();
        groupBy.add("printerAssignmentCode");
        
        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("printerAssignmentCode");
        
        DynamicViewEntity dve = dbUtil.getStarterDve("dve", "PrinterAssignment", "PV", groupBy);
        
        getListMap.put("dve", dve);
        getListMap.put("fieldsToSelect", fieldsToSelect);
        getListMap.put("orderBy", groupBy);
        
		List list = dbUtil.getList(getListMap);
		List returnList = new LinkedList();
		
		for (int i=0; i<list.size(); i++) {
			GenericValue workstation = (GenericValue)list.get(i);
			Map map = new HashMap(3);
			map.put("value", workstation);
			map.put("key", JspFunctions.trim((String)workstation.get("printerAssignmentCode")));
			map.put("optionString",JspFunctions.trim((String)workstation.get("printerAssignmentCode")));
			returnList.add(map);
		}
		
		return returnList;
	}
	
	/**
	 * Lists printer codes with bare labels: the same rows as getReportTypeOptionMenu, but the "?"
	 * entry and each printer show no description.
	 */
	public static List getPrinterCodeOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return getReportTypeOptionMenu(delegator, false);
	}
	
	/**
	 * Lists Printer rows with their descriptions; it is the description-on form of the same list
	 * as getPrinterCodeOptionMenu.
	 */
	public static List getReportTypeOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return getReportTypeOptionMenu(delegator, true);
	}

	/**
	 * Selects printerCode and description from Printer in printerCode order and puts a "?"
	 * placeholder with a null value first. With useDescription true, the placeholder reads "? - "
	 * plus the localized selectPrinter message, and code "LP1 " with description "Laser" reads
	 * "LP1 - Laser". With false, they read "?" and "LP1".
	 */
	public static List getReportTypeOptionMenu(GenericDelegator delegator, boolean useDescription) throws GenericEntityException {
		
		Map getListMap = new HashMap();
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        LocalizationUtils localUtils = LocalizationUtils.getLocalizationUtils(delegator);
        
        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("printerCode");
        fieldsToSelect.add("description");
        
        List orderBy = new LinkedList();
        orderBy.add("printerCode");
        
        DynamicViewEntity dve = dbUtil.getStarterDve("dve", "Printer", "PV");
        
        getListMap.put("dve", dve);
        getListMap.put("fieldsToSelect", fieldsToSelect);
        getListMap.put("orderBy", orderBy);
        
		List list = dbUtil.getList(getListMap);
		List returnList = new LinkedList();
		// The placeholder is added before the loop, so it stays first and is present even when no
		// printers exist.
		String optionString = "?";
		if (useDescription)
			optionString += " - " + localUtils.getMessage("selectPrinter");
		Map map = new HashMap(3);
		map.put("value", null);
		map.put("key","?");
		map.put("optionString", optionString);
		returnList.add(map);
		for (int i=0; i<list.size(); i++) {
			GenericValue reportType = (GenericValue)list.get(i);
			// The code is trimmed for both key and label, and the description is appended as
			// stored.
			optionString = JspFunctions.trim((String)reportType.get("printerCode"));
			if (useDescription)
				optionString += " - " + reportType.get("description");
			map = new HashMap(3);
			map.put("value", reportType);
			map.put("key", JspFunctions.trim((String)reportType.get("printerCode")));
			map.put("optionString", optionString);
			returnList.add(map);
		}
		return returnList;
	}
	
	/**
	 * Lists ReportType rows in description order, read uncached, with the condition
	 * DatabaseUtil.addToConditionString builds from "!=checkPrint" on the reportType field. Keys
	 * are the Long reportTypeCode rather than strings, and labels are the trimmed description.
	 */
	public static List getReportTypeMenu(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new LinkedList();
		List orderBy = new LinkedList();
		orderBy.add("description");
		List conditions = new ArrayList();
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		dbUtil.addToConditionString("ReportType", "reportType", "!=checkPrint", conditions, false, false);
		List reportTypeList = delegator.findByAnd("ReportType", conditions, orderBy);
		for (int i=0; i<reportTypeList.size(); i++) {
			GenericValue reportType = (GenericValue)reportTypeList.get(i);
			Map map = new HashMap(3);
			map.put("value", reportType);
			// The cast fixes the key type as Long, so callers comparing a submitted key must
			// convert it to Long first.
			map.put("key", (Long)reportType.get("reportTypeCode"));
			map.put("optionString",JspFunctions.trim((String)reportType.get("description")));
			returnList.add(map);
		}
		return returnList;
	}
	
	/**
	 * Cached EventType rows in eventTypeCode order; the key keeps the raw code while the label is
	 * trimmed.
	 */
	public static List getEventTypeOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("eventTypeCode");
		List l = delegator.findAllCache("EventType",orderBy);
		List returnList = new ArrayList(l.size());
		for(int i = 0;i<l.size();i++) {
			GenericValue eventType = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", eventType);
			map.put("key", eventType.get("eventTypeCode"));
			map.put("optionString", JspFunctions.trim((String)eventType.get("eventTypeCode")));
			returnList.add(map);
		}
		return returnList;
	}
	
	
	/**
	 * This wrapper and the ones down to getTermsOptionMenu pass the delegator to static menu
	 * builders on the rules classes, which decide the content and order.
	 */
	public static List getSalesmanOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return Salesman.getSalesmanOptionMenu(delegator);
	}
	
	public static List getCustomerOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return Customer.getCustomerOptionMenu(delegator);
	}
	
	public static List getFobOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return Fob.getFobOptionMenu(delegator);
	}
	
	public static List getShipViaOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return ShipVia.getShipViaOptionMenu(delegator);
	}
	
	/**
	 * The "tax" list comes from Tax.getTaxCodeOptionList, whose name differs from the pattern of
	 * the other wrappers.
	 */
	public static List getTaxAuthorityOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return Tax.getTaxCodeOptionList(delegator);
	}
	
	public static List getTermsOptionMenu(GenericDelegator delegator) throws GenericEntityException{
		return Terms.getTermsOptionMenu(delegator);
	}
	
	public static List getGlOptionMenu(GenericDelegator delegator) throws GenericEntityException{
		return GeneralLedger.getGlOptionMenu(delegator);
	}
	
	/**
	 * The financial report, income statement and balance sheet menus each come from their own
	 * method on GlFinancialReportHeaderValue.
	 */
	public static List getGlFinancialReportMenu(GenericDelegator delegator) throws GenericEntityException{
		return GlFinancialReportHeaderValue.getFinancialReportMenu(delegator);
	}
	
	public static List getIncomeStatementMenu(GenericDelegator delegator) throws GenericEntityException{
		return GlFinancialReportHeaderValue.getIncomeStatementMenu(delegator);
	}
	
	public static List getBalanceSheetMenu(GenericDelegator delegator) throws GenericEntityException{
		return GlFinancialReportHeaderValue.getBalanceSheetMenu(delegator);
	}
	
	/**
	 * Sort-order lists take no delegator and are defined on the value classes they sort.
	 */
	public static List getGlTransactionSortOrder() throws GenericEntityException{
		return GlTransactionValueBase.getGlTransactionSortOrder();
	}

	public static List getContractPriceSortOrder() throws GenericEntityException{
		return ContractPriceValue.getSortOrder();
	}
	public static List getQuantityBreakSortOrder() throws GenericEntityException{
		return QuantityBreakValue.getSortOrder();
	}
	
	public static List getItemPriceSortOrder() throws GenericEntityException{
		return ItemPriceValue.getSortOrder();
	}
	
	/**
	 * A fixed three-entry list, D, N, Y in that order, with equal value and key and a descriptive
	 * label; the delegator parameter is not used.
	 */
	public static List getFinancialReportSummaryFlagsMenu(GenericDelegator delegator) throws GenericEntityException{
		List returnList = new ArrayList();
		Map m = new HashMap();
		m.put("value", "D");
		m.put("key", "D");
		m.put("optionString", "D - Description");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "N");
		m.put("key", "N");
		m.put("optionString", "N - Desc. w/ Acct No.");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "Y");
		m.put("key", "Y");
		m.put("optionString", "Y - Summary");
		returnList.add(m);
		
		return returnList;
	}

	/**
	 * Two fixed entries, D for Detail and S for Summary; the labels carry no code prefix, unlike
	 * the neighbouring flag menus.
	 */
	public static List getSummarizeOptionMenu() throws GenericEntityException{
		List returnList = new ArrayList();
		Map m = new HashMap();
		m.put("value", "D");
		m.put("key", "D");
		m.put("optionString", "Detail");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "S");
		m.put("key", "S");
		m.put("optionString", "Summary");
		returnList.add(m);
		
		return returnList;
	}
	
	/**
	 * Fixed entries N, Y, B in that order, each label prefixed with its code, as in "B - Both
	 * Activity or Beg Bal".
	 */
	public static List getGLTrialBalanceActivityOnlyOption() {
		List returnList = new ArrayList();
		Map m = new HashMap();
		m.put("value", "N");
		m.put("key", "N");
		m.put("optionString", "N - No");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "Y");
		m.put("key", "Y");
		m.put("optionString", "Y - Yes");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "B");
		m.put("key", "B");
		m.put("optionString", "B - Both Activity or Beg Bal");
		returnList.add(m);
		
		return returnList;
	}
	
	/**
	 * Fixed report styles C, L, S in that order, with word labels and no code prefix.
	 */
	public static List getTransactionReportOptionMenu() throws GenericEntityException{
		List returnList = new ArrayList();
		Map m = new HashMap();
		m.put("value", "C");
		m.put("key", "C");
		m.put("optionString", "Condensed Ledger");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "L");
		m.put("key", "L");
		m.put("optionString", "Ledger");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "S");
		m.put("key", "S");
		m.put("optionString", "Short");
		returnList.add(m);
		
		return returnList;
	}
	
	/**
	 * Two fixed entries, A and N, labelled with their meaning.
	 */
	public static List getCustomerCodeMethodOptionMenu() throws GenericEntityException{
		List returnList = new ArrayList();
		Map m = new HashMap();
		m.put("value", "A");
		m.put("key", "A");
		m.put("optionString", "Alpha-Numeric");
		returnList.add(m);
		
		m = new HashMap();
		m.put("value", "N");
		m.put("key", "N");
		m.put("optionString", "Numeric Only");
		returnList.add(m);
		
		return returnList;
	}
	
	/**
	 * The customer and item flag menus from here to getCoreItemFlagOptionMenu come from static
	 * methods on Customer and ItemValue.
	 */
	public static List getStatusOptionMenu() throws GenericEntityException{
		return Customer.getStatusOptionMenu();
	}
	
	public static List getOpenItemOptionMenu() throws GenericEntityException{
		return Customer.getOpenItemOptionMenu();
	}
	
	public static List getDefaultTaxableOptionMenu() throws GenericEntityException{
		return Customer.getDefaultTaxableOptionMenu();
	}
	
	public static List getAutoFaxOptionMenu() throws GenericEntityException{
		return Customer.getAutoFaxOptionMenu();
	}
	
	public static List getsubstitutionFlagOptionMenu() throws GenericEntityException{
		return ItemValue.getsubstitutionFlagOptionMenu();
	}
	
	public static List getTaxFlagOptionMenu() throws GenericEntityException{
		return ItemValue.getTaxFlagOptionMenu();
	}
	
	public static List getSerialLotFlagOptionMenu() throws GenericEntityException{
		return ItemValue.getSerialLotFlagOptionMenu();
	}
	
	public static List getCoreItemFlagOptionMenu() throws GenericEntityException {
		return ItemValue.getCoreItemFlagOptionMenu();
	}
	
	/**
	 * Reads all WebCategory rows uncached with no ordering, so the order is whatever the query
	 * returns. Value and label are both the title, and the key is webCategoryCode.
	 */
	public static List getWebCategories(GenericDelegator delegator) throws GenericEntityException {
		List l = delegator.findAll("WebCategory");
		List returnList = new ArrayList();
		Map m = new HashMap();
		for (int i=0; i<l.size(); i++) {
			WebCategoryValue theme = (WebCategoryValue)l.get(i);
			m = new HashMap();
			m.put("value",theme.getString("title"));
			m.put("key",theme.get("webCategoryCode"));
			m.put("optionString",theme.getString("title"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Puts a --SUPERCATEGORY-- entry with an autoboxed Integer key of 0 first, then appends every
	 * web category. The sentinel's key is an Integer, while the others carry whatever type
	 * webCategoryCode holds.
	 */
	public static List getParentWebCategory(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new ArrayList();
		Map m = new HashMap(3);
		m.put("value","--SUPERCATEGORY--");
		m.put("key",0);
		m.put("optionString","--SUPERCATEGORY--");
		returnList.add(m);
		returnList.addAll(getWebCategories(delegator));
		return returnList;
	}
	/**
	 * Lists all GlHierarchy rows in hierLevel order, keyed by hierCode. Value and label are both
	 * "code - level", so code "A" at level 2 gives "A - 2".
	 */
	public static List getGlHierCodeList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("hierLevel");
		List l = delegator.findAll("GlHierarchy",orderBy);
		List returnList = new ArrayList();
		Map m = new HashMap(3);
		for (int i=0; i<l.size(); i++) {
			GlHierarchyValue theme = (GlHierarchyValue)l.get(i);
			m = new HashMap(3);
			m.put("value",theme.getString("hierCode") + " - " +theme.getString("hierLevel"));
			m.put("key",theme.get("hierCode"));
			m.put("optionString",theme.getString("hierCode") + " - " +theme.getString("hierLevel"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Lists every Division row, active or not, in divisionId order, after a --None-- sentinel
	 * keyed 0. Keys are divisionId, unlike getDivisionOptionMenu, which keys on divisionCode and
	 * drops inactive rows.
	 */
	public static List getGlParentCodeList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("divisionId");
		List l = delegator.findAll("Division",orderBy);
		List returnList = new ArrayList();
		Map m = new HashMap(3);
		m.put("value","--None--");
		m.put("key",0);
		m.put("optionString","--None--");
		returnList.add(m);
		for (int i=0; i<l.size(); i++) {
			DivisionValue theme = (DivisionValue)l.get(i);
			m = new HashMap(3);
			m.put("value",theme.get("divisionId") + " - " +theme.getString("name"));
			m.put("key",theme.get("divisionId"));
			m.put("optionString",theme.get("divisionId") + " - " +theme.getString("name"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Turns the keys of CompanyInfo.getAllUom into entries whose value, key and label are the unit
	 * code. It then sorts them with MapComparator on "value", since the key order of a Map is not
	 * fixed.
	 */
	public static List getUnitsOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		CompanyInfo c = CompanyInfo.getCompanyInfo(delegator);
		Map m = c.getAllUom();
		List returnList = new ArrayList();
		// The keys are copied into l before m is reused for the entry maps; reading m.keySet()
		// after the loop had started would read an entry map instead of the unit map.
		List l = new ArrayList(m.keySet());
		for (int i=0; i<l.size(); i++) {
			String unitCode = (String)l.get(i);
			m = new HashMap(3);
			m.put("value",unitCode);
			m.put("key",unitCode);
			m.put("optionString",unitCode);
			returnList.add(m);
		}
		// The sort works in place on returnList, ordering by "value" with the direction given as
		// short 1 to SortField.
		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		sortFields.add(new SortField("value",(short)1));
		comparator.setFieldList(sortFields);
		Collections.sort(returnList,comparator);
		return returnList;
	}
	
	public static List getMerchandiseClassOptionMenu(GenericDelegator delegator) throws GenericEntityException{
		return MerchandiseClass.getMerchandiseClassOptionMenu(delegator);
	}
	
	public static List getItemStatusOptionMenu() throws GenericEntityException {
		return ItemValue.getItemStatusOptionMenu();
	}
	
	
	public static List getSalesHistoryDetailSearchModeOptionMenu() throws GenericEntityException{
        return SalesHistoryValue.getSalesHistoryDetailSearchModeOptionMenu(); 
    }
	public static List getSalesHistoryDetailSortOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailSortOptionMenu();
    }
    public static List getSalesHistoryDetailReportOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailReportOptionMenu();
    }
    public static List getSalesHistoryDetailDisplay1OptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailDisplay1OptionMenu();
    }
    public static List getSalesHistoryDetailDisplay2OptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailDisplay2OptionMenu();
    }
    public static List getSalesHistoryDetailLineTypeOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailLineTypeOptionMenu();
    }
    public static List getSalesHistoryDetailQuantityShippedOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryDetailQuantityShippedOptionMenu();
    }
    public static List getSalesHistoryHeaderSortOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryHeaderSortOptionMenu();
    }
    public static List getSalesHistoryHeaderReportOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryHeaderReportOptionMenu();
    }
    public static List getSalesHistoryOrderTypeOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryOrderTypeOptionMenu();    
    }
    public static List getSalesHistoryShipToCodeOptionMenu() throws GenericEntityException {
        return SalesHistoryValue.getSalesHistoryShipToCodeOptionMenu();    
    }
    public static List getSalesDistributionSortOptionMenu() throws GenericEntityException {
        return SalesDistributionValue.getSalesDistributionSortOptionMenu();
    }
    public static List getSalesDistributionLineTypeOptionMenu() throws GenericEntityException {
        return SalesDistributionValue.getSalesDistributionLineTypeOptionMenu();
    }
    public static List getSalesDistributionMerchandiseDigitsOptionMenu() throws GenericEntityException {
        return SalesDistributionValue.getSalesDistributionMerchandiseDigitsOptionMenu();
    }
	public static List getRolodexStatusOptionMenu() throws GenericEntityException {
		return RolodexValue.getRolodexStatusOptionMenu();
	}
	public static List getRolodexTaxableOptionMenu() throws GenericEntityException {
		return RolodexValue.getRolodexTaxableOptionMenu();
	}
	/**
	 * Returns AR aging bucket keys. When the company arAgingMethod is "D", a DUE bucket follows
	 * CUR, giving CUR, DUE, 30, 60, 90, 120; any other method gives CUR, 30, 60, 90, 120.
	 */
	public static List getDaysRangeArAgingOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		CompanyInfo c = CompanyInfo.getCompanyInfo(delegator);
		if (c.getArAgingMethod().equals("D"))
			return makeList("CUR,DUE,30,60,90,120");
		return makeList("CUR,30,60,90,120");
	}
	/**
	 * Nine entries, 21 through 29 inclusive, whose value, key and label are the same autoboxed
	 * Integer rather than a String.
	 */
	public static List getCompanyInfoUomList() {
		List l = new LinkedList();
		for (int i=21; i<=29; i++) {
			Map m = new HashMap(3);
			m.put("value",i);
			m.put("key",i);
			m.put("optionString",i);
			l.add(m);
		}
		return l;
	}
	
	/**
	 * Builds entries from State's list of codes in that list's order. The label joins each code
	 * with " - " and the name looked up for it in State.getStateMap.
	 */
	public static List getTwoCharState(){
		State s = new State();
		List stateList = s.getStates();
		Map stateMap = State.getStateMap();
		List returnList = new LinkedList();
		for(int i = 0 ;i<stateList.size();i++){
			Map m = new HashMap();
			m.put("value", stateList.get(i));
			m.put("key", stateList.get(i));
			m.put("optionString", stateList.get(i)+" - "+stateMap.get(stateList.get(i)));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Uses the same codes as getTwoCharState, but the label is the bare code; getStates is called
	 * on the one State instance several times in each loop iteration.
	 */
	public static List getStates(){
		State s = new State();
		List returnList = new LinkedList();
		for(int i = 0 ;i<s.getStates().size();i++){
			Map m = new HashMap();
			m.put("value", s.getStates().get(i));
			m.put("key", s.getStates().get(i));
			m.put("optionString",  s.getStates().get(i));
			returnList.add(m);
		}
		return returnList;
	}
	/**
	 * Lists all Theme rows uncached and unordered; the key is themeCode, and value and label are
	 * both the description.
	 */
	public static List getThemeOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = delegator.findAll("Theme");
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			ThemeValue theme = (ThemeValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",theme.getString("description"));
			m.put("key",theme.get("themeCode"));
			m.put("optionString",theme.getString("description"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Lists ReportType rows with multiPage "Y" in description order; the value is reportType read
	 * as a String and the key is the same field as stored.
	 */
	public static List getMultiPageReportTypeList(GenericDelegator delegator) throws GenericEntityException {
		Map conditions = new HashMap();
		conditions.put("multiPage", "Y");
		List orderBy = Arrays.asList(new String[] { "description" });
		List l = delegator.findByAnd("ReportType",conditions,orderBy);
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			BaseValue type = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",type.getString("reportType"));
			m.put("key",type.get("reportType"));
			m.put("optionString",type.getString("description"));
			returnList.add(m);
		}
		return returnList;
	}

	/**
	 * Lists every EmailServer row, keyed by emailServerId and labelled with smtpHost; no ordering
	 * is requested.
	 */
	public static List getMailServerOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		List l = delegator.findAll("EmailServer");
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			BaseValue type = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",type.getString("emailServerId"));
			m.put("key",type.get("emailServerId"));
			m.put("optionString",type.getString("smtpHost"));
			returnList.add(m);
		}
		return returnList;
	}

	/**
	 * Lists every Carrier row, keyed by carrierCode and labelled with name, unordered.
	 */
	public static List getCarrierList(GenericDelegator delegator) throws GenericEntityException {
		List l = delegator.findAll("Carrier");
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			BaseValue type = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",type.getString("carrierCode"));
			m.put("key",type.get("carrierCode"));
			m.put("optionString",type.getString("name"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Lists every DocumentType row, keyed by documentTypeId and labelled with typeName, unordered.
	 */
	public static List getDocumentTypeList(GenericDelegator delegator) throws GenericEntityException {
		List l = delegator.findAll("DocumentType");
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			BaseValue type = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",type.getString("documentTypeId"));
			m.put("key",type.get("documentTypeId"));
			m.put("optionString",type.getString("typeName"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Builds one entry per string in MultiPageArg.validArgs, in iteration order, with the string
	 * as value, key and label; each map comes from MapMaker.get given name-value pairs.
	 */
	public static List getMultipageArgs() {
		List returnList = new ArrayList();
		for (String arg : MultiPageArg.validArgs) {
			returnList.add(MapMaker.get("value", arg,
										"key", arg,
										"optionString", arg));
		}
		return returnList;
	}
	
	/**
	 * setDelegator is called before getReportList, so the itemLabel lookup has a delegator to
	 * query. Entries are keyed by multiPageCode and labelled with description, in the order
	 * getReportList returns.
	 */
	public static List getLabelMultipages(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new ArrayList();
		MultiPage mp = new MultiPage();
		mp.setDelegator(delegator);
		List<MultiPageValue> l = mp.getReportList("itemLabel");
		for (MultiPageValue mpv: l) {
			returnList.add( MapMaker.get("value", mpv.getString("multiPageCode"),
										 "key", mpv.getString("multiPageCode"),
										 "optionString", mpv.getString("description")));
		}
		return returnList;
	}
	
	/**
	 * Lists manufacturers in manufacturerName order, keyed by manufacturerId, with the label "code
	 * - name".
	 */
	public static List getManufacturerList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new LinkedList();
		orderBy.add("manufacturerName");
		List l = delegator.findAll("Manufacturer",orderBy);
		List returnList = new ArrayList();
		for (int i=0; i<l.size(); i++) {
			BaseValue type = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",type.getString("manufacturerId"));
			m.put("key",type.get("manufacturerId"));
			m.put("optionString",type.getString("manufacturerCode") + " - " + type.getString("manufacturerName"));
			returnList.add(m);
		}
		return returnList;
	}
	
	/**
	 * Lists CartCatalog rows with catalogType "C", keyed by the Long cartCatalogId, read uncached.
	 * The label is "website name - description" when the catalog's Website is found, and the
	 * description alone otherwise.
	 */
	public static List getCartCatalogList(GenericDelegator delegator) throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		Map map = new HashMap();
		map.put("catalogType", "C");
		List l = delegator.findByAnd("CartCatalog",map);
		List returnList = new ArrayList();
		WebsiteValue website = null;
		for (int i=0; i<l.size(); i++) {
			CartCatalogValue catalog = (CartCatalogValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",catalog.getAsLong("cartCatalogId"));
			m.put("key",catalog.getAsLong("cartCatalogId"));
			// The website found for the previous row is kept. A new lookup runs when none is held
			// yet or when the != test on the two websiteId values succeeds; otherwise the held
			// website is reused.
			if(website == null || website.getAsLong("websiteId") != catalog.getAsLong("websiteId")){
				website = (WebsiteValue)dbUtil.getJustOne("Website","websiteId",catalog.getAsLong("websiteId"));
			}
			String optionString = catalog.getString("description");
			// If getJustOne finds no Website, website becomes null, the label falls back to the
			// description, and the next row runs the lookup again.
			if (website != null){
				optionString = website.getString("name") + " - " + catalog.getString("description");
			}
			m.put("optionString",optionString);
			returnList.add(m);
		}
		return returnList;
	}
	
	public static List getPaymentGatewayOptionMenu(GenericDelegator delegator) throws GenericEntityException {
		return PaymentGatewayValue.getPaymentGatewayOptionList(delegator);
	}
	
	/**
	 * Lists countries in countryCode order, keyed by the Long countryId; both parts of the "code -
	 * name" label are read with getStringBlankIfNull.
	 */
	public static List getCountryMenu(GenericDelegator delegator) throws GenericEntityException {
		List returnList = new ArrayList();
		List orderBy = new LinkedList();
		orderBy.add("countryCode");
		List l = delegator.findAll("Country", orderBy);
		for (int i=0; i<l.size(); i++) {
			BaseValue country = (BaseValue)l.get(i);
			Map m = new HashMap(3);
			m.put("value",country.getAsLong("countryId"));
			m.put("key",country.getAsLong("countryId"));
			m.put("optionString",country.getStringBlankIfNull("countryCode") + " - " + country.getStringBlankIfNull("countryName"));
			returnList.add(m);
		}
		return returnList;
	}

}
