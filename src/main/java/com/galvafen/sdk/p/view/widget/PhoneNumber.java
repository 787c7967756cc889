/*
 * Checks mainland mobile numbers against one precompiled pattern and masks numbers for display by
 * keeping both ends and starring the middle.
 */
package com.galvafen.sdk.p.view.widget;

import java.util.regex.Pattern;

/**
 * 手机号校验与脱敏显示
 */
public class PhoneNumber {

    /**
     * 大陆手机号: 1 开头, 第二位 3-9, 共 11 位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneNumber() {
    }

    /**
     * 是否为合法的大陆手机号, null 不合法
     */
    public static boolean isLegality(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * 脱敏显示, 保留前 3 位和后 4 位, 如 13812345678 -> 138****5678。
     * null、不足 8 位或已脱敏(含 '*')的值原样返回。
     */
    public static String secretFormat(String phone) {
        // A '*' marks an already masked value, so it is never masked twice.
        if (phone == null || phone.length() < 8 || phone.indexOf('*') >= 0) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        // Stars cover indexes 3 to length-5, so 12345678 gives 123*5678.
        for (int i = 3; i < phone.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(phone.substring(phone.length() - 4));
        return sb.toString();
    }
}
