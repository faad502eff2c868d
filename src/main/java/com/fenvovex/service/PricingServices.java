/*
 * Computes a selling price for one item, customer and warehouse, and rewrites stored price rows in
 * bulk. getPrice resolves the customer, item and warehouse from either objects or codes. It then
 * tries contract pricing, quantity breaks and price-class pricing in that order, calling
 * getContractPrice, getQuantityBreakPrice and getPriceByPriceClass through the dispatcher, and
 * returns the first result whose price is above zero. A PricePlan is filled in along the way and
 * handed to the helpers so they can record how a price was found. Several cost-plus branches
 * derive a unit price from a WarehouseItem cost plus a flat or percentage markup. The two update
 * services store new prices while shifting the previous two prices into history fields.
 */
package com.fenvovex.service;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContractPriceValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.JobValue;
import com.fenvovex.rules.Price;
import com.fenvovex.rules.PriceFlow;
import com.fenvovex.rules.PricePlan;
import com.fenvovex.rules.QuantityBreakValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

/**
 * Holds only static service methods, each taking a DispatchContext and an argument map and
 * returning a response map; the pricing lookups put their result Price under the "price" key only
 * when they find one.
 */
public class PricingServices
{
	// --------------
	// - Constants -
	// --------------

	public static final String module = PricingServices.class.getName();

