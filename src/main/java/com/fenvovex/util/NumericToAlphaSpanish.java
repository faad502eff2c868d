/*
 * Spells a numeric amount as upper-case Spanish words, each word followed by a space, for printing
 * amounts in words. A whole amount is split into millions, thousands and a 0–999 rest; each group
 * goes to getHundredPiece, which passes its last two digits to getTenPiece and then to
 * getOnePiece. The double overloads add a cents part from getCents after the words. For example,
 * 1250021.5 gives "UN MILLON DOSCIENTOS CINCUENTA MIL VEINTE Y UNO DOLARES 50/100 ".
 */
package com.fenvovex.util;

import java.math.BigDecimal;

public class NumericToAlphaSpanish
{

  public static String convertToAlpha(long num)
  {

    // Only the words come back here; there is no currency or cents text.
    return getMillionPiece(num);

  }

  public static String convertToAlpha(double d)
  {
    return convertToAlpha(d, "");
  }

  public static String convertToAlpha(double d, String append)
  {
    // The cast drops the fraction, so only the whole part is spelled in words, while getCents
    // works on the full value.
    long num = (long) d;
    // The words come first, then the "DOLARES nn/100 " text, then the caller's suffix.
    return getMillionPiece(num) + getCents(d) + append;
  }

  // getting the millions need to be between 0 and 999 million
  private static String getMillionPiece(long num)
  {
    StringBuffer retval = new StringBuffer();
    if (num == 0)
    {
      // The early return means nothing else is added for a zero whole part, so 0.25 reads "CERO
      // DOLARES 25/100 ".
      return "CERO ";
    }
    // With 1,250,021, the dividend here is 1 and the remainder is 250,021.
    int dividend = (int) (num / 1000000); // get first millions
    long remainder = num % 1000000; // get the rest below a million

    if (dividend > 0)
    {
      // The hundreds group is reused for the millions, e.g. 2,005,000 gives "DOS MILLONES CINCO
      // MIL ".
      retval.append(dividend == 1 ? "UN MILLON " : getHundredPiece(dividend) + "MILLONES ");
    }

    retval.append(getThousandPiece(remainder));

    return retval.toString();

  }

  private static String getThousandPiece(long num)
  {
    StringBuffer retval = new StringBuffer();
    // With 250,021, the dividend is 250, which is spelled "DOSCIENTOS CINCUENTA " before "MIL ".
    int dividend = (int) (num / 1000); // get the thousands
    long remainder = num % 1000; // get the rest below a thousand


    if (dividend > 0)
    {
      // One thousand is "MIL " alone; the other thousands go through the same digit words as the units.
      retval.append((dividend == 1 ? "" : getHundredPiece(dividend)) + "MIL ");
    }

    // A rest of 0 adds nothing, so 2,000 reads "DOS MIL ".
    retval.append(getHundredPiece(remainder));

    return retval.toString();

  }

  /**
   * Expects 0 to 999; zero yields an empty string (a whole amount of 0 is "CERO " in getMillionPiece).
   */
  private static String getHundredPiece(long num)
  {
    StringBuffer retval = new StringBuffer();
    int dividend = (int) (num / 100); // get the hundreds
    long remainder = num % 100; // get the rest below a hundred

    if (dividend > 0)
    {
      switch (dividend)
      {
        case 1:
          // Exactly 100 is "CIEN"; 101 to 199 start with "CIENTO", so 150 gives "CIENTO CINCUENTA
          // ".
          retval.append(remainder == 0 ? "CIEN " : "CIENTO ");
          break;
        case 2:
          retval.append("DOSCIENTOS ");
          break;
        case 3:
          retval.append("TRESCIENTOS ");
          break;
        case 4:
          retval.append("CUATROCIENTOS ");
          break;
        case 5:
          retval.append("QUINIENTOS ");
          break;
        case 6:
          retval.append("SEISCIENTOS ");
          break;
        case 7:
          retval.append("SETECIENTOS ");
          break;
        case 8:
          retval.append("OCHOCIENTOS ");
          break;
        case 9:
          retval.append("NOVECIENTOS ");
          break;
      }
    }

    retval.append(getTenPiece(remainder));

    return retval.toString();
  }

