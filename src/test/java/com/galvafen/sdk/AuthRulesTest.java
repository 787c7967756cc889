/*
 * Feeds IdCardUtils.validateCard and PhoneNumber.isLegality accepted and rejected samples. idCard
 * appends the right check character, so a sample that differs only in its date part fails for the
 * date alone and not for its checksum.
 */
package com.galvafen.sdk;

import com.galvafen.sdk.common.utils.IdCardUtils;
import com.galvafen.sdk.p.view.widget.PhoneNumber;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checks the bind and real-name screens run before any request. */
public class AuthRulesTest {

    /** The 17 digits with their ISO 7064 MOD 11-2 check character. */
    static String idCard(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2^(17-i) mod 11: 7 for the first digit (131072 mod 11)
            // and 2 for the last. Each character must be a digit.
            sum += (first17.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The remainder 0..10 indexes the 11-character table, so a remainder of 2 yields 'X'.
        return first17 + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void idCardNeedsEighteenCharactersARealPastBirthDateAndItsCheckDigit() {
        String valid = idCard("11010119900307001");
        assertTrue(IdCardUtils.validateCard(valid));
        // A lowercase x as the check character is accepted.
        assertTrue(IdCardUtils.validateCard("11010519491231002x"));
        assertFalse(IdCardUtils.validateCard(null));
        assertFalse(IdCardUtils.validateCard(valid.substring(0, 17)));
        assertFalse(IdCardUtils.validateCard(valid + "0"));
        assertFalse(IdCardUtils.validateCard("110101900307001"));
        // February 30 is not a real date, even with a correct check character.
        assertFalse(IdCardUtils.validateCard(idCard("11010119900230001")));
        // Birth year 2999 lies in the future.
        assertFalse(IdCardUtils.validateCard(idCard("11010129990101001")));
        // Replaces the last character with a different digit, so only the checksum is wrong.
        assertFalse(IdCardUtils.validateCard(valid.substring(0, 17) + (valid.endsWith("2") ? "3" : "2")));
    }

    @Test
    public void phoneIsElevenDigitsStartingWithOneThenThreeToNine() {
        assertTrue(PhoneNumber.isLegality("13912345678"));
        assertTrue(PhoneNumber.isLegality("19912345678"));
        assertFalse(PhoneNumber.isLegality(null));
        assertFalse(PhoneNumber.isLegality("1391234567"));
        assertFalse(PhoneNumber.isLegality("139123456789"));
        // The second digit 2 is outside 3 to 9.
        assertFalse(PhoneNumber.isLegality("12912345678"));
        assertFalse(PhoneNumber.isLegality("1391234567a"));
    }
}
