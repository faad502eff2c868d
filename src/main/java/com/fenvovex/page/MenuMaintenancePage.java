/*
 * Drives the menu maintenance screens through an integer mode and a current menu item, listing the
 * items that share its menuCode in order of their order value. Order values are spaced by
 * INCREMENT: setNewRecordAtPosition shifts items up one step to open a position, and
 * deleteCurrentRecord removes the current item and renumbers the rest to 10, 20, 30 and so on.
 * Each move writes a new MenuItem row and removes the old one, so the list is read in the
 * direction that frees a target value before it is reused. A current record must be set first,
 * because the menu list is empty without one.
 */
package com.fenvovex.page;

import com.fenvovex.rules.MenuItemValue;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/** This class is used by the menu maintenance pages. It keeps track of some of the
  * activity and information used by those screens.
  */
public class MenuMaintenancePage extends Page {
  public static final int INITIAL_MODE = 1;
  public static final int ADD_MODE = 2;
  public static final int EDIT_MODE = 3;
  public static final int UPDATE_MODE = 4;
  public static final int ADD_MENU_MODE = 5;
  public static final int EDIT_MENU_MODE = 6;
  public static final int UPDATE_MENU_MODE = 7;
  public static final int MENU_RESULT_MODE = 8;

  /**
   * Spacing between order values, also the first position after renumbering and the lowest result
   * of getPreviousPosition for small inputs.
   */
  public static final int INCREMENT = 10;

  private MenuItemValue currentRecord = null;
  private GenericValue menuMaster = null;
  public boolean addAbove = true;

	/**
	 * Starts at INITIAL_MODE; each boolean getter below tests for one mode value.
	 */
	private int mode = INITIAL_MODE;

  /**
   * Each new delegator also starts the page with an empty current list.
   */
  public void setDelegator(GenericDelegator delegator) {
    super.setDelegator(delegator);
    this.setCurrentList(new LinkedList());
  }

	public int getMode() { return this.mode; }
	public void setMode(int mode) { this.mode = mode; }

	public boolean getInitialMode() { if (this.getMode() == INITIAL_MODE) return true; else return false; }
	public boolean getEditMode() { if (this.getMode() == EDIT_MODE) return true; else return false; }
	public boolean getAddMode() { if (this.getMode() == ADD_MODE) return true; else return false; }
	public boolean getUpdateMode() { if (this.getMode() == UPDATE_MODE) return true; else return false; }
	public boolean getEditMenuMode() { if (this.getMode() == EDIT_MENU_MODE) return true; else return false; }
	public boolean getAddMenuMode() { if (this.getMode() == ADD_MENU_MODE) return true; else return false; }
	public boolean getUpdateMenuMode() { if (this.getMode() == UPDATE_MENU_MODE) return true; else return false; }
	public boolean getMenuResultMode() { if (this.getMode() == MENU_RESULT_MODE) return true; else return false; }

  public void setCurrentRecord(MenuItemValue currentRecord) {
    this.currentRecord = currentRecord;
  }
  public MenuItemValue getCurrentRecord() {
    return this.currentRecord;
  }

  public List getCurrentMenuListDescending() throws GenericEntityException {
    return this.getCurrentMenuListNow(false);
  }
  public List getCurrentMenuListAscending() throws GenericEntityException {
    return this.getCurrentMenuListNow(true);
  }

  /**
   * Items with the current record's menuCode, sorted by the order field, with DESC appended for
   * descending; without a current record it returns an empty list and runs no query.
   */
  public List getCurrentMenuListNow(boolean ascending) throws GenericEntityException {
    List menuList = new ArrayList();

    List<String> orderBy = new ArrayList<String>();
    String orderField = "order";
    if (!ascending) orderField += " DESC";

    orderBy.add(orderField);

    if (this.currentRecord != null) {
      menuList = this.getDelegator().findByAnd("MenuItem", MapMaker.get("menuCode", this.getCurrentRecord().getString("menuCode")), orderBy);
    }
    return menuList;
  }

  /**
   * Returns false on a non-numeric position or any failure, since errors are only logged.
   * Descending order matters: with items at 10, 20, 30 and position 20, the item at 30 moves to 40
   * first, so 30 is free when the item at 20 moves to it, and 10 stays. Items with no order value
   * are left alone.
   */
  public boolean setNewRecordAtPosition(String menuPos) {

    boolean success = false;
    try {
      int menuPosition = Integer.parseInt(menuPos);
      List<MenuItemValue> menuList = this.getCurrentMenuListDescending();

      // The order field is part of the key, so moved items are re-created and the old rows removed
      for (MenuItemValue item : menuList) {
        if (item.get("order") != null) {
          int position = Integer.parseInt(item.get("order").toString());
          if (position >= menuPosition) {
            position = MenuMaintenancePage.getNextPosition(position);
            Map fields = item.getAllFields();
            fields.put("order", new Long(position));
            MenuItemValue newItem = (MenuItemValue)this.getDelegator().create("MenuItem", fields);
            // The old row is removed only once its copy has been created.
            if (newItem != null) item.remove();
          }
        }
      }
      success = true;
    } catch (GenericEntityException gee) {
      Debug.logError(gee, "Error reordering menus. ", module); 
    } catch (Exception e) {
      Debug.logError(e, "Error reordering menus. ", module); 
    }
    return success;
  }

  /**
   * Returns false when no current record is set or removal fails; it returns true only after both
   * removal and renumbering.
   */
  public boolean deleteCurrentRecord() {

    boolean success = false;
    try {
      GenericValue currentRec = this.getCurrentRecord();

      int menuPosition = (int)INCREMENT;


      if (currentRec != null) {
        currentRec.remove();
        this.renumberMenuItems();
        success = true;
      }

    } catch (GenericEntityException gee) {
      Debug.logError(gee, "Error reordering menus. ", module); 
    } catch (Exception e) {
      Debug.logError(e, "Error reordering menus. ", module); 
    }
    return success;
  }

  /**
   * Reassigns 10, 20, 30 and so on in ascending order. Example: for remaining items 10, 30, 40,
   * the item at 10 stays, 30 becomes 20, and 40 becomes 30 after the row at 30 has already moved.
   * Items with no order value are skipped and take no position.
   */
  public void renumberMenuItems() throws GenericEntityException {
    int menuPosition = (int)INCREMENT;
    List<MenuItemValue> menuList = this.getCurrentMenuListAscending();
    for (MenuItemValue item : menuList) {
      if (item.get("order") != null) {
        int position = Integer.parseInt(item.get("order").toString());
        if (position != menuPosition) {
          Map fields = item.getAllFields();
          fields.put("order", new Long(menuPosition));
          MenuItemValue newItem = (MenuItemValue)this.getDelegator().create("MenuItem", fields);
          if (newItem != null) item.remove();
        }
        menuPosition = MenuMaintenancePage.getNextPosition(menuPosition);
      }
    }
  }

  public static int getNextPosition(int position) { return position+(int)INCREMENT; }
  public static int getPreviousPosition(int position) { 
    // Positions under INCREMENT give INCREMENT, so 5 gives 10, while 25 gives 15 and 10 gives 0.
    if (position < (int)INCREMENT) {
      return (int)INCREMENT;
    } else {
      return position-(int)INCREMENT;
    }
  }

  public void setMenuMaster(GenericValue value) { this.menuMaster = value; }
  public GenericValue getMenuMaster() { return this.menuMaster; }

  public void setAddAbove(boolean addAbove) { this.addAbove = addAbove; }
  public boolean getAddAbove() { return this.addAbove; }
}