  private static String getTenPiece(long num)
  {
    StringBuffer retval = new StringBuffer();
    int dividend = (int) (num / 10); // get the tens
    int remainder = (int) (num % 10); // get the units

    if (dividend > 0)
    {
      switch (dividend)
      {
        case 1: // between 10 and 19
          switch (remainder)
          {
            case 0:
              retval.append("DIEZ ");
              break;
            case 1:
              retval.append("ONCE ");
              break;
            case 2:
              retval.append("DOCE ");
              break;
            case 3:
              retval.append("TRECE ");
              break;
            case 4:
              retval.append("CATORCE ");
              break;
            case 5:
              retval.append("QUINCE ");
              break;
            case 6:
              retval.append("DIECISEIS ");
              break;
            case 7:
              retval.append("DIECISIETE ");
              break;
            case 8:
              retval.append("DIECIOCHO ");
              break;
            case 9:
              retval.append("DIECINUEVE ");
              break;
          }
          break;
        case 2:
          // "Y" joins the tens and units only when the units are not zero: 20 gives "VEINTE ", and
          // 21 gives "VEINTE Y UNO ".
          retval.append("VEINTE" + ((remainder == 0) ? " " : " Y "));
          break;
        case 3:
          retval.append("TREINTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 4:
          retval.append("CUARENTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 5:
          retval.append("CINCUENTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 6:
          retval.append("SESENTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 7:
          retval.append("SETENTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 8:
          retval.append("OCHENTA" + ((remainder == 0) ? " " : " Y "));
          break;
        case 9:
          retval.append("NOVENTA" + ((remainder == 0) ? " " : " Y "));
          break;
      }
    }

    // the teens are already complete, otherwise add the units
    if (dividend != 1)
    {
      retval.append(getOnePiece(remainder));
    }

    return retval.toString();
  }

  /**
   * There is no default case, so 0 or any value outside 1–9 gives an empty string, which lets
   * round tens and hundreds end without a units word.
   */
  public static String getOnePiece(long num)
  {
    StringBuffer retval = new StringBuffer();
    int remainder = (int) num;

    switch (remainder)
    {
      case 1:
        retval.append("UNO ");
        break;
      case 2:
        retval.append("DOS ");
        break;
      case 3:
        retval.append("TRES ");
        break;
      case 4:
        retval.append("CUATRO ");
        break;
      case 5:
        retval.append("CINCO ");
        break;
      case 6:
        retval.append("SEIS ");
        break;
      case 7:
        retval.append("SIETE ");
        break;
      case 8:
        retval.append("OCHO ");
        break;
      case 9:
        retval.append("NUEVE ");
        break;
    }

    return retval.toString();
  }

  public static String getCents(double d)
  {
    // These overloads fill in "DOLARES " as the prefix and "/100 " as the suffix when the caller
    // leaves them out.
    return getCents("DOLARES ", d, "/100 ");
  }

  public static String getCents(double d, String append)
  {
    return getCents("DOLARES ", d, append);
  }

  public static String getCents(String prepend, double d)
  {
    return getCents(prepend, d, "/100 ");
  }

  public static String getCents(String prepend, double d, String append)
  {
    // keep only the fractional part
    BigDecimal bd = new BigDecimal(d - (long) d + "");

    // Rounding to two places absorbs the binary error that the subtraction leaves, so a fraction
    // that prints as 0.0699999… becomes 0.07.
    bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    double temp = bd.doubleValue() * 100.0;
    bd = new BigDecimal(temp + "");
    // The product can pick up error again (7.000000000000001), so it is rounded once more before
    // the long cast truncates it to 7.
    bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    temp = bd.doubleValue();

    long retval = (long) temp;
    // The "00" pattern pads to two digits, so 7 cents is written "07".
    return  prepend + new java.text.DecimalFormat("00").format(retval) + append;

  }

  /**
   * Takes the first argument as the amount and prints its words after ">" with the suffix
   * "DOLARS".
   */
  public static void main(String[] args)
  {
    if (args.length == 1)
    {
      System.out.println(">" + NumericToAlphaSpanish.convertToAlpha(Double.parseDouble(args[0]), "DOLARS"));
    }
    else
    {
      System.out.println(">" + NumericToAlphaSpanish.convertToAlpha(Double.parseDouble(args[0]), "DOLARS"));
    }

  }
}
