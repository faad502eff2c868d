package com.fenvovex.shipping;

import com.fenvovex.rules.BoxTypeValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 * MinimumBoxPackagingCalculator returns a list of packages containing items.
 * These packages are comprised by items that are supposed to be packaged together.
 * This algorithm figures out the combination of items from a list that are not
 * ship ready and groups them into packages. Ready made boxes being shipped are not
 * considered for grouping. Moreover, the algorithm treats items that could go
 * into a minimum box as a whole, therefore it is not certain if items of the same
 * type would go into the same box.
 *
 */

public class MinimumBoxPackagingCalculator implements PackagingCalculator {


    /**
     * Packs the lines of the order's detail list.
     */
    public List getShippingPackages(SalesOrderHeaderValue orderHeader) throws GenericEntityException {
        return getShippingPackages(orderHeader.getDetail());
    }

    /**
     * Generates a list of ShippingPackage objects;
     * There are two types of packages, ready boxes and minimum sized boxes.
     * Ready box packages contain single items.
     * Minimum sized boxes are calculated taking all the items that are not
     * ship ready. The minimum boxes could contain mixed items.
     * Non-stock details are grouped into one further package.
     * The details lines are added to each package created
     */

    public List getShippingPackages(List<SalesOrderDetailValue> detailList) throws GenericEntityException {

        List shippingPackages = new LinkedList();
        //major todo: modify method to return list of packages and the unshipped list combined
        List readyToShipPackages = new LinkedList();
        // Lines with no item are collected here and become one shared package at the end.
        List<SalesOrderDetailValue> nonStockDetails = new LinkedList<SalesOrderDetailValue>();

        // Cleared by the error path, whose fallback package already holds every line.
        boolean addNonStockDetails = true;


        SalesOrderDetailValue detail = null;

        // Each map holds item, quantity, lineNumber and detailShippingWeight for one line that is
        // not ship-ready; quantity drops as boxes are filled.
        List<Map> unreadyBoxes = new LinkedList<Map>();

        try {

            Iterator it = detailList.iterator();

            while (it.hasNext()) {

               detail = (SalesOrderDetailValue)it.next();

               ItemValue item = detail.getItem();

               if (item == null) { // non-stock item
                  // add to non-stock list 
                  nonStockDetails.add(detail);

               } else  {
                   //item != null
                   if (item.getIsShipReady()) {
                       // each shipReady unit goes in a package by itself
                       for(int j=0;j<detail.getQuantityShippedDisplay().intValue();j++){                         
                        Map m = new HashMap();
                        m.put("shippingWeight", detail.getAsDouble("shippingWeight"));
                        ShippingPackage rboxPackage = new ShippingPackage(item, m);
                        rboxPackage.addDetailLine(detail.getLong("lineNumber"));
                        readyToShipPackages.add(rboxPackage);
                      }
                   // Removes the ship-ready line from the caller's list itself; the fallback
                   // package then leaves it out, while its ready packages are still added in
                   // finally.
                   it.remove();
                   
                   } else { //regular items

                      // try and optimize by adding non-ready box packages that point to the same box
                      Map m = new HashMap();
                      m.put("item", item);

                      //note that quantity in consideration is only the number to be sent
                      // to the CARRIER!!
                      Double quantityDisplay = detail.getQuantityForFreight();
                      // No point in adding items with zero quantities
                      if (quantityDisplay.intValue() > 0) {
                        // quantity is the freight quantity, not the shipped quantity; lines whose
                        // freight quantity truncates to zero get no box at all.
                        m.put("quantity", quantityDisplay);
                        m.put("lineNumber", detail.getLong("lineNumber"));
                        m.put("detailShippingWeight",detail.getAsDouble("shippingWeight"));

                        SalesOrderHeaderValue header = (SalesOrderHeaderValue)detail.getHeader();

                        unreadyBoxes.add(m);
                      }

                   } //end check if is Regular item>. Not shipready etc.

               }//end check item != null

            } //end iterating thru list of order details


            // Since all items that are not ship ready have been added
            // to the unreadyBoxes list, check for optimized sizes for these items.


            while (!unreadyBoxes.isEmpty()) {


                // Box types are fetched again on each pass, so the fit state held by the previous
                // pass's objects is not carried over. An empty detailList never reaches here.
                List boxTypes = detailList.get(0).getDelegator().findAll("BoxType");

                // set up and choose the minimum box
               for (int i=0; i<boxTypes.size(); i++) {

                   for (int j=0; j<unreadyBoxes.size(); j++) {

                      Map itemQtyMap = (Map)unreadyBoxes.get(j); //holds 1 item,no of qty

                      // add this item and its qty to the boxtype. the return is void
                      ((BoxTypeValue)boxTypes.get(i)).addItemsToPackage(itemQtyMap);

                      System.out.println(((BoxTypeValue)boxTypes.get(i)).get("description") +
                                         "  bt: " +
                                         ((BoxTypeValue)boxTypes.get(i)).getItemQuantityPairs().size());

                   }//end for all unreadyboxes

               }//end for all box types

               System.out.println("before sort boxes"+boxTypes.size());

               //=====Getting box with lowest residue
               // Since each box calculates the absolute residue for itself
               // we shall collect all the class variables and get the box with the lowest residue
               // set the infinity value of container to optmize for
               // zero residue.

               BoxTypeValue optimumBox = null;
               // Sentinel higher than any real residue; if it is still 10000 after both searches,
               // no box took any item.
               Double minResidue = new Double(10000);
               for (int i=0; i<boxTypes.size(); i++) {

                  BoxTypeValue currenTypeValue = (BoxTypeValue)boxTypes.get(i);
                  System.out.println(currenTypeValue.get("description") +
                                     "  box residue fraction: " +
                                     currenTypeValue.getBoxResidueFraction() +
                                     "  min res: " +
                                     minResidue + "  pairs: " +
                                     currenTypeValue.getItemQuantityPairs().size());


                  // Picks the box that is fullest without overflowing and holds at least one pair;
                  // a negative residue means the box overflowed.
                  if (currenTypeValue.getBoxResidueFraction() < minResidue &&
                      currenTypeValue.getBoxResidueFraction() >= 0 &&
                      currenTypeValue.getItemQuantityPairs().size()>0){
                     optimumBox = currenTypeValue;
                     minResidue = currenTypeValue.getBoxResidueFraction();
                  }
               }//end of getting values for optmimum box

               System.out.println("Found optimum residue +ve  " + minResidue);

               // no box had a non-negative residue fraction,
               // so choose the optimum modulus residue fraction instead
               if (minResidue.doubleValue() == 10000) {
                  for (int i=0; i<boxTypes.size(); i++) {

                     BoxTypeValue currenTypeValue = (BoxTypeValue)boxTypes.get(i);

                     if (currenTypeValue.getBoxResidueFractionModulus() < minResidue &&
                         currenTypeValue.getItemQuantityPairs().size()>0){

                        optimumBox = currenTypeValue;
                        minResidue = currenTypeValue.getBoxResidueFractionModulus();

                     }

                  }
               }

               // Thrown inside the try, so the catch below turns it into a single fallback
               // package.
               if (minResidue.doubleValue() == 10000) {
                   throw new GenericEntityException("No Box can fit some of the items");
               }

               System.out.println("Found optimum residue final  " + minResidue + " box as " + optimumBox);


               //=====End of getting lowest residue

               //make a copy of the optimumBox's map of item vs qty
               List optimumList = new LinkedList<Map>(optimumBox.getItemQuantityPairs());

               // reset the parameters of optimum box in case it was set with values
               optimumBox.clearVars();

               System.out.println("optimum after  reset " + optimumBox + " opti list " + optimumList.size());

               //list to hold the detail line numbers that are going in this box
               List lineNumbers = new ArrayList();

               //begin loop to place unreadyboxes into optimized size
               for (int j=0; j<optimumList.size(); j++){
                   //hold the temp objects, item and qty
                   //get each item and its respective qtys
                   Map itemQtyMap = (Map)optimumList.get(j);

                   //get the map from the unreadyBoxes list whose items were used to create
                   // this copy.

                   Map parentItemQtyMap = unreadyBoxes.get((unreadyBoxes.indexOf(itemQtyMap)));

                   // get the items and qtys in this box
                    ItemValue item = (ItemValue)itemQtyMap.get("item");

                    //the number of this type of item that can enter the box
                    double fitCapacity =  optimumBox.getCurrentFitQty(item);

                    //get the number of items of this kind in this list
                    Double shippedQty = (Double)parentItemQtyMap.get("quantity");
                    
                    Double shippingWeight = (Double)parentItemQtyMap.get("detailShippingWeight");
                    
                    
                    //convert double to absolute int
                    Double tempFloor =  Double.valueOf(fitCapacity);
                    // Truncates toward zero, so a fit of 2.7 becomes 2.
                    fitCapacity = ((int) tempFloor.intValue());
                    
                    // Stops filling this box; pairs after this one stay in unreadyBoxes for a
                    // later pass.
                    if (fitCapacity < 1) {
                        //when the first of an item can't fit into the packaging
                        //an infinite loop results. Just quit looping. Make new box package
                        break;
                    }  

                   //add the line item of this item into the list of line nos for this box
                   lineNumbers.add(itemQtyMap.get("lineNumber"));

                   // the amount of this type of item that can enter the box is lesser
                   //than the number of items saved, then add the box residue quantity
                   //as the number added

                   // make a map of the item and qty that will be added to the optimum box
                   Map m2 = new HashMap();
                   m2.put("item", item);

                   // Puts in whichever is smaller, the fit or the remaining quantity; for example,
                   // a fit of 4 with 10 remaining adds 4 and leaves 6.
                   m2.put("quantity",fitCapacity < shippedQty.doubleValue() ?
                                     fitCapacity : shippedQty.doubleValue());
                   m2.put("detailShippingWeight",shippingWeight); 

                   //finally add the item/qty pairs into the box type
                   // the return is void
                   // pass the map from which quantities will be read
                   optimumBox.addItemsToPackage(m2);


                   // reduce the quantity in the unreadyBoxes that will remain. Each item list
                   // will be parsed until the quantity that has been removed doesn't exceed
                   // or is equal to the allotted number
                   if (shippedQty <= fitCapacity) {

                      //since all of this item have entered the box
                      // remove from the master list of optimum boxes
                      unreadyBoxes.remove(parentItemQtyMap);
                    } else {
                      // now remove x quantity from this item and allow the loop
                      // to go to the next item/qty in the optimum list
                      // the next list should be his one with maybe a (>=x value) qty
                      parentItemQtyMap.put("quantity", shippedQty - fitCapacity);
                    }

               }//end of for loop

               System.out.println("Adding new package for box - " + optimumBox);
               System.out.println("Remaining unready items are - " + unreadyBoxes.size());

               ShippingPackage unreadyBoxPackage = new ShippingPackage(optimumBox);

               unreadyBoxPackage.getDetailLineNumbers().addAll(lineNumbers);

               shippingPackages.add(unreadyBoxPackage);

           }//end while unreadyBoxes is not empty

        } catch (Exception ex) {
            // On any failure, every remaining detail line goes into one package. This covers both
            // stocked and non-stocked lines, but not ship-ready lines, which were already removed
            // from the list.
            System.out.println("\n\nERROR getting number of items per box.  Really bad programming.  \n\n");
            shippingPackages.clear();
            
            List tempDetailList = new LinkedList();
            
            SalesOrderDetailValue detailValue = null;
            for (int i=0; i<detailList.size(); i++) {
                detailValue = (SalesOrderDetailValue)detailList.get(i);
                tempDetailList.add (detailValue);
            }
            if (tempDetailList.size() > 0) {
                ShippingPackage readyBoxPackage = new ShippingPackage(tempDetailList);
                for (Object tmpDetail : tempDetailList) {
                    detailValue = (SalesOrderDetailValue)tmpDetail;
                    readyBoxPackage.addDetailLine(detailValue.getLong("lineNumber"));
                }
                shippingPackages.add(readyBoxPackage);
            }
            // the non-stock details are already in the fallback package
            addNonStockDetails = false;
        }finally{

            // Runs on both paths: ship-ready packages are always added after the box packages.
            Iterator it = readyToShipPackages.iterator();
            while(it.hasNext()){
              ShippingPackage readyToShip = (ShippingPackage)it.next();
              shippingPackages.add(readyToShip);
            }

            if (nonStockDetails!= null && !nonStockDetails.isEmpty() && addNonStockDetails) {
                System.out.println("\n ***********IN NON STOCK ITEM BOX PACKAGE*************** ");
                ShippingPackage nonStockBoxPackage = new ShippingPackage(nonStockDetails);
                Iterator nonStockIterator = nonStockDetails.iterator();

                while (nonStockIterator.hasNext()) {
                  Object tmpDetail = nonStockIterator.next();
                  detail = (SalesOrderDetailValue)tmpDetail;
                  nonStockBoxPackage.addDetailLine(detail.getLong("lineNumber"));
                }
                shippingPackages.add(nonStockBoxPackage);
            }

            //assign sequence numbers to the packages
            for(int i=0;i<shippingPackages.size();i++){

                ShippingPackage pkg = (ShippingPackage)shippingPackages.get(i);

                // Sequence numbers start at 1 and follow list order: box packages first, then
                // ship-ready packages, then the non-stock package.
                pkg.setSequenceNumber(new BigInteger(""+(i+1)));

            }

        }

       return shippingPackages;
    }//end of method


}//end of class
