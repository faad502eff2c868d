package com.fenvovex.page.cvr;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.ContactValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.CvNotesValue;
import com.fenvovex.rules.SecurityValue;
import com.fenvovex.rules.VendorMessageValue;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SessionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

/**
 *  This object is used to set and obtain information about the current page
 *  being viewed by the user.
 */

public class RolodexPage extends Page {
    public final static int DETAIL_MODE = 1;
    public final static int RESULTS_MODE = 2;
    public final static int SUB_DETAIL_MODE = 3;
    public final static int VIEW_NOTES_MODE = 4;
    public final static int VIEW_MESSAGES_MODE = 5;
    public final static int QUERY_CONTACTS_MODE = 6;
    public final static int VIEW_CONTACTS_MODE = 7;
    public final static int ADD_CONTACTS_MODE = 8;
    public final static int CONTACTS_LIST_MODE = 9;
    public final static int DETAIL_TYPE = 0;
    public final static int SUMMARY_TYPE = 1;

    private int mode = DETAIL_MODE;
    public List queryMapList = new ArrayList();
    public String summaryField = "";
    public String summaryTable = "";
    public Map totals = new HashMap();
    public int mainOption = 1;
    public int listSize = 0;
    public List customerList = new LinkedList();
    public BaseValue customerRecord = null;
    public String currentCustomerCode = "";
    public int customerCount = 0;

    public List shipToList = null;
    public int shipToListSize = 0;
    public BaseValue shipToRecord = null;

    public int shipToCount = 0;
    public List vendorList = new LinkedList();
    public VendorValue vendorRecord = null;
    public String currentVendorCode = "";
    public int vendorCount = 0;
    public List notesList = new LinkedList();
    public CvNotesValue currentNote = null;
    public boolean notesUpdate = false;
    public boolean contactNotes = false;

    //  Contains the groups built by the setGroupList method
    private ArrayList groupList = new ArrayList();
    /**
     * This is -1 when no note is selected.
     */
    private int noteCount = -1;
    public Map messages = new HashMap();
    /**
     * The value 1 means customer and 2 means vendor, as set by setCvFlag.
     */
    public int cvFlag = 1;
    public List contactList = new LinkedList();
    public ContactValue contactRecord = null;
    public int contactCount = 0;

    public int contactListSize = 0;
    public boolean updateContact = false;
    public boolean otherOption = false;
    boolean fromList = false;
    boolean fromAnotherPage = false;
    boolean noteQuery = false;
    private List shipToListConditions = new LinkedList();

    public Map getTotals() {
       return totals;
    }

    public void clearTotals() {
       totals = new HashMap();
    }

    /**
     * A null amount adds nothing and does not create an entry for the field.
     */
    public void addToTotal(String field, Double amount) {
       if (amount != null) {
          addToTotal(field, amount.doubleValue());
       }
    }

    /**
     * Totals are kept per field and start at the first amount added. A field must always be added
     * as the same type, double or long. Mixing the two on one field makes the cast fail.
     */
    public void addToTotal(String field, double amount) {
       Double d = (Double) totals.get(field);
       if (d == null) {
          d = new Double(amount);
       } else {
          d = new Double(amount + d.doubleValue());
       }
       totals.put(field, d);
    }

    public void addToTotal(String field, Long amount) {
       if (amount != null) {
          addToTotal(field, amount.longValue());
       }
    }

    public void addToTotal(String field, long amount) {
       Long d = (Long) totals.get(field);
       if (d == null) {
          d = new Long(amount);
       } else {
          d = new Long(amount + d.longValue());
       }
       totals.put(field, d);
    }

    public boolean getHaveHistory() {
       if (queryMapList.size() >= 1) {
          return true;
       }
       return false;
    }

    public String getSummaryTable() {
       return summaryTable;
    }

    public void setSummaryTable(String summaryTable) {
       this.summaryTable = summaryTable;
    }

    public String getSummaryField() {
       return summaryField;
    }

    public void setSummaryField(String summaryField) {
       this.summaryField = summaryField;
    }

    public void addQueryMap(Map queryMap) {
       queryMapList.add(queryMap);
    }

    public Map removeLastQueryMap() {
       // This throws when there is no query history. Check getHaveHistory first.
       return (Map) queryMapList.remove(queryMapList.size() - 1);
    }

    /**
     * This returns null when there is no query history, and it does not remove the entry.
     */
    public Map getLastQueryMap() {
       if (queryMapList.size() > 0) {
          return  (Map) queryMapList.get(queryMapList.size() - 1);
       }
       return null;
    }

