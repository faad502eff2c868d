/*
 * Lays out a purchase order's span as asterisks over a twelve-month row, four units per month, and
 * also looks up the order's expected date. Callers set asterStartIndex and then asterLength, which
 * blanks all twelve entries. The getMonth*Asters getters only return filled entries after the
 * count getters have run. getLastMonthAsterCount calls the other count getters itself, so one call
 * to it fills the whole row and updates fullAsterEnd. The ScreenResult getters swap leading spaces
 * for &nbsp text.
 */
package com.fenvovex.rules;

import java.sql.Date;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntity;
import org.ofbiz.entity.GenericEntityException;

public class InventoryPOCalendarViewValue extends BaseValue
{
  int asterStartIndex = 0;
  int asterLength = 0;
  /**
   * Index of the last month filled by the first partial month or the full months. The final
   * partial month is written just after it.
   */
  int fullAsterEnd = -1;

  /**
   * Holds one display string per month. Entries stay null until setAsterLength blanks them.
   */
  String[] asters_12months = new String[12];

  static String oneAster = "*";
  static String twoAster = "**";
  static String threeAster = "***";
  static String fourAsters = "****";

  /**
   * Right-aligned forms are used for a first partial month when the span goes on into later
   * months.
   */
  static String oneAsterReverse = "   *";
  static String twoAsterReverse = "  **";
  static String threeAsterReverse = " ***";

  static String oneAsterReverseNBSP = "&nbsp&nbsp&nbsp&nbsp&nbsp*";
  static String twoAsterReverseNBSP = "&nbsp&nbsp&nbsp&nbsp**";
  static String threeAsterReverseNBSP = "&nbsp&nbsp&nbsp***";

  public Date getExpectedDate()
  {
    Double poCode = getDouble("poCode");
    String divisionCode = getString("divisionCode");
    GenericEntity poHeaderVal = null;
    Date expectedDate = null;

    try {
      // Returns null both when no PurchaseOrderHeader matches poCode and divisionCode and when the
      // lookup throws; the exception is printed.
      poHeaderVal = getDelegator().findByPrimaryKey("PurchaseOrderHeader",UtilMisc.toMap("poCode",poCode,"divisionCode",divisionCode));
      if(poHeaderVal != null){
        expectedDate = poHeaderVal.getDate("expectedDate");
      }
    }
    catch(GenericEntityException gee)
    {
      System.out.println("\nException!!!!!! in InventoryPOCalendarViewValue.getExpectedDate(), can not get the po Header for poCode: "+poCode);
      gee.printStackTrace();
    }

    return expectedDate;
  }


  public int getAsterStartIndex(){
    return asterStartIndex;
  }

  public void setAsterStartIndex(int index){
    this.asterStartIndex = index;
  }

  public int getAsterLength(){
    return asterLength;
  }

  public void setAsterLength(int length){
    this.asterLength = length;

    // Must run before any count getter, because those getters only overwrite some months.
    for(int i=0; i< 12; i++)
    {
      asters_12months[i] = "";
    }

  }

  public int getMonthCountBeforeAsterStart(){
    int months = 0;
    // Whole months before the start are blanked. For example, start index 6 gives 1, so month 0 is
    // blanked.
    months = asterStartIndex/4;
    for(int i=0; i< months;i++){
      asters_12months[i] = "";
    }
    return months;

  }


  public int getStartMonthAsterCount(){
    int count = 0;
    // Counts the units left in the start month. Start 6 gives 6 % 4 = 2, so 4 - 2 = 2 units,
    // capped at asterLength.
    if( (asterStartIndex % 4)  != 0)
      count = 4 - (asterStartIndex % 4);

    if(count > asterLength)
      count = asterLength;

    int startMonth = getMonthCountBeforeAsterStart();
    // A partial first month occupies startMonth, so full months end no earlier than the month
    // after it.
    if(count == 1 || count ==2 || count ==3)
      fullAsterEnd = startMonth + 1;

    switch(count)
    {
    case 1:
        // Spans longer than 4 units right-align the first month. With start 6 and length 9, month
        // 1 becomes "  **".
        asters_12months[startMonth] = asterLength >4 ? this.oneAsterReverse : this.oneAster;
        break;
    case 2:
        asters_12months[startMonth] = asterLength >4 ? this.twoAsterReverse : this.twoAster;
        break;
    case 3:
        asters_12months[startMonth] = asterLength >4 ? this.threeAsterReverse : this.threeAster;
        break;
    }
    return count;
  }