	/**
	 * Tries contract, quantity break and price class pricing in turn and returns as soon as one
	 * yields a price above zero. If no step does, the response holds success "DONE" and no price.
	 * A missing or unknown customer yields a plain map with responseMessage "error", while item,
	 * warehouse, job and lookup failures return a ServiceUtil error map, so callers have to
	 * recognise both forms.
	 */
	public static Map getPrice(DispatchContext dctx, Map args)
		  {
		    // Fixed to true here, so every plan-recording branch below runs; the flag only guards
		    // those calls.
		    boolean createPlan = true;

		    Price price = null;
	    // Collects discount and commission from results whose price is zero or less, so a later
	    // step can fall through without losing them; the hold flag keeps the first non-zero
	    // discount from being overwritten.
	    Price returnPrice = new Price();

		    Map response = new HashMap();

		    PricePlan pricePlan = null;
		    // The caller's priceFlow list is echoed back in the response unchanged.
		    List priceFlow = (List)args.get("priceFlow");
		    response.put("priceFlow",priceFlow);

	    GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();
		    LocalDispatcher dispatcher = (LocalDispatcher) dctx.getDispatcher();

		    CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

		    // With no businessDate in args, the company's current business date is used for every
		    // date check below, including contract start and expiry.
		    Date businessDate = (Date)args.get("businessDate");
	    if(businessDate == null) {
	      businessDate = companyInfo.getBusinessDate();
	    }

	    if(createPlan) {
			    pricePlan = new PricePlan();
			    pricePlan.setArgs(args);
		    pricePlan.setBusinessDate(businessDate);
	    }

	    // -------------------------------
	    // - get the default information -
	    // -------------------------------

	    boolean useContractPriceForJobs = companyInfo.useContractPriceForJobs();

	    // Quantity defaults to 1 and is passed as a Double to every helper, where quantity breaks
	    // compare it against their level.
	    Double quantityD = (Double)args.get("quantity");
	    if(quantityD == null) quantityD = new Double(1);
	    returnPrice.setQuantity(quantityD);

		    // getCustomer
		    CustomerValue customer = (CustomerValue) args.get("customer");
		    // A customer object in args wins over customerCode; the code is looked up only when
		    // the object is absent, and the plan records a flow step only in that case.
		    if(customer == null) {
			String customerCode = (String)args.get("customerCode");
		  if(customerCode == null) {
		    String error =  "No customer or customerCode sent to getPrice";
		    Debug.logError(error, module);
		    response.put("responseMessage", "error");
		    return response;
		  }
		  try {
		    // Primary-key lookup; a missing row returns null rather than throwing, which the next
		    // check turns into an "Invalid customerCode" error.
		    customer = (CustomerValue)delegator.findByPrimaryKey("Customer",MapMaker.get("customerCode",customerCode));
		  } catch(GenericEntityException e) {
		    String error =  "Error getting customer";
		    Debug.logError(e, error, module);
		    response.put("responseMessage", "error");
		    return response;
		  }
		  if(customer == null) {
		    String error =  "Invalid customerCode [" + customerCode + "]";
		    Debug.logError(error, module);
		    response.put("responseMessage", "error");
		    return response;
		  }
		  if(createPlan) {
				pricePlan.addPriceFlow(new PriceFlow("price.flow.getCustomer.foundCustomerByCode"
				    ,args.get("customerCode")));
		    pricePlan.setCustomer(customer);
		  }
		    } else {
		  if(createPlan) {
		      pricePlan.setCustomer(customer);
		  }
		    }
	    // Starts as the customer's own class and feeds the quantity-break and price-class lookups;
	    // it is replaced below only by a non-blank priceClassCode argument.
	    String customerPriceClassCode = customer.getString("priceClassCode");

	    // getItem
	    ItemValue item = (ItemValue)args.get("item");
		    // Same pattern as the customer: an item object is used as given, otherwise itemCode
		    // must be present and must match a row.
		    if(item == null) {
			String itemCode = (String)args.get("itemCode");
			    if(itemCode == null) {
				String error =  "No item or itemCode sent to getPrice";
			    Debug.logError(error, module);
			    return ServiceUtil.returnError(error);
			    }
		  try {
		    item = (ItemValue)delegator.findByPrimaryKey("Item",MapMaker.get("itemCode",itemCode));
		  } catch(GenericEntityException e) {
		    String error =  "Error getting item";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		  }
			    if(item == null) {
				String error =  "Invalid itemCode [" + itemCode + "]";
			    Debug.logError(error, module);
			    return ServiceUtil.returnError(error);
			    }
		  if(createPlan) {
		    pricePlan.addPriceFlow(new PriceFlow("price.flow.getItem.foundItemByCode"
	    	      ,item.get("itemCode")));
		    pricePlan.setItem(item);
		  }
		    } else {
		  if(createPlan) {
		    pricePlan.setItem(item);
		  }
		    }

	    // getWarehouse
	    WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
		    // Resolved the same way as customer and item; a warehouse is needed later for the
		    // WarehouseItem cost lookups in the cost-plus branches.
		    if(warehouse == null) {
			String warehouseCode = (String)args.get("warehouseCode");
			    if(warehouseCode == null) {
				String error =  "No warehouse or warehouseCode sent to getPrice";
			    Debug.logError(error, module);
			    return ServiceUtil.returnError(error);
			    }
		  try {
		    warehouse = (WarehouseValue)delegator.findByPrimaryKey("Warehouse",MapMaker.get("warehouseCode",warehouseCode));
		  } catch(GenericEntityException e) {
		    String error =  "Error getting warehouse";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		  }
			    if(warehouse == null) {
				String error =  "Invalid warehouseCode [" + warehouseCode + "]";
			    Debug.logError(error, module);
			    return ServiceUtil.returnError(error);
			    }
		  if(createPlan) {
		    pricePlan.addPriceFlow(new PriceFlow("price.flow.getWarehouse.foundWarehouseByCode"
	    	      ,warehouse.getString("warehouseCode")));
		    pricePlan.setWarehouse(warehouse);
		  }
		    } else {
		  pricePlan.setWarehouse(warehouse);
		    }

	    // priceClassCode check
	    // the customer's price class is used unless one was sent
		    String priceClassCode = (String)args.get("priceClassCode");
		    // A null, empty or whitespace-only priceClassCode argument is ignored, so "  " keeps
		    // the customer's class.
		    if(priceClassCode != null && priceClassCode.trim().length() > 0) customerPriceClassCode = priceClassCode;

		    // ItemPrice check
		    // this is used to get the price when a priceClassCode is sent in
		    //  it overrides all others
		    ItemPriceValue itemPrice = (ItemPriceValue)args.get("itemPrice");
		    // Item price method codes recorded on the plan: 1 when an ItemPrice object was sent
		    // in, 3 when found by the sent priceClassCode, and 2 when found by the customer's
		    // class below.
		    if(itemPrice == null) {
		  if(priceClassCode != null && priceClassCode.trim().length() > 0) {
		    try {
			itemPrice = (ItemPriceValue)delegator.findByPrimaryKey("ItemPrice",MapMaker.get("priceClassCode",priceClassCode,"itemCode",item.getString("itemCode")));
		    } catch(GenericEntityException e) {
			String error =  "Error getting itemPrice";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		    }
			    // An unknown sent class is only logged; itemPrice stays null and the
			    // customer-class lookup below gets a chance.
			    if(itemPrice == null) {
				String error =  "Invalid priceClassCode [" + priceClassCode + "]";
				    Debug.logError(error, module);
				} else {
				    if(createPlan) {
				  pricePlan.setItemPriceMethod((short) 3);
				  pricePlan.setItemPrice(itemPrice);
				    }
				}
		  }
		    } else {
		  if(createPlan) {
				pricePlan.setItemPriceMethod((short) 1);
				    pricePlan.setItemPrice(itemPrice);
		  }
		    }
		    // This fallback is keyed by the customer record's own priceClassCode field, not by the
		    // overridden customerPriceClassCode.
		    if(itemPrice == null) {
		  itemPrice = (ItemPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ItemPrice",
		    MapMaker.get("itemCode",item.getString("itemCode"),"priceClassCode",customer.getString("priceClassCode")));
		  if(itemPrice != null) {
		    if(createPlan) {
		  	    pricePlan.setItemPriceMethod((short) 2);
	      		pricePlan.setItemPrice(itemPrice);
			    }
		  }
		    }
		    // From here priceClassCode holds the class of whichever ItemPrice was found, and that
		    // value is what getContractPrice receives; with no ItemPrice it keeps the raw
		    // argument, which may be null.
		    if(itemPrice != null) {
		  priceClassCode = itemPrice.getString("priceClassCode");
		    }

		    // job check
		    JobValue job = (JobValue) args.get("job");
	    String jobPriceClassCode = null;
		    if(job == null) {
		  String jobCode = (String)args.get("jobCode");
		  if(jobCode != null && jobCode.trim().length() > 0) {
		    try {
			// The job key includes the customer's code, so a jobCode belonging to a different
			// customer is reported as invalid.
			job = (JobValue)delegator.findByPrimaryKey("Job",MapMaker.get("jobCode",jobCode,"customerCode",customer.get("customerCode")));
		    } catch(GenericEntityException e) {
			String error =  "Error getting job";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		    }
			    if(job == null) {
				String error =  "Invalid jobCode [" + jobCode + "]";
				    Debug.logError(error, module);
				    return ServiceUtil.returnError(error);
				}
		  }
		    }
	    if(job != null) {
		  if(createPlan) {
		    pricePlan.setJob(job);
		  }
	    }

	    // Declared but not assigned anywhere below.
	    ItemPriceValue jobItemPrice = null;
		    if(job != null) {
		  jobPriceClassCode = job.getString("priceClassCode");
	    }

		    // Contract pricing runs when there is no job, the job has a blank price class, or the
		    // company setting forces contracts for jobs. For example, a job with class "05" and
		    // the setting off skips straight to the quantity-break step.
		    if(jobPriceClassCode == null || jobPriceClassCode.trim().length() == 0 || useContractPriceForJobs) {
				// check the contract price first
				Map contractPriceMap = new HashMap();

			    contractPriceMap.put("priceClassCode",priceClassCode);  // class from item price
				    contractPriceMap.put("item", item);
				    contractPriceMap.put("customer", customer);
		    contractPriceMap.put("businessDate",businessDate);
		    contractPriceMap.put("quantity",quantityD);
		    contractPriceMap.put("warehouse",warehouse);
		  contractPriceMap.put("pricePlan",pricePlan);
		    try {
			// runSync returns the helper's result map; "price" is absent there when no contract
			// row matched or the contract failed its date or quantity check.
			contractPriceMap = dispatcher.runSync("getContractPrice", contractPriceMap);
			price = (Price)contractPriceMap.get("price");
		    } catch(GenericServiceException e) {
			String error =  "Error getting contract price";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		    }

			    Price tmpPrice = (Price)contractPriceMap.get("price");
			if (tmpPrice != null) {
			    // A positive contract price ends the search; a zero price falls through, keeping
			    // its discount and commission on returnPrice.
			    if (tmpPrice.getPrice() > 0) {
		          response.put("price", tmpPrice);
		        response.put("success", "DONE");
		        return response;
			    } else {
				  returnPrice.setDiscountFlag(price.getDiscountFlag());
			  if(!returnPrice.isHoldDiscount() && (!price.getDiscount().equals(0.0))) {
			      returnPrice.setDiscount(price.getDiscount());
			      returnPrice.setHoldDiscount(true);
					}
			  returnPrice.setCommissionFlag(price.getCommissionFlag());
			  returnPrice.setCommission(price.getCommission());
			      }
		  } else {
		  	      // No contract result is not an error; pricing continues with quantity breaks.
		  	      System.out.println("NO CONTRACT PRICE IS AVAILABLE");
				  }
		    }

	    // check quantityBreak
		    System.out.println("CHECKING QUANTITY BREAK:"+customerPriceClassCode);
	    // A blank class defaults to "001" before the quantity-break test, so the null check on the
	    // next line always passes.
	    if((customerPriceClassCode == null) || (customerPriceClassCode.length() == 0)) customerPriceClassCode = "001";
	    // String.matches requires the whole string to match, so "N", "NQ" and "NQQ" skip quantity
	    // breaks, while "NQA", "Q" and "001" use them.
	    if((customerPriceClassCode != null) && !customerPriceClassCode.matches("NQ*")) {
		if(createPlan) {
		    pricePlan.setUseQuantityBreak(true);
		}
				Map quantityBreakPriceMap = new HashMap();

			    quantityBreakPriceMap.put("priceClassCode",customerPriceClassCode);
				    quantityBreakPriceMap.put("item", item);
				    quantityBreakPriceMap.put("customer", customer);
		    quantityBreakPriceMap.put("businessDate",businessDate);
		    quantityBreakPriceMap.put("quantity",quantityD);
		    quantityBreakPriceMap.put("warehouse",warehouse);
		    quantityBreakPriceMap.put("pricePlan",pricePlan);
		    try {
			quantityBreakPriceMap = dispatcher.runSync("getQuantityBreakPrice", quantityBreakPriceMap);
			price = (Price)quantityBreakPriceMap.get("price");
		    } catch(GenericServiceException e) {
			String error =  "Error getting quantity break price";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		    }

			// A positive break price is returned as is; one that is zero or less only contributes
			// discount and commission and lets the price-class step run.
			if(price != null) {
		  if(price.getPrice() > 0) {
		      if(!returnPrice.isHoldDiscount()) {
		  			returnPrice.setDiscount(price.getDiscount());
		      }
		  		response.put("price", price);
		      response.put("success", "DONE");
		      return response;
		  }
		  	      returnPrice.setDiscountFlag(price.getDiscountFlag());
			  if(!returnPrice.isHoldDiscount() && (!price.getDiscount().equals(0.0))) {
			      returnPrice.setDiscount(price.getDiscount());
			      returnPrice.setHoldDiscount(true);
					}
			  returnPrice.setCommissionFlag(price.getCommissionFlag());
			  returnPrice.setCommission(price.getCommission());
			    } else {
		  System.out.println("NO QUANTITY BREAK PRICE ");
			    }

	    } else {
		  if(createPlan) {
		    pricePlan.setUseQuantityBreak(false);
		  }
		    }

	    // finally, get the price from item price based upon price class
	    Map priceMap = new HashMap();

	    // The final lookup uses customerPriceClassCode, meaning the sent override, the customer's
	    // class, or "001" when both are blank; it passes no plan.
	    priceMap.put("priceClassCode",customerPriceClassCode);
		    priceMap.put("item", item);
		    priceMap.put("customer", customer);
	    priceMap.put("businessDate",businessDate);
	    priceMap.put("quantity",quantityD);
	    priceMap.put("warehouse",warehouse);
	    try {
			Map tmpMap = dispatcher.runSync("getPriceByPriceClass", priceMap);
			price = (Price)tmpMap.get("price");
	    } catch(GenericServiceException e) {
			String error =  "Error getting contract price";
	    Debug.logError(e, error, module);
	    return ServiceUtil.returnError(error);
	    }

	    // When no ItemPrice row exists for that class, the lookup is repeated once with class
	    // "0001" before giving up.
	    if(price == null) {
	  priceMap.put("priceClassCode","0001");
	  try {
				Map tmpMap = dispatcher.runSync("getPriceByPriceClass", priceMap);
				price = (Price)tmpMap.get("price");
	    } catch(GenericServiceException e) {
				String error =  "Error getting contract price";
	    Debug.logError(e, error, module);
	    return ServiceUtil.returnError(error);
	    }
	    }

	    if(price != null) {
			    // The plan and quantity are attached to the price-class result, so the caller can
			    // see how the price was reached even though this lookup did not record into the
			    // plan.
			    price.setPricePlan(pricePlan);
			    price.setQuantity(quantityD);

	  // Only a positive price is returned. A non-zero customer lineDiscountRate replaces the
	  // discount read from the ItemPrice row; for example, a rate of 5 overrides an item discount
	  // of 2.
	  if(price.getPrice() > 0) {
			  // apply the customer discount here
			  if((customer.getAsDouble("lineDiscountRate") != 0)) {
			      price.setDiscount(customer.getDouble("lineDiscountRate"));
			  }

		response.put("price", price);
		      response.put("success", "DONE");
		      return response;
		  }
	  	      returnPrice.setDiscountFlag(price.getDiscountFlag());
		  if(!returnPrice.isHoldDiscount() && (!price.getDiscount().equals(0.0))) {
		      returnPrice.setDiscount(price.getDiscount());
		      returnPrice.setHoldDiscount(true);
				}
		  returnPrice.setCommissionFlag(price.getCommissionFlag());
		  returnPrice.setCommission(price.getCommission());
	    }

	      // Reached when every step found nothing or only zero prices: success is reported without
	      // a price.
	      response.put("success", "DONE");
	    return response;
	  }

