/*
 * Maps characters of the strip alphabet "0123456789.," to row indices and back. Indices 0 to 9 are
 * the scrolling digits and 10 and 11 are the separators. A character outside the set becomes -1,
 * and an index outside the set becomes NULL_DIGIT.
 */
package org.alrivio.rn.slotnumber;

public final class DigitSetCharacterResolver {

    public static String DIGIT_SET = "0123456789.,";

    public static int NUMERIC_DIGIT_START = 0;

    public static int NUMERIC_DIGIT_END = 9;

    public static char NULL_DIGIT = '\0';

    public static boolean isNumericDigitIndex(int digitIndex) {
        return digitIndex >= NUMERIC_DIGIT_START && digitIndex <= NUMERIC_DIGIT_END;
    }

    public static boolean isValidDigitIndex(int digitIndex) {
        return digitIndex >= NUMERIC_DIGIT_START && digitIndex < DIGIT_SET.length();
    }

    /**
     * A linear scan that returns the first match, so a sign or space gives -1.
     */
    public static int getDigitIndex(char digitCharacter) {
        for (int i = 0; i < DIGIT_SET.length(); i++) {
            if (digitCharacter == DIGIT_SET.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public static char getDigitChar(int digitIndex) {
        return isValidDigitIndex(digitIndex) ? DIGIT_SET.charAt(digitIndex) : NULL_DIGIT;
    }
}