    /**
     *  This method checks for the Detail Mode of the page
     *
     */
    public boolean getDetailMode() {
        if (getMode() == DETAIL_MODE) {
            return true; }

        return false;
    }

    /**
     *  This method checks for the Results Mode of the page.
     *
     */
    public boolean getResultsMode() {
        if (getMode() == RESULTS_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the Sub-Detail Mode of the page.
     *
     */
    public boolean getSubDetailMode() {
        if (getMode() == SUB_DETAIL_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the View Notes Mode of the page.
     *
     */
    public boolean getViewNotesMode() {
        if (getMode() == VIEW_NOTES_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the View Messages Mode of the page.
     *
     */
    public boolean getViewMessagesMode() {
        if (getMode() == VIEW_MESSAGES_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the Query Contacts Mode of the page
     *
     */
    public boolean getQueryContactsMode() {
        if (getMode() == QUERY_CONTACTS_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the View Contacts Mode of the page
     *
     */
    public boolean getViewContactsMode() {
        if (getMode() == VIEW_CONTACTS_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the Add Contacts Mode of the page.
     *
     */
    public boolean getAddContactsMode() {
        if (getMode() == ADD_CONTACTS_MODE) {
            return true; }

        return false;
    }

    /**
     * This method checks for the Contacts List Mode of the page.
     *
     */
    public boolean getContactsListMode() {
        if (getMode() == CONTACTS_LIST_MODE) {
            return true; }

        return false;
    }

    /**
     * This method returns the mode of the current page.
     *
     */
    public int getMode() {
        return mode;
    }

    /**
     * This method sets the mode for this Page.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMainOption(int option) {
        mainOption = option;
    }

    public int getMainOption() {
        return mainOption;
    }

    public void setCurrentList(List l) {
        super.setCurrentList(l);

        // Sets the default date format
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");

        addParameter("companyInfo",getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
    }

    public void setReportFile() {
        // Main option 3 selects the query-notes reports. Every other option selects the view-notes
        // reports. A cvFlag other than 1 or 2 leaves the report file unchanged.
        if (mainOption == 3) {
           if (cvFlag == 1) {
              setReportFileName("rolodex_query_notes_customer.jasper");
           } else if (cvFlag == 2) {
              setReportFileName("rolodex_query_notes_vendor.jasper");
           }
        } else {
           if (cvFlag == 1) {
              setReportFileName("rolodex_view_notes_customer.jasper");
           } else if (cvFlag == 2) {
              setReportFileName("rolodex_view_notes_vendor.jasper");
           }
        }
    }

    //  Customer detail page
    public BaseValue getCustomerRecord() {
        return customerRecord;
    }

    public void setCurrentCustomerCode(String value) {
        currentCustomerCode = value;
    }

    public String getCurrentCustomerCode() {
        return currentCustomerCode;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public void setShipToListConditions(List shipToListConditions) {
       this.shipToListConditions = shipToListConditions;
    }

    public List getShipToListConditions() {
       return shipToListConditions;
    }

    public void setCustomerRecord(int count) {
        customerCount = count;

        if (listSize > 0) {
            //  Set the customer record
            customerRecord = (BaseValue) getCustomerList().get(count);
            // This assumes listSize reflects the list whose record is being chosen. setVendorList
            // also sets listSize, so it must match customerList when this is called. The count
            // must be a valid index into customerList.
            currentCustomerCode = (String) (customerRecord.getOriginalDbValue(
                            "customerCode"));

            //  Initialize the ship to list
            if (shipToList != null) {
                shipToList.clear();
                shipToRecord = null;
                shipToListSize = 0;
            }

            //  Load the customer's shipTo records and select the first one
            try {
                DatabaseUtil dbUtil =
                    DatabaseUtil.getDatabaseUtil(getDelegator());
                List conditions = new LinkedList();
                getDatabaseUtil().addToConditionString("ShipTo", "customerCode", currentCustomerCode, conditions, false, false);
                // The caller's extra conditions are added after the customer code condition, so
                // the ship-to list is always narrowed to the current customer.
                conditions.addAll(getShipToListConditions());
                List l = dbUtil.getList("ShipTo",conditions);

                shipToListSize = l.size();
                shipToList = l;

                // This selects the first ship-to record. If the customer has no ship-to rows,
                // shipToRecord stays null, because it was cleared above.
                setShipToRecord(0);
            } catch (GenericEntityException e){
                ;
            }
        }
    }

    public void setCustomerList(List l) {
        customerList = l;
        listSize = l.size();
    }

    public List getCustomerList() {
        return customerList;
    }

    // ShipTo detail page
    public List getShipToList() {
        return shipToList;
    }

    public int getShipToListSize() {
        return shipToListSize;
    }

    public BaseValue getShipToRecord() {
        return shipToRecord;
    }

    public void setShipToRecord(int count) {
        // Indexes at or beyond the list size are ignored, which leaves the previous selection in
        // place. shipToCount changes only when a record is actually chosen.
        if (shipToListSize > count) {
            shipToCount = count;
            shipToRecord = (BaseValue) getShipToList().get(count);
        }
    }

    public int getShipToCount() {
        return shipToCount;
    }

    public void setCurrentVendorCode(String value) {
       currentVendorCode = value;
    }

    public String getCurrentVendorCode() {
       return currentVendorCode;
    }

    public void setVendorRecord(int count) {
       vendorCount = count;

       // This relies on the shared listSize. Call setVendorList last, so that it matches
       // vendorList.
       if (listSize > 0) {
          //  Set the vendor record
          vendorRecord = (VendorValue)(getVendorList().get(count));
          currentVendorCode = (String) (vendorRecord.getOriginalDbValue("vendorCode"));
       }
    }

    public VendorValue getVendorRecord() {
       return vendorRecord;
    }

    public int getVendorCount() {
       return vendorCount;
    }

    public void setVendorList(List l) {
       vendorList = l;
       listSize = l.size();
    }

    public List getVendorList() {
       return vendorList;
    }

    public int getListSize() {
        return listSize;
    }

    public void setListSize(int value) {
        listSize = value;
    }

    /*
     * The following code in this method sets the security
     * to the notes list.
     */
    public void setNotesList(List l) {
        for (int count=0; count < l.size(); count++) {
            // Removing from the list while walking it forward shifts later notes down one slot, so
            // the index is stepped back below to look at the next note again. Without that step,
            // the note that follows each removed note would never be checked. The caller's list is
            // changed in place and then kept as notesList.
            CvNotesValue value = (CvNotesValue)l.get(count);
            value.setHasPermissionToAccessNote(getSessionInfo());

            if (!value.getHasPermissionToViewNote()) {
                l.remove (count);
                count--;
            }
        }

        notesList = l;
    }

    public List getNotesList() {
       return notesList;
    }

    public void setCurrentNote(int count) {
        if (notesList.size() > 0) {
           // An index of -1 clears the selection. Every other index must be valid. If the notes
           // list is empty, nothing changes, including the current note.
           if (count == -1) {
              currentNote = null;
              noteCount = -1;
            } else {
               currentNote = (CvNotesValue) notesList.get(count);
               // notesUpdate follows the permission on the selected note. Clearing the selection
               // leaves its last value.
               notesUpdate = currentNote.getHasPermissionToUpdateNote();
               noteCount = count;
            }
        }
    }

    public CvNotesValue getCurrentNote() {
        return currentNote;
    }

    public int getNoteCount() {
      return noteCount;
    }

    public boolean getNotesUpdate() {
        return notesUpdate;
    }

    public void setNotesUpdate(boolean value) {
        notesUpdate = value;
    }

    public String getCurrentDate() {
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy");
        return fmt.format(new Date());
    }

    /**
     * This method sets the list of messages for a customer.
     */
    public void setCustomerMessages(List l) {
        messages.clear();

        for (int count=0; count < l.size(); count++) {
            String messageType = "";
            String messageText = "";
            BaseValue record = (BaseValue) l.get(count);

            Object valueObj1 = record.getOriginalDbValue("messageType");
            Object valueObj2 = record.getOriginalDbValue("messageText");

            if (valueObj1 != null)
                messageType = valueObj1.toString();

            if (valueObj2 != null)
                messageText = valueObj2.toString();

            if (messageType.equals("E"))
                messages.put("entry", messageText);
            else if (messageType.equals("O"))
                messages.put("order", messageText);
            else if (messageType.equals("I"))
                messages.put("invoice", messageText);
            else if (messageType.equals("S"))
                messages.put("statement", messageText);

        }
    }

    /**
     * This method sets the list of messages for a vendor.
     */
    public void setVendorMessages(List l) {
        messages.clear();

        for (int count = 0; count < l.size(); count++) {
            String messageType = "";
            String messageText = "";

            VendorMessageValue record = (VendorMessageValue) l.get(count);

            messageType = record.getString("type");
            messageText = record.getString("message");

            // Vendor message types V, E and P map to fixed keys. Other types are dropped.
            if (messageType.equals("V"))
                messages.put("apEntry", messageText);
            else if (messageType.equals("E"))
                messages.put("poEntry", messageText);
            else if (messageType.equals("P"))
                messages.put("poPrint", messageText);
        }

    }

    /**
     * This method returns the map of messages for a particular
     * customer or vendor.
     */
    public Map getMessages() {
        return messages;
    }

    /**
     * This method is used to obtain the customer/vendor flag on
     * Rolodex Page.
     */
    public int getCvFlag() {
        return cvFlag;
    }

    /**
     * This method sets the customer/vendor flag on the Rolodex Page.
     */
    public void setCvFlag(String option) {
        // Only "V" selects vendor mode, which sets cvFlag to 2. Any other value selects customer
        // mode, which sets it to 1.
        if (option.equals("V"))
            cvFlag = 2;
        else
            cvFlag = 1;
    }

    /**
     * This method sets the list of contacts for the current customer/vendor.
     */
    public void setContactList(List l) {
        contactList = l;
        contactListSize = l.size();
    }

    /**
     * This method returns the list of contacts.
     */
    public List getContactList() {
        return contactList;
    }

    /**
     * This method sets the size of the contact list.
     */
    public void setContactListSize() {
        contactListSize = contactList.size();
    }

    /**
     * This method sets the current contact record.
     */
    public void setContactRecord(int count) {
        contactCount = count;

        if (contactList.size() > 0) {
           contactRecord = (ContactValue) getContactList().get(count);

           // The cvCode of the contact becomes the current customer or vendor code, depending on
           // cvFlag.
           if (cvFlag == 1)
              currentCustomerCode = contactRecord.get("cvCode").toString();
           else if (cvFlag == 2)
              currentVendorCode = contactRecord.get("cvCode").toString();
        }
    }

    /**
     *  This method returns the current contact record.
     */
    public ContactValue getContactRecord() {
        return contactRecord;
    }

    /**
     * This method returns the index of the current contact record.
     */
    public int getContactCount() {
        return contactCount;
    }

    /**
     *  This method returns the size of contact list.
     */
    public int getContactListSize() {
        return contactListSize;
    }

    /**
     * This method returns the flag which tells whether the contact
     * is being updated.
     */
    public boolean getUpdateContact() {
        return updateContact;
    }

    /**
     * This method sets the flag which tells whether the contact
     * is being updated.
     */
    public void setUpdateContact(boolean value) {
        updateContact = value;
    }

    /**
     * This method returns the flag which tells about the other option
     * in the contacts combo box is selected.
     */
    public boolean getOtherOption() {
        return otherOption;
    }

    /**
     * This method sets the flag which tells about the other option in
     * the combo box is selected..
     */
    public void setOtherOption(boolean value) {
       otherOption = value;
    }

    public String getCurrentCustomerName() {
      // The lookup uses the current customer code. A record that is found but has no name1 value
      // throws on toString.
      Map condition = new HashMap();
      condition.put("customerCode", currentCustomerCode);
      BaseValue customer = (BaseValue) getDatabaseUtil().getJustOne("Customer", condition);

      if (customer == null) {
         return "Customer not found";
      } else {
         return customer.getOriginalDbValue("name1").toString();
      }
    }

    public String getCurrentVendorName() {
      Map condition = new HashMap();
      condition.put("vendorCode", currentVendorCode);
      VendorValue vendor = (VendorValue) getDatabaseUtil().getJustOne("Vendor", condition);
      if (vendor == null) {
         return "Vendor not found";
      } else {
         return vendor.getOriginalDbValue("name").toString();
      }
    }


    /**
     *  This method loops through a list passed in and checks if the next item in the
     *  list has the same value within a certain field. If it does, it increments the
     *  groupCount and the list Index. If it does not have the same value, it creates
     *  an arrayList item and increment the listIndex. It then sets groupCount to 0.
     *
     *  List l = A recordset list containing recordset rows
     *  String groupField = The field in the recordset rows that the list will group by
     */
    public void setGroupList(List l, String groupField){

       int groupCount = 0;
       int index = 0;

       BaseValue record1 = null;
       BaseValue record2 = null;

       // The same ArrayList instance is cleared and refilled, so any list obtained earlier from
       // getGroupList changes with each call.
       ArrayList groupList = this.groupList;
       groupList.clear();

       for(int count = 0;
           count < l.size();
           count++) {

          // On the last row, record2 is set to the row before it. That comparison never decides
          // the outcome, because the last-row test below closes the group anyway. A one-row list
          // compares the row with itself.
          if(count == l.size()-1) {

             record1 = (BaseValue) l.get(count);

             if(l.size()==1)

                record2 = (BaseValue) l.get(count);

             else

                record2 = (BaseValue) l.get(count - 1);

          } else {

             record1 = (BaseValue) l.get(count);

             if(l.size()==1)

                record2 = (BaseValue) l.get(count);

             else

                record2 = (BaseValue) l.get(count + 1);

          }

          groupCount++;
          index++;

          try{

             Object valueObj1 = record1.getOriginalDbValue(groupField);
             Object valueObj2 = record2.getOriginalDbValue(groupField);

             String value1 = "";
             String value2 = "";

             if (valueObj1 != null)
                value1 = valueObj1.toString();

             if (valueObj2 != null)
                value2 = valueObj2.toString();

             // A group closes when the next row holds a different value, and the last row always
             // closes the final group. For the values A, A, B the result is {A, 2, 2} and then {B,
             // 1, 3}. The listIndex is the count of rows consumed so far, which is one past the
             // position of the group's last row.
             if(!value1.equals(value2) || count == l.size()-1) {

                HashMap Item = new HashMap(3);

                // This reads the raw field value and not value1, so a null group value throws
                // here. The catch below then logs it, and that group is not added. Its rows are
                // still counted and carry over into the next group's groupCount.
                Item.put("groupField", record1.getOriginalDbValue(groupField).toString());
                Item.put("groupCount", groupCount);
                Item.put("listIndex", index);

                groupList.add(Item);

                groupCount = 0;

             }
          } catch (NullPointerException e){

             System.out.println("Error" + e.getMessage());
             e.printStackTrace();

          }
       }

       this.groupList = groupList;

    }

    /**
     *  Returns the arraylist built in the above method as a value object
     *  The arrayList value object can be used to build a subreport.
     *
     *  @return ArrayList of HashMaps
     *  HashMaps are set up as follows:
     *
     *        Item.put("groupField", record1.getOriginalDbValue(groupField).toString());
     *        Item.put("groupCount", groupCount);
     *        Item.put("listIndex", index);
     */
    public ArrayList getGroupList() {

       return groupList;

    }

    public boolean getContactNotes() {
       return contactNotes;
    }

    public void setContactNotes(boolean value) {
       contactNotes = value;
    }

    public boolean getFromAnotherPage() {
       return fromAnotherPage;
    }

    public void setFromAnotherPage(boolean value) {
       fromAnotherPage = value;
    }

    public boolean getFromList() {
       return fromList;
    }

    public void setFromList(boolean value) {
       fromList = value;
    }

    public void setNoteQuery(boolean value) {
       noteQuery = value;
    }

    public boolean getNoteQuery() {
       return noteQuery;
    }

    public boolean getHasPermissionToUpdateMessage() {
        boolean hasPermission = false;
        SessionInfo sessionInfo = getSessionInfo();
        if (sessionInfo != null) {
           try {
              // Any entity lookup error leaves the permission false. A missing session also denies
              // the permission.
              SecurityValue value = (SecurityValue)sessionInfo.getOperator().getRelatedOne("Security");
              hasPermission = value.getCheckUpdateMessagesInRolodex();
           } catch (GenericEntityException e) {
           }
        }
        return hasPermission;
    }

    public void setAllCsvFields() {
       List l = new ArrayList();
       // The first column gets a customer or vendor label, depending on cvFlag. The order of the
       // fields here sets the order of the CSV columns.
       if (cvFlag == 1) {
          l.add(setCsvField("cvCode", "RolodexPage.customerID",null,null));
       } else {
          l.add(setCsvField("cvCode", "RolodexPage.vendorID",null,null));
       }
       l.add(setCsvField("name",null,null,null));
       l.add(setCsvField("contactName", "RolodexPage.contactName1",null,null));
       l.add(setCsvField("title",null,null,null));
       l.add(setCsvField("contactType", "RolodexPage.contactType",null,null));
       l.add(setCsvField("mobile",null,null,null));
       l.add(setCsvField("phone", "RolodexPage.contactPhone",null,null));
       l.add(setCsvField("extn", "RolodexPage.extn",null,null));
       l.add(setCsvField("fax", "RolodexPage.fax",null,null));
       l.add(setCsvField("lastContactDate", "lastDate",null,null));
       l.add(setCsvField("nextContactDate", "nextDate",null,null));
       l.add(setCsvField("emailAddress","RolodexPage.emailAddress",null,null));
       setCsvFields(l);
    }

    public Double getArBalance() {
       DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
       // There is no null check here, so an unknown customer code throws.
       CustomerValue customer = (CustomerValue)dbUtil.getJustOne("Customer", "customerCode", getCurrentCustomerCode());
       return customer.getArBalance();
    }
}
