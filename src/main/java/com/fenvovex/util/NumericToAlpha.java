/*
 * Spells a number in uppercase English words. The whole part is split by division into millions,
 * thousands, hundreds, tens and ones, and each piece emits words with a trailing space. The cents
 * are appended as two digits over 100. originalValue is passed down unchanged only so that the
 * ones step can decide whether to speak a zero. For example, convertToAlpha(1234.56, "DOLLARS")
 * gives "ONE THOUSAND TWO HUNDRED THIRTY-FOUR AND 56/100 DOLLARS". Negative whole parts produce no
 * words, because every digit branch tests for positive values.
 */
package com.fenvovex.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumericToAlpha
{
    public static String convertToAlpha(long l)
    {
        // No cents are added in this overload, so 5 gives "FIVE " with its trailing space.
        return getMillionPiece(l, (double)l);
    }

    public static String convertToAlpha(double d)
    {
        return convertToAlpha(d, "");
    }

    public static String convertToAlpha(double d, String append)
    {
        // Truncates toward zero; getCents handles the fraction separately.
        long num = (long)d;

        return getMillionPiece(num, d) + getCents(d) + append;
    }

    private static String getMillionPiece(long num, double originalValue)
    {
        StringBuffer retval = new StringBuffer();
        // Values of one billion or more give a millions count of 1000 or more, which reaches
        // getHundredPiece with a hundreds digit above 9 that its switch skips, so those digits are
        // lost.
        int dividend = (int)(num / 1000000);
        long remainder = num % 1000000;

        if (dividend > 0)
        {
            // Reuses the hundreds speller for the count of millions, e.g. 2,500,000 gives "TWO
            // MILLION FIVE HUNDRED THOUSAND ".
            retval.append(getHundredPiece(dividend, originalValue) + "MILLION ");
        }

        retval.append(getThousandPiece(remainder, originalValue));

        return retval.toString();
    }

    private static String getThousandPiece(long num, double originalValue)
    {
        StringBuffer retval = new StringBuffer();
        int dividend = (int)(num / 1000);
        long remainder = num % 1000;

        if (dividend > 0)
        {
            retval.append(getHundredPiece(dividend, originalValue)
                          + "THOUSAND ");
        }

        retval.append(getHundredPiece(remainder, originalValue));

        return retval.toString();
    }

    private static String getHundredPiece(long num, double originalValue)
    {
        StringBuffer retval = new StringBuffer();
        int dividend = (int)(num / 100);
        long remainder = num % 100;

        if (dividend > 0)
        {
            switch (dividend) {
            case 1:
                retval.append("ONE HUNDRED ");
                break;

            case 2:
                retval.append("TWO HUNDRED ");
                break;

            case 3:
                retval.append("THREE HUNDRED ");
                break;

            case 4:
                retval.append("FOUR HUNDRED ");
                break;

            case 5:
                retval.append("FIVE HUNDRED ");
                break;

            case 6:
                retval.append("SIX HUNDRED ");
                break;

            case 7:
                retval.append("SEVEN HUNDRED ");
                break;

            case 8:
                retval.append("EIGHT HUNDRED ");
                break;

            case 9:
                retval.append("NINE HUNDRED ");
                break;

            default:
                break;
            }
        }

        // The last two digits are always passed on, even when they are zero; the empty result then
        // comes from getOnePiece.
        retval.append(getTenPiece(remainder, originalValue));

        return retval.toString();
    }

    private static String getTenPiece(long num, double originalValue)
    {
        StringBuffer retval = new StringBuffer();
        int dividend = (int)(num / 10);
        int remainder = (int)(num % 10);

        if (dividend > 0)
        {
            switch (dividend) {
            case 1:

                switch (remainder) {
                case 0:
                    retval.append("TEN ");
                    break;

                case 1:
                    retval.append("ELEVEN ");
                    break;

                case 2:
                    retval.append("TWELVE ");
                    break;

                case 3:
                    retval.append("THIRTEEN ");
                    break;

                case 4:
                    retval.append("FOURTEEN ");
                    break;

                case 5:
                    retval.append("FIFTEEN ");
                    break;

                case 6:
                    retval.append("SIXTEEN ");
                    break;

                case 7:
                    retval.append("SEVENTEEN ");
                    break;

                case 8:
                    retval.append("EIGHTEEN ");
                    break;

                case 9:
                    retval.append("NINETEEN ");
                    break;

                default:
                    break;
                }

                break;

            case 2:
                // From twenty up, a tens word ends in a hyphen when a ones word follows, so 34
                // becomes "THIRTY-FOUR ", and ends in a space otherwise.
                retval.append("TWENTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 3:
                retval.append("THIRTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 4:
                retval.append("FORTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 5:
                retval.append("FIFTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 6:
                retval.append("SIXTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 7:
                retval.append("SEVENTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 8:
                retval.append("EIGHTY" + ((remainder == 0) ? " " : "-"));
                break;

            case 9:
                retval.append("NINETY" + ((remainder == 0) ? " " : "-"));
                break;

            default:
                break;
            }
        }

        // For ten through nineteen, the word was already chosen above from the ones digit, so no
        // ones word is added.
        if (dividend != 1)
        {
            retval.append(getOnePiece(remainder, originalValue));
        }

        return retval.toString();
    }

    public static String getOnePiece(long num, double originalValue)
    {
        StringBuffer retval = new StringBuffer();
        int remainder = (int)num;

        switch (remainder) {
        case 0:

            // Zero is spoken only when the whole amount is below one, so 0.45 becomes "ZERO AND
            // 45/100 ", while the zero ones digit of 20 adds nothing.
            if (originalValue < 1.0)
            {
                retval.append("ZERO ");
            }

            break;

        case 1:
            retval.append("ONE ");
            break;

        case 2:
            retval.append("TWO ");
            break;

        case 3:
            retval.append("THREE ");
            break;

        case 4:
            retval.append("FOUR ");
            break;

        case 5:
            retval.append("FIVE ");
            break;

        case 6:
            retval.append("SIX ");
            break;

        case 7:
            retval.append("SEVEN ");
            break;

        case 8:
            retval.append("EIGHT ");
            break;

        case 9:
            retval.append("NINE ");
            break;

        default:
            break;
        }

        return retval.toString();
    }

    public static String getCents(double d)
    {
        return getCents("AND ", d, "/100 ");
    }

    public static String getCents(double d, String append)
    {
        return getCents("AND ", d, append);
    }

    public static String getCents(String prepend, double d)
    {
        return getCents(prepend, d, "/100 ");
    }

    public static String getCents(String prepend, double d, String append) {
      // Isolates the fraction, e.g. 1.29 leaves about 0.29000000000000004, and rounds it to two
      // places with half-down, so an exact 0.125 becomes 0.12.
      BigDecimal bd = new BigDecimal("" + (d - (long)d));
      bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
      double temp = bd.doubleValue() * 100;
      // The second rounding absorbs floating error from the multiply: 0.29 * 100 is
      // 28.999999999999996, which would truncate to 28 but first rounds to 29.00.
      bd = new BigDecimal(temp + "");
      bd = bd.setScale(2, BigDecimal.ROUND_HALF_DOWN);
      temp = bd.doubleValue();

      long retval = (long)temp;
      // Pads to two digits, so 5 cents prints as "05".
      DecimalFormat fmt = new DecimalFormat("00");

      return prepend + fmt.format(retval) + append;
    }
    /**
     * Prints ">" followed by args[0] spelled out, with "DOLLARS" appended.
     */
    public static void main(String[] args)
    {
        if (args.length == 1)
        {
            System.out.println(">"
                               + NumericToAlpha.convertToAlpha(Double.parseDouble(args[0]),
                                                               "DOLLARS"));
        }
        else
        {
            System.out.println(">"
                               + NumericToAlpha.convertToAlpha(Double.parseDouble(args[0]),
                                                               "DOLLARS"));
        }

    }
}
