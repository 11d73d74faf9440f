package com.garrora.ccing.wireless.launcher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HangulUtilsTest {

    @Test
    public void groupsHangulLatinAndOther() {
        // Groups: 0 to 18 for Hangul initial consonants ('가' 0, '홍' 18, the bare jamo 'ㄷ' 3), then
        // 19 to 44 for a to z in either case ('a' 19, 'Z' 19 + 25 = 44). Everything else,
        // including the vowel 'ㅏ' and digits, falls in 45.
        assertEquals(0, HangulUtils.getHangulInitialSound('가'));
        assertEquals(18, HangulUtils.getHangulInitialSound('홍'));
        assertEquals(3, HangulUtils.getHangulInitialSound('ㄷ'));
        assertEquals(19, HangulUtils.getHangulInitialSound('a'));
        assertEquals(44, HangulUtils.getHangulInitialSound('Z'));
        assertEquals(45, HangulUtils.getHangulInitialSound('7'));
        assertEquals(45, HangulUtils.getHangulInitialSound('ㅏ'));
    }

    @Test
    public void keyIndexAndScriptMatchTheKeypads() {
        // 2 is Hangul, syllable or jamo. 1 is Latin and 0 is anything else.
        assertEquals(2, HangulUtils.getKoreaOrEnglish('김'));
        assertEquals(2, HangulUtils.getKoreaOrEnglish('ㄲ'));
        assertEquals(1, HangulUtils.getKoreaOrEnglish('Q'));
        assertEquals(0, HangulUtils.getKoreaOrEnglish('#'));
        assertEquals(0, HangulUtils.getKoreaOrEnglish(HangulUtils.MULTIPLE_INITIAL_SOUND[45]));
        // The keypad index ignores case. '꿈' gives 1 from its initial 'ㄲ', 'ㅎ' gives the last
        // index, and a digit gives -1.
        assertEquals(16, HangulUtils.getInitialSound('q'));
        assertEquals(16, HangulUtils.getInitialSound('Q'));
        assertEquals(1, HangulUtils.getInitialSound('꿈'));
        assertEquals(HangulUtils.INITIAL_SOUND.length - 1, HangulUtils.getInitialSound('ㅎ'));
        assertEquals(-1, HangulUtils.getInitialSound('1'));
    }

    @Test
    public void englishSortPutsLatinBeforeHangulBeforeOther() {
        int latin = HangulUtils.getEnglishInitialSound('z');
        int hangul = HangulUtils.getEnglishInitialSound('가');
        int other = HangulUtils.getEnglishInitialSound('1');
        assertEquals(0, HangulUtils.getEnglishInitialSound('a'));
        assertEquals(true, latin < hangul && hangul < other);
        // Entry 0 is 19 and entry 26 is 0.
        assertEquals(19, HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER[0]);
        assertEquals(0, HangulUtils.INITIAL_ALPHABET_CHOSUNG_NUMBER[26]);
    }

    @Test
    public void chosungOfMixedNames() {
        HangulUtils.ChosungData data = HangulUtils.getHangulInitialSound("홍길동 Kim", 1);
        assertEquals("ㅎㄱㄷ kim", data.chosung);
        // Keypad digits for the Latin letters only: k, i and m are 5, 4 and 6. The space is
        // dropped.
        assertEquals("846546", data.dialchosung);
        assertEquals(18, data.groupid);

        HangulUtils.ChosungData latin = HangulUtils.getHangulInitialSound("Bob #1", 0);
        assertEquals("bob #1", latin.chosung);
        // b, o and b are 2, 6 and 2. The space, '#' and '1' add no digit.
        assertEquals("262", latin.dialchosung);
        // The group is the group of the lower-cased first character: 'b' gives 20.
        assertEquals(HangulUtils.getHangulInitialSound(latin.chosung.charAt(0)), latin.groupid);
    }

    @Test
    public void emptyAndNullNamesFallInTheOtherGroup() {
        // Null and empty names give empty strings and the "other" group 45.
        for (String name : new String[] {null, ""}) {
            HangulUtils.ChosungData data = HangulUtils.getHangulInitialSound(name, 1);
            assertEquals("", data.chosung);
            assertEquals("", data.dialchosung);
            assertEquals(45, data.groupid);
        }
        assertEquals(45, HangulUtils.getHangulInitialSound("#1", 1).groupid);
    }
}