  public int getMonthCountWithFullAsters(){
    int count = 0;
    // Counts full months from the units left after the first partial month. Start 6, length 9
    // gives (9 - 2) / 4 = 1.
    count = (asterLength - getStartMonthAsterCount())/4;

    if(count != 0){
      // Rounds the start up to the next month boundary. (6 + 3) / 4 = 2, so month 2 is "****".
      int startMonth = (asterStartIndex+3)/4;
      int endMonth = startMonth + count-1;
      fullAsterEnd = endMonth;
      for(int i = startMonth; i <= endMonth; i++)
      {
        asters_12months[i] = this.fourAsters;
      }
    }
    return count;
  }

  public int getLastMonthAsterCount(){
    int count = 0;
    // Leftover units for the final month. Start 6, length 9 gives 9 - 2 - 4 = 3, so month 3 is
    // "***" and months 4 to 11 are blanked.
    count = asterLength - getStartMonthAsterCount() - getMonthCountWithFullAsters()*4;
    if(count < 0)
      count = 0;
    if(count != 0){
      switch(count)
      {
      case 1:
          asters_12months[fullAsterEnd+1] = this.oneAster;
          break;
      case 2:
          asters_12months[fullAsterEnd+1] = this.twoAster;
          break;
      case 3:
          asters_12months[fullAsterEnd+1] = this.threeAster;
          break;
      }
      // Every later month is blanked so nothing remains from an earlier layout. The start index
      // and length must keep all writes below index 12.
      if((fullAsterEnd+2) < 12){
        for(int i = fullAsterEnd+2; i < 12; i++){
          asters_12months[i] = "";
        }

      }
    }else{
      if((fullAsterEnd+1) < 12){
        for(int i = fullAsterEnd+1; i < 12; i++){
          asters_12months[i] = "";
        }

      }
    }
    return count;
  }

  public String getMonth1Asters(){
    return asters_12months[0];
  }
  public String getMonth2Asters(){
    return asters_12months[1];
  }
  public String getMonth3Asters(){
    return asters_12months[2];
  }
  public String getMonth4Asters(){
    return asters_12months[3];
  }
  public String getMonth5Asters(){
    return asters_12months[4];
  }
  public String getMonth6Asters(){
    return asters_12months[5];
  }
  public String getMonth7Asters(){
    return asters_12months[6];
  }
  public String getMonth8Asters(){
    return asters_12months[7];
  }
  public String getMonth9Asters(){
    return asters_12months[8];
  }
  public String getMonth10Asters(){
    return asters_12months[9];
  }
  public String getMonth11Asters(){
    return asters_12months[10];
  }
  public String getMonth12Asters(){
    return asters_12months[11];
  }



  //Leading spaces are replaced with &nbsp for screen display
  public String getMonth1AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[0]);
  }
  public String getMonth2AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[1]);
  }
  public String getMonth3AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[2]);
  }
  public String getMonth4AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[3]);
  }
  public String getMonth5AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[4]);
  }
  public String getMonth6AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[5]);
  }
  public String getMonth7AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[6]);
  }
  public String getMonth8AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[7]);
  }
  public String getMonth9AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[8]);
  }
  public String getMonth10AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[9]);
  }
  public String getMonth11AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[10]);
  }
  public String getMonth12AstersScreenResult(){
    return getMonthAstersScreenResult(asters_12months[11]);
  }

  /**
   * Only the three right-aligned padded strings are replaced. Other strings are returned
   * unchanged.
   */
  private String getMonthAstersScreenResult(String monthAsters){
    if(monthAsters.equals(oneAsterReverse)){
      monthAsters = oneAsterReverseNBSP;
    }
    if(monthAsters.equals(twoAsterReverse)){
      monthAsters = twoAsterReverseNBSP;
    }
    if(monthAsters.equals(threeAsterReverse)){
      monthAsters = threeAsterReverseNBSP;
    }
    return monthAsters;
  }

}
