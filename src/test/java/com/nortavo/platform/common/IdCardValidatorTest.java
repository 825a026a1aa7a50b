/*
 * Checks IdCardValidator.isValidIdCard on 18-character numbers, whose last character must match
 * the digits before it (an X in either case), on 15-digit numbers, which carry no check character
 * but still need a real date, and on null, empty, wrong-length and lettered input.
 */
package com.nortavo.platform.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void eighteenDigitsWithTheirCheckCharacter() {
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        // A lowercase x is accepted in the same place as an uppercase X.
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002x"));
        assertTrue(IdCardValidator.isValidIdCard("110101199003070038"));
    }

    @Test
    public void wrongCheckCharacterIsRefused() {
        assertFalse(IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse(IdCardValidator.isValidIdCard("110101199003070035"));
    }

    @Test
    public void impossibleBirthDateIsRefused() {
        // 1990-02-30, with the check character that the digits would need.
        assertFalse(IdCardValidator.isValidIdCard("110101199002300030"));
        // This is the 15-digit form of an impossible date; with no check character, the date alone
        // has to refuse it.
        assertFalse(IdCardValidator.isValidIdCard("110101900230003"));
    }

    @Test
    public void fifteenDigitsNeedOnlyARealDate() {
        assertTrue(IdCardValidator.isValidIdCard("110101900307003"));
        assertFalse(IdCardValidator.isValidIdCard("11010190030700X"));
    }

    @Test
    public void otherLengthsLettersAndEmptyAreRefused() {
        assertFalse(IdCardValidator.isValidIdCard(""));
        assertFalse(IdCardValidator.isValidIdCard(null));
        assertFalse(IdCardValidator.isValidIdCard("1101011990030700"));
        assertFalse(IdCardValidator.isValidIdCard("1101011990030700A5"));
    }
}
