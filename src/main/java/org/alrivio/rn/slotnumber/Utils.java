package org.alrivio.rn.slotnumber;

public class Utils {

    /**
     * Strips at most one leading '+' or '-': "-1.5" becomes "1.5" and "--1" becomes "-1". Null and
     * empty are returned unchanged.
     */
    public static String removeLeadingSign(String number) {
        // check for null or empty string
        if (number == null || number.isEmpty()) {
            return number;
        }
        // check for positive or negative sign
        char firstChar = number.charAt(0);
        if (firstChar == '-' || firstChar == '+') {
            return number.substring(1);
        }
        return number;
    }
}
