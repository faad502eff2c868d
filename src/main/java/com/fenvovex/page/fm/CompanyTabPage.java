/*
 * Holds which of four company tabs (main, fax, password or misc) is active, with one getter per
 * tab that compares the stored mode, plus a first-visit flag. A new page starts on the main tab
 * with the flag true, and only the setters change either.
 */
package com.fenvovex.page.fm;

import com.fenvovex.page.Page;

public class CompanyTabPage extends Page {
  
  public static final int MAIN_MODE = 0;
  public static final int FAX_MODE = 1;
  public static final int PASSWORD_MODE = 2;
  public static final int MISC_MODE = 3;
  
  private int mode = MAIN_MODE;
  private boolean isFirstVisit = true;
  
  public CompanyTabPage() {
    super();
  }
  
  public boolean getMainMode() {
    if (this.getMode() == MAIN_MODE)
      return true;
    else
      return false;
  }
  public boolean getFaxMode() {
    if (this.getMode() == FAX_MODE)
      return true;
    else
      return false;    
  }
  public boolean getPasswordMode() {
    if (this.getMode() == PASSWORD_MODE)
      return true;
    else
      return false;      
  }
  public boolean getMiscMode() {
    if (this.getMode() == MISC_MODE)
      return true;
    else
      return false;          
  }    
  public int getMode() { return mode;}
  public void setMode(int mode) {this.mode= mode;}
  
  public boolean getIsFirstVisit() {return isFirstVisit;}
  public void setIsFirstVisit(boolean value) { isFirstVisit = value; }  
}
