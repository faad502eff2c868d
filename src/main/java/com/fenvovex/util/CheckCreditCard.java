package com.fenvovex.util;

/**
 * Checks a credit card number with the Luhn (mod 10) check digit. Spaces and dashes between the
 * digits are allowed; any other character makes the number invalid.
 */
public class CheckCreditCard {

    public CheckCreditCard() {
    }

    /**
     * True when the number has 12 to 19 digits and its check digit is right.
     */
    public boolean isValid(String number) {
        if (number == null) {
            return false;
        }
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (c != ' ' && c != '-') {
                return false;
            }
        }
        if (digits.length() < 12 || digits.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d = d * 2;
                if (d > 9) {
                    d = d - 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
