/*
 * Checks an 18-character resident ID by format, calendar-valid birth date and weighted checksum,
 * stopping at the first failed test.
 */
package com.galvafen.sdk.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证校验工具类（18 位居民身份证）
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 校验：18 位，前 17 位为数字，最后一位为数字或 X，出生日期合法且不晚于今天，
     * 校验码符合 ISO 7064 MOD 11-2
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let surrounding spaces and a lowercase trailing x pass.
        String card = idCard.trim().toUpperCase(Locale.US);
        if (!card.matches("\\d{17}[\\dX]")) {
            return false;
        }
        String birth = card.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects dates such as 19990230 instead of rolling them into March.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date birthday = format.parse(birth, position);
        // The index check ensures all eight digits were consumed.
        if (birthday == null || position.getIndex() != birth.length() || birthday.after(new Date())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: if the weighted sum is 189, 189 % 11 = 2, and the last character must be X.
        return CHECK_CODES.charAt(sum % 11) == card.charAt(17);
    }
}