	// ********************************************************************************
	// ***** GET CONTRACT PRICE ***************************************************
	// ********************************************************************************

	/**
	 * look for the contract price for the give customerCode/classCode
	 */
	public static Map getContractPrice(DispatchContext dctx, Map args) {
	    // Fills the Price passed under "price", or a new one. Contract rows are searched from most
	    // to least specific, a zero unit price is resolved from ItemPrice or QuantityBreak,
	    // cost-plus contracts derive their price from warehouse cost, and the Price is returned
	    // only when the contract passes its date and quantity checks.
	    Price price = (Price)args.get("price");
	    if(price == null) price = new Price();

	    GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

	    CompanyInfo.getCompanyInfo(delegator);

	    // This argument is overwritten below by the matched contract's own class, so the value
	    // sent in does not affect the lookup.
	    String priceClassCode = (String)args.get("priceClassCode");
		    ItemValue item = (ItemValue)args.get("item");
		    WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
		    CustomerValue customer = (CustomerValue)args.get("customer");
	    Date businessDate = (Date)args.get("businessDate");
	    Double quantityD = (Double)args.get("quantity");

	    ContractPriceValue contractPrice = null;

		// The first of six lookups, each tried only while nothing has matched: item with customer,
		// item with customer code "9999999", the item's merchandise class with "9999999",
		// merchandise class with the customer code, merchandise class with the customer's price
		// class, and finally item code "9999" with the customer's price class.
		contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne(
	      "ContractPrice"
	      ,MapMaker.get("itemCode",item.getString("itemCode")
	        ,"customerCode",customer.getString("customerCode"))
	    );

	    if(contractPrice == null) {
	      // Same item, but under the literal customer code "9999999".
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode",item.getString("itemCode"),"customerCode","9999999"));
	    }

	    if(contractPrice == null) {
	      // The itemCode key here holds the item's merchandiseClassCode, so contract rows can be
	      // stored per merchandise class.
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode",item.getString("merchandiseClassCode"),"customerCode","9999999"));
	    }

		    if(contractPrice == null) {
	      // Merchandise class combined with this customer's own code.
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode",item.getString("merchandiseClassCode"),"customerCode",customer.getString("customerCode")));
	    }

		    if(contractPrice == null) {
	      // The customerCode key holds the customer's priceClassCode in this lookup.
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode",item.getString("merchandiseClassCode"),"customerCode",customer.getString("priceClassCode")));
	    }

		    if(contractPrice == null) {
	      // The customerCode key holds the customer's customerClassCode in this lookup.
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode",item.getString("merchandiseClassCode"),"customerCode",customer.getString("customerClassCode")));
	    }

		    if(contractPrice == null) {
	      // Last attempt: the literal item code "9999" with the customer's price class.
	      contractPrice = (ContractPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ContractPrice"
	        ,MapMaker.get("itemCode","9999","customerCode",customer.getString("priceClassCode")));
	    }

		    // No matching contract: success with no price, so getPrice moves on to quantity
		    // breaks.
		    if(contractPrice == null) {
			Map response = ServiceUtil.returnSuccess();
			return response;
	    }


	    // pricing class check
	    Double unitPriceD = contractPrice.getDouble("unitPrice");
	    // A blank contract class falls back to the customer's class; this value decides only
	    // whether a zero unit price is filled from elsewhere and by which route.
	    priceClassCode = contractPrice.getString("priceClassCode");
			if((priceClassCode == null) || (priceClassCode.trim().length() < 1)) {
			    priceClassCode = customer.getString("priceClassCode");
			}
	    // A null unit price counts as 0, which makes it eligible for the fill-in step below.
	    double unitPrice = (unitPriceD == null)?0:unitPriceD.doubleValue();

		    // Only contracts with a zero unit price and a non-blank class get their price from
		    // another table; a contract with its own unit price keeps it.
		    if((priceClassCode != null) && (priceClassCode.trim().length() != 0) && (unitPrice == 0)) {
			if(!priceClassCode.equals("Q")) {
			    ItemPriceValue itemPrice = null;
				// Keyed by the item and the contract row's own priceClassCode field; the unit
				// price, pricing unit and commission are copied onto the contract value in memory
				// for use below.
				itemPrice = (ItemPriceValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("ItemPrice",
		  		    MapMaker.get("itemCode",item.getString("itemCode"),"priceClassCode",contractPrice.get("priceClassCode")));

		  // No ItemPrice for that class leaves the contract unusable, returned as success with no
		  // price.
		  if(itemPrice == null) {
		    return ServiceUtil.returnSuccess();
		  }
			    contractPrice.set("unitPrice", itemPrice.get("unitPrice"));
			    contractPrice.set("pricingUomCode", itemPrice.get("pricingUomCode"));
			    contractPrice.set("commission", itemPrice.get("commission"));
			} else {
		  // use quantity break
		  QuantityBreakValue quantityBreak = (QuantityBreakValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("QuantityBreak",
		    MapMaker.get("itemCode",item.getString("itemCode"),"level",contractPrice.get("maxQuantity"),"priceClassCode","    "));
		  if(quantityBreak == null) {
		    quantityBreak = (QuantityBreakValue)DatabaseUtil.getDatabaseUtil(delegator).getJustOne("QuantityBreak",
			      MapMaker.get("itemCode",item.getString("quantityBreakCode"),"level",contractPrice.get("maxQuantity"),"priceClassCode","    "));
		    if(quantityBreak == null) return ServiceUtil.returnSuccess();
				contractPrice.set("unitPrice", quantityBreak.get("unitPrice"));
			      } else {
				contractPrice.set("unitPrice", quantityBreak.get("unitPrice"));
			      }
			    }
	    }

	    // "Q" contracts skip the date and quantity checks here and count as valid; every other
	    // contract must pass isValidContractPrice against the business date and requested
	    // quantity.
	    boolean contractPriceIsValid = false;

	    // contract price expiration check
	    if((contractPrice.getString("priceClassCode") != null) && contractPrice.getString("priceClassCode").equals("Q")) {
	  // do nothing -- we'll check for this later with the get quantity break price
	  contractPriceIsValid = true;
	    } else {
	      contractPriceIsValid = isValidContractPrice(businessDate, quantityD, contractPrice);
	    }
			if (contractPrice.isStatic()) {
	    }

	      System.out.println("\n\n*********************************************************************************");

			// Cost-plus contracts replace the unit price with warehouse cost plus markup and zero
			// the Price discount, since the markup is already in the unit price.
			if (contractPrice.isCostPlus()) {
			    System.out.println("CONTRACT PRICE IS COST PLUS");

			    String costPlusFlag = contractPrice.getString("costPlusFlag");

			    Double cost = new Double(0);
			    WarehouseItemValue warehouseItem = null;

				    try {
				    	// The item's WarehouseItem row in the resolved warehouse supplies the cost
				    	// figures.
				    	warehouseItem = (WarehouseItemValue) delegator.findByPrimaryKey("WarehouseItem",
				  		MapMaker.get("itemCode",item.getString("itemCode"), "warehouseCode", warehouse.getString("warehouseCode")));
				    } catch(GenericEntityException e) {
				    String error =  "Error getting warehouseItem";
		    		Debug.logError(e, error, module);
		    		return ServiceUtil.returnError(error);
				    }

				    // "A" picks average cost, "L" last cost and "S" standard cost; any other flag
				    // leaves cost at 0.
				    if(costPlusFlag.equals("A")) {
				    	cost = (Double)warehouseItem.getDouble("averageCost");
					} else if(costPlusFlag.equals("L")) {
						cost = (Double)warehouseItem.getDouble("lastCost");
						} else if(costPlusFlag.equals("S")) {
						cost = (Double)warehouseItem.getDouble("standardCost");
				      }
			    double discount = contractPrice.getAsDouble("discount");
			    System.out.println("\n\n>>Contract Discount : "+discount);
			    // A zero contract discount falls back to the customer's lineDiscountRate; any
			    // exception while reading it leaves the markup at 0.
			    if (discount == 0) {
					    try {
						discount = customer.getAsDouble("lineDiscountRate");
				      System.out.println(">>Customer Discount : "+discount);
					    } catch (Exception e) {
					discount = 0;
					    }
				    }

					double simpleCost = cost;
			    // Flat rate adds the discount as an amount, otherwise as a percentage: with cost
			    // 40 and discount 25, flat gives 65 and percentage gives 40 + 40 * 0.25 = 50.
			    if(contractPrice.isFlatRate()) {
					cost = new Double(simpleCost + discount);
					} else {
					    cost = new Double(simpleCost + simpleCost * (discount / 100));
				    }
			    contractPrice.set("unitPrice", cost);
			    price.setDiscount(new Double(0));
		  } else {
			    System.out.println("CONTRACT PRICE IS NOT COST PLUS "+contractPrice.get("discount")+" Code: "+contractPrice.getString("customerCode"));
			    double discount = contractPrice.getAsDouble("discount");
			    System.out.println("\n\n>>Contract Discount : "+discount);
			    // Contract rows stored under customer code "9999999" keep a zero discount instead
			    // of taking the customer's rate.
			    if (discount == 0 && !contractPrice.getString("customerCode").equals("9999999")) {
				    try {
					discount = customer.getAsDouble("lineDiscountRate");
				System.out.println(">>Customer Discount : "+discount);
				    } catch (Exception e) {
				discount = 0;
				    }
					}
			    price.setDiscount(new Double(discount));
			    System.out.println(">>Price Discount : "+price.getDiscount());
		  }
	      System.out.println("*********************************************************************************\n\n");


		    // These values are read after any fill-in or cost-plus step, so they reflect the
		    // adjusted unit price, unit and commission.
		    price.setPrice((Double)contractPrice.getDouble("unitPrice"));
		    price.setPricingUomCode(contractPrice.getString("pricingUomCode"));

		    price.setCommissionFlag(contractPrice.getString("commissionFlag"));
		    price.setCommission((Double)contractPrice.getDouble("commission"));

		    // Marks the result as coming from a contract; getPriceByCustomerDiscount sets this
		    // flag to "N" for its own results.
		    price.setContractPriceFlag("Y");
			    price.setQuantity(quantityD);

		    contractPrice = null;

		    Map response = ServiceUtil.returnSuccess();
		    // An invalid contract still returns success, just without "price", which getPrice
		    // treats the same as no contract.
		    if(contractPriceIsValid) response.put("price", price);
		    return response;
		  }

	  /**
	 Check that the contractPrice is valid by checking the start and end date
	 and the maximum quantity.
	    */
	  public static boolean isValidContractPrice(Date businessDate, double quantity,
	      ContractPriceValue contractPrice) {
			    // Checked with strict after and before, so a business date equal to the expiry or
			    // start date still passes; a null date means no limit on that side.
			    Date startDate = contractPrice.getDate("startDate");
			    Date expireDate = contractPrice.getDate("expireDate");
			    if( (expireDate != null) && (businessDate.after(expireDate)) ) return false;
			    if( (startDate != null) && (businessDate.before(startDate)) ) return false;

			    // invalid if the max quantity is exceeded
			    if(maxContractQuantityExceededBy(quantity, contractPrice).doubleValue() > new Double("0").doubleValue()) return false;

			    return true;
			}

	  /**
	   * get the amount by which the passed in quantity exceeds
	    * the max quantity on the contract, or 0 if it is not exceeded
	 	*/
	  public static Double maxContractQuantityExceededBy(double quantity, ContractPriceValue contractPrice) {
	    // Returns 0 unless the contract sets a positive maxQuantity, so a maximum of 0 or below
	    // means unlimited.
	    Double returnQuantity = new Double("0");
	    double maxQuantity = contractPrice.getAsDouble("maxQuantity");
	    if(maxQuantity > 0) {
	      // check quantities
	      double quantitySoldToDate = contractPrice.getCommittedQuantity();
	      // Quantity already committed on the contract counts toward the limit: with max 100, 80
	      // committed and 30 requested, the excess is 10 and isValidContractPrice rejects the
	      // contract.
	      double overQuantity = (quantitySoldToDate + quantity) - maxQuantity;
	      if(overQuantity > 0) {
			    returnQuantity = new Double(overQuantity);
			}
		    }
		    return returnQuantity;
		  }


	  /**
	  	  get the quantity break price for the given item and customer
	     */

	  public static Map getQuantityBreakPrice(DispatchContext dctx, Map args) {
	    // A plan is optional here: getPrice passes one, and when it is absent every plan update is
	    // skipped.
	    boolean createPlan = false;
	    PricePlan pricePlan = (PricePlan)args.get("pricePlan");
	    if(pricePlan != null) createPlan = true;

	    System.out.println("Get Quantity Break Price");

	    GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

	    CompanyInfo.getCompanyInfo(delegator);

	    String priceClassCode = (String)args.get("priceClassCode");
		    ItemValue item = (ItemValue)args.get("item");
		    WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
		    CustomerValue customer = (CustomerValue)args.get("customer");
	    Date businessDate = (Date)args.get("businessDate");
	    Double quantityD = (Double)args.get("quantity");

	    // With no class passed in, the customer's final price class is used; getPrice always
	    // passes a non-blank class, so this fallback only matters for other callers.
	    if(priceClassCode == null && customer != null) {
	      priceClassCode = customer.getFinalPriceClassCode();
	    }
	    if(createPlan) {
	      pricePlan.setQuantityBreakFinalPriceClassCode(priceClassCode);
	    }
	    Price price = (Price)args.get("price");
	    if(price == null) price = new Price();
	    // The given Price, or a new one, carries the plan and quantity before any return so that
	    // later callers see them.
	    price.setPricePlan(pricePlan);
	    price.setQuantity(quantityD);

	    // Items not set up for quantity breaks end here with success and no price.
	    if(!item.isQuantityBreak()) {
	      if(createPlan) {
	        pricePlan.setUseQuantityBreak(false);
	      }
		    	return ServiceUtil.returnSuccess();
		    }

	    String quantityBreakCode = null;

			// The break rows are keyed by this code in their itemCode column, so several items can
			// share one break table.
			quantityBreakCode = item.getFinalQuantityBreakCode();
	    if(createPlan) {
	      pricePlan.setFinalQuantityBreakCode(quantityBreakCode);
	    }
	    // get first quantity break for given item
	    List orderBy = new ArrayList();
	    // Descending level order makes the first row the highest break not above the quantity:
	    // with levels 1, 10 and 50 and quantity 25, the level-10 row is used.
	    orderBy.add("itemCode");
	    orderBy.add("level DESC");
	    orderBy.add("priceClassCode");

	    List conditions = new LinkedList();
	    conditions.add(new EntityExpr("itemCode",EntityOperator.EQUALS,quantityBreakCode));
	    conditions.add(new EntityExpr("level",EntityOperator.LESS_THAN_EQUAL_TO,quantityD));
	    conditions.add(new EntityExpr("priceClassCode",EntityOperator.EQUALS,priceClassCode));
	    QuantityBreakValue quantityBreak = null;
	    List tmpList = new LinkedList();
	    try {
	      tmpList = delegator.findByAnd("QuantityBreak",conditions,orderBy);
	    } catch(GenericEntityException e) {
	      String error =  "Error getting First Quantity Break";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
		    }
	    // Found-by code 1 records a match on the requested price class; code 2 below records a
	    // match on a blank class.
	    if(tmpList.size() > 0) {
	      	quantityBreak = (QuantityBreakValue)tmpList.get(0);
	      	if(createPlan) {
	      		pricePlan.setQuantityBreakFoundBy((short) 1);
	      		pricePlan.setQuantityBreak(quantityBreak);
	      	}
	    }

		    // When the class has no break, rows whose priceClassCode is a single space, empty or
		    // null act as the default table, using the same level rule.
		    if (quantityBreak == null) {
	      System.out.println("DID NOT FIND QB BY PRICE CLASS");
	      conditions = new LinkedList();
	    	    conditions.add(new EntityExpr("itemCode",EntityOperator.EQUALS,quantityBreakCode));
	    	    conditions.add(new EntityExpr("level",EntityOperator.LESS_THAN_EQUAL_TO,quantityD));
	    	    // price class blank, empty or null
	    	    List orList = new LinkedList();
	    	    orList.add(new EntityExpr("priceClassCode",EntityOperator.EQUALS," "));
	    	    orList.add(new EntityExpr("priceClassCode",EntityOperator.EQUALS,""));
	    	    orList.add(new EntityExpr("priceClassCode",EntityOperator.EQUALS,null));
	    	    EntityConditionList priceClassCodeList = new EntityConditionList(orList,EntityJoinOperator.OR);
	    	    conditions.add(priceClassCodeList);
	      try {
	    	    tmpList = delegator.findByAnd("QuantityBreak",conditions,orderBy);
	      } catch(GenericEntityException e) {
	        String error =  "Error getting First Quantity Break";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
	      }
	      if(tmpList.size() > 0) {
	      	quantityBreak = (QuantityBreakValue)tmpList.get(0);
	      	if(createPlan) {
		      pricePlan.setQuantityBreakFoundBy((short) 2);
		      pricePlan.setQuantityBreak(quantityBreak);
		    }
	      }


		    }

	    // No break at either class: success with no price.
	    if(quantityBreak == null) {
	      System.out.println("NO QUANTITY BREAK");
		    	return ServiceUtil.returnSuccess();
		    }

	    // Static breaks have their discount zeroed in memory before the price is built, so their
	    // result never carries a discount.
	    if(quantityBreak.isStatic()) {
	      quantityBreak.set("discount", new Double(0.0));
	    }

			// Only dynamic cost-plus breaks recompute the unit price from warehouse cost; static
			// ones fall to the plain path below.
			if (quantityBreak.isCostPlus() && !quantityBreak.isStatic()) {

			    if(quantityBreak.isCostPlus()) {

			  String costPlusFlag = quantityBreak.getString("costPlusFlag");

			  Double cost = new Double(0);
			  WarehouseItemValue warehouseItem = null;
			  try {
			    	  	warehouseItem = (WarehouseItemValue) delegator.findByPrimaryKey("WarehouseItem",
			    	  		MapMaker.get("itemCode",item.getString("itemCode"), "warehouseCode", warehouse.getString("warehouseCode")));
			  } catch(GenericEntityException e) {
						    String error =  "Error getting warehouseItem";
		    					Debug.logError(e, error, module);
		    					return ServiceUtil.returnError(error);
			  }

			  if(costPlusFlag.equals("A")) {
			    cost = (Double)warehouseItem.getDouble("averageCost");
			  } else if(costPlusFlag.equals("L")) {
			    cost = (Double)warehouseItem.getDouble("lastCost");
			  } else if(costPlusFlag.equals("S")) {
			    cost = (Double)warehouseItem.getDouble("standardCost");
			  }

			  // The break's discount field serves as the markup, flat or percentage as in the
			  // contract case, and is also copied to the Price unchanged.
			  double discount = quantityBreak.getAsDouble("discount");

			  double simpleCost = cost;
			  if(quantityBreak.isFlatRate()) {
			    cost = new Double(simpleCost + discount);
			  } else {
			    cost = new Double(simpleCost + simpleCost * (discount / 100));
			  }
					quantityBreak.set("unitPrice", cost);
			    }

					Map response = ServiceUtil.returnSuccess();

			    price.setPrice((Double)quantityBreak.getDouble("unitPrice"));
			    price.setPricingUomCode(quantityBreak.getString("pricingUomCode"));
			    price.setCommissionFlag(quantityBreak.getString("commissionFlag"));
			    price.setCommission((Double)quantityBreak.getDouble("commission"));
			    price.setDiscount(quantityBreak.getDouble("discount"));
			    response.put("price", price);
			    return response;
			}

			// The discount flag follows the break's discount: 0 gives "N", anything else "Y".
			price.setDiscount(quantityBreak.getDouble("discount"));
	    if(quantityBreak.getAsDouble("discount") == 0) {
	      price.setDiscountFlag("N");
	    } else {
	      price.setDiscountFlag("Y");
	    }
		    	Map response = ServiceUtil.returnSuccess();

		    	price.setPrice((Double)quantityBreak.getDouble("unitPrice"));
		    	price.setPricingUomCode(quantityBreak.getString("pricingUomCode"));

			    price.setCommissionFlag(quantityBreak.getString("commissionFlag"));
		    	price.setCommission((Double)quantityBreak.getDouble("commission"));
			price.setDiscount((Double)quantityBreak.getDouble("discount"));
		    	response.put("price", price);
		    	return response;
	  }


	// --------------------------------------------------------------------
	  // ***** GET CUSTOMER DISCOUNT ***************************************************
	  // --------------------------------------------------------------------

	 public static Map getPriceByCustomerDiscount(DispatchContext dctx, Map args) {
	    // Returns either a discount-only Price or a cost-plus price built from the customer's
	    // markup settings, resolving the customer from an object or code as getPrice does.
	    Map response = ServiceUtil.returnSuccess();
	    GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

	    CompanyInfo.getCompanyInfo(delegator);

	    Price price = (Price)args.get("price");
	    if(price == null) price = new Price();

	    CustomerValue customer = (CustomerValue)args.get("customer");
	    if(customer == null) {
		String customerCode = (String)args.get("customerCode");
	      if(customerCode == null) {
	        String error =  "No customer or customerCode sent to getPrice";
	        Debug.logError(error, module);
	        response.put("responseMessage", "error");
	        return response;
	      }
	      try {
		customer = (CustomerValue)delegator.findByPrimaryKey("Customer"
	    	,MapMaker.get("customerCode",customerCode));
	      } catch(GenericEntityException e) {
	        String error =  "Error getting customer";
	        Debug.logError(e, error, module);
	        response.put("responseMessage", "error");
	        return response;
	      }
	      if(customer == null) {
	        String error =  "Invalid customerCode [" + customerCode + "]";
	        Debug.logError(error, module);
	        response.put("responseMessage", "error");
	        return response;
	      }
			}

			// With no discount or markup flag, or a zero rate, an empty Price is put in the
			// response; the branches below may still replace it.
			if(customer.isDiscountOrMarkupFlagNotSet() || (customer.getDouble("lineDiscountRate").equals(0.0))) {
					Price returnPrice = new Price();
					response.put("price", returnPrice);
			}

	    // Discount customers get a zero price carrying their line discount rate, with the contract
	    // and quantity-break flags set to "N".
	    if(customer.isDiscount()) {
	      price.setPrice(new Double(0));
	      price.setDiscountFlag("Y");
	      price.setDiscount(customer.getDouble("lineDiscountRate"));
	      price.setContractPriceFlag("N");
	      price.setQuantityBreakFlag("N");
	      response.put("price", price);
	      return response;
	    }

	    WarehouseItemValue warehouseItem = null;
			// Markup customers always start from a new Price, so any Price passed in is not filled
			// on this path.
			price = new Price();

	    // setup for calculation of cost
	    warehouseItem = (WarehouseItemValue)args.get("warehouseItem");
		    if(warehouseItem == null) {
			  try {
				  String warehouseCode = null;
				  WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
				  if(warehouse != null) warehouseCode = warehouse.getString("warehouseCode");
				  if(warehouseCode == null) warehouseCode = (String)args.get("warehouseCode");
				  String itemCode = null;
				  ItemValue item = (ItemValue)args.get("item");
				  if(item != null) itemCode = item.getString("itemCode");
				  if(itemCode == null) itemCode = (String)args.get("itemCode");
				  warehouseItem = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem",MapMaker.get("itemCode",itemCode,"warehouseCode",warehouseCode));
			      } catch(GenericEntityException e) {
				String error =  "Error getting customer";
			      Debug.logError(e, error, module);
			      response.put("responseMessage", "error");
			      return response;
			      }
			  }

		    // Markup pricing needs a cost, so a missing WarehouseItem ends the call with
		    // responseMessage "error".
		    if(warehouseItem == null) {
			String error =  "Can't find warehouseItem";
		    Debug.logError(error, module);
		    response.put("responseMessage", "error");
		    return response;
		    }

	    // The customer's markup cost type picks the cost column: "A" average, "L" last, "S"
	    // standard.
	    String costPlusFlag = customer.getMarkupCostTypeFlag();

	    Double cost = null;

		    if (costPlusFlag.equals("A")) {
		  cost = (Double)warehouseItem.getDouble("averageCost");
		    } else if (costPlusFlag.equals("L")) {
		  cost = (Double)warehouseItem.getDouble("lastCost");
		    } else if (costPlusFlag.equals("S")) {
		  cost = (Double)warehouseItem.getDouble("standardCost");
		    }

		    double discount = customer.getAsDouble("lineDiscountRate");

		    double simpleCost = cost;
		    // Here lineDiscountRate acts as the markup: with cost 20 and rate 10, a flat markup
		    // gives 30 and a percentage markup gives 22.
		    if(customer.isMarkupFlat()) {
			cost = new Double(simpleCost + discount);
		    } else {
			cost = new Double(simpleCost + simpleCost * (discount / 100));
		    }

		price.setPrice(cost);
		    response.put("price", price);
		    return response;
		  }

	  // --------------------------------------------------------------------
	  // ***** GET PRICECLASS BY PRICING CLASS ***************************************************
	  // --------------------------------------------------------------------
	  public static Map getPriceByPriceClass(DispatchContext dctx, Map args) {
	    // Prices an item from the single ItemPrice row for its class. When no row exists, it
	    // returns success with no price, which getPrice answers by retrying with class "0001".
	    Map response = null;

	    GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

	    CompanyInfo.getCompanyInfo(delegator);

	    Price price2 = (Price)args.get("price");
	    if(price2 == null) price2 = new Price();

	    String priceClassCode = (String)args.get("priceClassCode");
	    ItemValue item = (ItemValue)args.get("item");
		    String itemCode;
		    // An item object wins over itemCode, and a warehouse object over warehouseCode, the
		    // same way getPrice resolves them.
		    if(item == null) {
			itemCode = (String)args.get("itemCode");
		    } else {
			itemCode = item.getString("itemCode");
		    }
		    WarehouseValue warehouse = (WarehouseValue)args.get("warehouse");
		    String warehouseCode = null;
		    if(warehouse == null) {
			warehouseCode = (String)args.get("warehouseCode");
		    } else {
			warehouseCode = warehouse.getString("warehouseCode");
		    }
		    Date businessDate = (Date)args.get("businessDate");
		    Double quantityD = (Double)args.get("quantity");

		     // get the price by item and pricingClassCode
	    ItemPriceValue itemPrice = null;
	    try {
			// Primary-key lookup by item and class; a null class simply finds no row.
			itemPrice = (ItemPriceValue) delegator.findByPrimaryKey("ItemPrice",MapMaker.get("itemCode",itemCode,"priceClassCode",priceClassCode));
		    } catch(GenericEntityException e) {
	    	String error =  "Error getting itemPrice";
		    Debug.logError(e, error, module);
		    return ServiceUtil.returnError(error);
	    }

		    if(itemPrice == null) {
			response = ServiceUtil.returnSuccess();
			return response;
		    }
	    response = ServiceUtil.returnSuccess();

		    // Fields are copied before the cost-plus check, so a cost-plus row keeps this
		    // commission and discount and only has its price replaced.
		    price2.setPrice((Double)itemPrice.getDouble("unitPrice"));
		    price2.setPricingUomCode(itemPrice.getString("pricingUomCode"));
		    price2.setCommissionFlag(itemPrice.getString("commissionFlag"));
		    price2.setCommission((Double)itemPrice.getDouble("commission"));
		    price2.setDiscount((Double)itemPrice.getDouble("discount"));

			if (itemPrice.isStatic()) {
	    }

			// Dynamic cost-plus rows recompute the price from warehouse cost with the row's
			// discount as a flat or percentage markup, as in the contract case; static rows keep
			// the stored unit price.
			if (itemPrice.isCostPlus() && !itemPrice.isStatic()) {

			    String costPlusFlag = itemPrice.getString("costPlusFlag");

			    Double cost = new Double(0);
			    WarehouseItemValue warehouseItem = null;
					    try {
						warehouseItem = (WarehouseItemValue) delegator.findByPrimaryKey("WarehouseItem",
						    MapMaker.get("itemCode",itemCode, "warehouseCode", warehouseCode));
					    } catch(GenericEntityException e) {
		    				String error =  "Error getting warehouseItem";
		    				Debug.logError(e, error, module);
		    				return ServiceUtil.returnError(error);
				    }

				    if(costPlusFlag.equals("A")) {
					cost = (Double)warehouseItem.getDouble("averageCost");
					} else if(costPlusFlag.equals("L")) {
					    cost = (Double)warehouseItem.getDouble("lastCost");
					} else if (costPlusFlag.equals("S")) {
					    cost = (Double)warehouseItem.getDouble("standardCost");
					}

				    double discount = itemPrice.getAsDouble("discount");

				    double simpleCost = cost;
				    if(itemPrice.isFlatRate()) {
					cost = new Double(simpleCost + discount);
				    } else {
					cost = new Double(simpleCost + simpleCost * (discount / 100));
				    }
				    price2.setPrice(cost);

					response.put("price", price2);
				    return response;
				}

			     // Only this non-cost-plus path sets the hold flag, marking the discount as coming
			     // from the price class.
			     response.put("price", price2);
			     // keep the discount found by price class
			     price2.setHoldDiscount(true);
			return response;
		    }


	//------------------------------------
	public static Map itemPriceClassPriceUpdate(DispatchContext dctx, Map cookedValues) {

		// Applies each record in updateDataList to an existing ItemPrice row and stops at the
		// first missing row or failure, returning an error.
		Map serviceStatusMap = null;
		Map response = null;

		ItemPriceValue itemPriceVal = null;

		GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

		java.sql.Date businessDate = companyInfo.getBusinessDate();

		// Each entry is a map holding itemCode and priceClassCode as the key plus the new values;
		// a null list is not handled, and an empty one reports success without storing anything.
		List updateDataList = (List)cookedValues.get("updateDataList");


		int i=0;
		for (; i < updateDataList.size(); ++i) {

			Map updateRecMap = (Map)updateDataList.get(i);

			String itemCode = (String)updateRecMap.get("itemCode");
			String priceClassCode = (String)updateRecMap.get("priceClassCode");

			try {
				itemPriceVal = (ItemPriceValue)delegator.findByPrimaryKey("ItemPrice",MapMaker.get("itemCode",itemCode, "priceClassCode", priceClassCode));
			} catch(GenericEntityException e) {
		    		String error =  "Error getting itemPrice Value";
		    		Debug.logError(e, error, module);
		    		return ServiceUtil.returnError(error);
			}
			// A record without a matching row ends the whole update with an error naming the item
			// and class.
			if(itemPriceVal == null) {
			    return ServiceUtil.returnError("No corresponding item Value found for item: " + itemCode + " priceClass: " + priceClassCode);
			}

			// History shifts one place: with unitPrice 10 and priceChange1 9, a new price of 12
			// leaves unitPrice 12, priceChange1 10 and priceChange2 9, and the old priceChange2 is
			// dropped. changDate1 gets the business date.
			Double oldPrice = itemPriceVal.getDouble("unitPrice");
			Double oldPriceChange = itemPriceVal.getDouble("priceChange1");
			java.sql.Date oldChangeDate = itemPriceVal.getDate("changDate1");

		   	itemPriceVal.put("unitPrice", (Double)updateRecMap.get("newUnitPrice"));
		   	itemPriceVal.put("priceChange1", oldPrice);
		   	itemPriceVal.put("changDate1", businessDate);

		   	itemPriceVal.put("priceChange2", oldPriceChange);
		   	itemPriceVal.put("changDate2", oldChangeDate);

		   	// Discount, commission and the flags are replaced by the record's values as given,
		   	// including null when a key is missing from the record.
		   	itemPriceVal.put("discount", (Double)updateRecMap.get("newDiscountPercent"));
		   	itemPriceVal.put("commission", (Double)updateRecMap.get("newCommissionPercent"));

		   	itemPriceVal.put("costPlusFlag", (String)updateRecMap.get("newCostPlusFlag"));
		   	itemPriceVal.put("commissionFlag", (String)updateRecMap.get("newCommissionFlag"));
		   	itemPriceVal.put("dynamicStatic", (String)updateRecMap.get("newDynamicStatic"));
		   	itemPriceVal.put("markupFlag", (String)updateRecMap.get("newMarkupFlag"));

		   	try {
		   	    // Each row is stored inside the loop, as soon as its record is applied.
		   	    itemPriceVal.store();
			    System.out.println("in itemPriceClassPriceUpdate service, itemPrice is updated, for item: " + itemCode + " pricClass: " + priceClassCode);
		   	} catch(GenericEntityException gee) {
				Debug.logError(gee, "Error updating Item Price value", module);
		    	return ServiceUtil.returnError("Error updating Item Price value");
		   	}

		} // end for loop

		// send response to caller
		serviceStatusMap = ServiceUtil.returnSuccess("success, Completed Updating item on-hand quantity for PI update");
		// Callers can test "ifSuccess" in addition to the standard success fields.
		serviceStatusMap.put("ifSuccess", "success");
		return serviceStatusMap;

	}

	//------------------------------------
	public static Map quantityBreakPriceUpdate(DispatchContext dctx, Map cookedValues) {

		// Same flow as itemPriceClassPriceUpdate, but for QuantityBreak rows, whose key also
		// includes the break level.
		Map serviceStatusMap = null;
		Map response = null;

		QuantityBreakValue qtyBreakVal = null;

		GenericDelegator delegator = (GenericDelegator) dctx.getDelegator();

		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

		java.sql.Date businessDate = companyInfo.getBusinessDate();

		List updateDataList = (List)cookedValues.get("updateDataList");


		int i=0;
		for (; i < updateDataList.size(); ++i) {

			Map updateRecMap = (Map)updateDataList.get(i);

			String itemCode = (String)updateRecMap.get("itemCode");
			String priceClassCode = (String)updateRecMap.get("priceClassCode");
			// The level must be a Double matching the stored level exactly, or the primary-key
			// lookup finds no row and the update stops with an error.
			Double quantityBreakLevel = (Double)updateRecMap.get("quantityBreakLevel");

			try {
			    qtyBreakVal = (QuantityBreakValue)delegator.findByPrimaryKey("QuantityBreak",MapMaker.get("itemCode",itemCode, "priceClassCode", priceClassCode,"level",quantityBreakLevel));
			} catch(GenericEntityException e) {
		    		String error =  "Error getting quantityBreak Value";
		    		Debug.logError(e, error, module);
		    		return ServiceUtil.returnError(error);
			}
			if(qtyBreakVal == null) {
			    return ServiceUtil.returnError("No corresponding Quantity Break Value found for item: " + itemCode + " priceClass: " + priceClassCode+ " qtyLevel: " + quantityBreakLevel);
			}

			// History shifts as for item prices, but through priorPrice1/priorPrice2 and
			// changeDate1/changeDate2: the current unit price becomes priorPrice1 and the old
			// priorPrice1 becomes priorPrice2.
			Double oldPrice = qtyBreakVal.getDouble("unitPrice");
			Double oldPriceChange = qtyBreakVal.getDouble("priorPrice1");
			java.sql.Date oldChangeDate = qtyBreakVal.getDate("changeDate1");

		   	qtyBreakVal.put("unitPrice", (Double)updateRecMap.get("newUnitPrice"));
		   	qtyBreakVal.put("priorPrice1", oldPrice);
		   	qtyBreakVal.put("changeDate1", businessDate);

		   	qtyBreakVal.put("priorPrice2", oldPriceChange);
		   	qtyBreakVal.put("changeDate2", oldChangeDate);

		   	qtyBreakVal.put("discount", (Double)updateRecMap.get("newDiscountPercent"));
		   	qtyBreakVal.put("commission", (Double)updateRecMap.get("newCommissionPercent"));

		   	qtyBreakVal.put("costPlusFlag", (String)updateRecMap.get("newCostPlusFlag"));
		   	qtyBreakVal.put("commissionFlag", (String)updateRecMap.get("newCommissionFlag"));
		   	qtyBreakVal.put("dynamicStatic", (String)updateRecMap.get("newDynamicStatic"));
		   	qtyBreakVal.put("markupFlag", (String)updateRecMap.get("newMarkupFlag"));

		   	try {

		   	    // Stored per record; an error here returns at once, so later records in the list
		   	    // are not applied.
		   	    qtyBreakVal.store();
			    System.out.println("in quantityBreakPriceUpdate service, quantity break is updated, for item: " + itemCode + " pricClass: " + priceClassCode + " qtyLevel: " + quantityBreakLevel);
		   	} catch(GenericEntityException gee) {
				Debug.logError(gee, "Error updating Item Price value", module);
		    	return ServiceUtil.returnError("Error updating Item Price value");
		   	}

		} // end for loop

		// send response to caller
		serviceStatusMap = ServiceUtil.returnSuccess("success, Completed Updating item on-hand quantity for PI update");
		// Reported with the same "ifSuccess" key as the item price update.
		serviceStatusMap.put("ifSuccess", "success");
		return serviceStatusMap;

	}


}
