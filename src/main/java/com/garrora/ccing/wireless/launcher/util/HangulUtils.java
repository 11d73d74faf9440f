/*
 * Classifies characters into initial-sound groups and turns names into initial-sound and dial-pad
 * digit strings for search. The char overload of getHangulInitialSound does the classifying, and
 * the String overload applies it to each char to fill a ChosungData. getEnglishInitialSound turns
 * a group into its rank in the Latin-first order that the static block builds.
 */
package com.garrora.ccing.wireless.launcher.util;

/**
 * 초성(initial consonant) tools for the contact and application search.
 * Groups: 0..18 = the Korean initial sounds, 19..44 = a..z, 45 = anything else.
 */
public class HangulUtils {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;
    /**
     * Syllables sharing one initial sound form a run of 588 (21 vowels times 28 finals) in
     * Unicode, so dividing the offset from 가 by it gives the initial index.
     */
    private static final int HANGUL_INITIAL_UNIT = 588;
    private static final char JAMO_BEGIN = 0x3131;
    private static final char JAMO_END = 0x314E;
    private static final int ALPHABET_GROUP = 19;
    public static final int OTHER_GROUP = 45;

    public static final char[] INITIAL_SOUND = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ',
            'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    public static final char[] INITIAL_ALPHABET = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    /**
     * Indexed by group: 19 initials, then a to z, then '#' at index 45, so charAt(group) gives
     * each group's label.
     */
    public static final char[] MULTIPLE_INITIAL_SOUND = (new String(INITIAL_SOUND) + new String(INITIAL_ALPHABET) + "#")
            .toCharArray();

    /** The groups in the order of the non-Korean sort: Latin, Hangul, other. */
    public static final int[] INITIAL_ALPHABET_CHOSUNG_NUMBER = new int[OTHER_GROUP + 1];

    /** The dial-pad digit of each Korean initial sound (ㄱㅋ 4, ㄴㄹ 5, ㄷㅌ 6, ㅂㅍ 7, ㅅㅎ 8, ㅈㅊ 9, ㅇㅁ 0). */
    private static final String KOREAN_DIAL = "4456650778809994678";
    private static final String ALPHABET_DIAL = "22233344455566677778889999";

    static {
        // Fills ranks 0..25 with groups 19..44, ranks 26..44 with groups 0..18 and rank 45 with
        // 45, so 'a' ranks 0 and ㄱ ranks 26.
        int i = 0;
        for (int group = ALPHABET_GROUP; group < OTHER_GROUP; group++) {
            INITIAL_ALPHABET_CHOSUNG_NUMBER[i++] = group;
        }
        for (int group = 0; group < ALPHABET_GROUP; group++) {
            INITIAL_ALPHABET_CHOSUNG_NUMBER[i++] = group;
        }
        INITIAL_ALPHABET_CHOSUNG_NUMBER[i] = OTHER_GROUP;
    }

    public static class ChosungData {
        public String chosung;
        public String dialchosung;
        public int groupid;
    }

    private static int alphabetIndex(char c) {
        // Lower-casing first makes 'B' give 1; letters outside ASCII a to z give -1.
        char lower = Character.toLowerCase(c);
        return lower >= 'a' && lower <= 'z' ? lower - 'a' : -1;
    }

    private static int jamoIndex(char c) {
        // Only the 19 initial jamo match; vowels such as ㅏ and clusters such as ㄳ give -1.
        for (int i = 0; i < INITIAL_SOUND.length; i++) {
            if (INITIAL_SOUND[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** 1 = Latin letter, 2 = Hangul, 0 = other. */
    public static int getKoreaOrEnglish(char c) {
        if (alphabetIndex(c) >= 0) {
            return 1;
        }
        // Both precomposed syllables and compatibility jamo count as Korean, including vowel jamo.
        if ((c >= HANGUL_BEGIN && c <= HANGUL_END) || (c >= JAMO_BEGIN && c <= JAMO_END)) {
            return 2;
        }
        return 0;
    }

    /** The key index on its keypad: a..z 0..25, Korean initial sound 0..18, -1 otherwise. */
    public static int getInitialSound(char c) {
        if (alphabetIndex(c) >= 0) {
            return alphabetIndex(c);
        }
        if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
            // For 나 (0xB098) the offset is 1176, and 1176 / 588 = 2, which is ㄴ.
            return (c - HANGUL_BEGIN) / HANGUL_INITIAL_UNIT;
        }
        return jamoIndex(c);
    }

    /** The group of the char: Hangul 0..18, Latin 19..44, else 45. */
    public static int getHangulInitialSound(char c) {
        if (alphabetIndex(c) >= 0) {
            return ALPHABET_GROUP + alphabetIndex(c);
        }
        // A vowel jamo is Korean by getKoreaOrEnglish but has no initial index, so it falls
        // through to group 45.
        if (getKoreaOrEnglish(c) == 2 && getInitialSound(c) >= 0) {
            return getInitialSound(c);
        }
        return OTHER_GROUP;
    }

    /** The sort key of the non-Korean locale: Latin before Hangul before other. */
    public static int getEnglishInitialSound(char c) {
        int group = getHangulInitialSound(c);
        for (int i = 0; i < INITIAL_ALPHABET_CHOSUNG_NUMBER.length; i++) {
            if (INITIAL_ALPHABET_CHOSUNG_NUMBER[i] == group) {
                return i;
            }
        }
        return OTHER_GROUP;
    }

    /**
     * For each char, a Korean syllable or initial jamo adds its initial and dial digit, a Latin
     * letter adds its lower-case form and keypad digit, and anything else is copied with no digit,
     * so dialchosung can be shorter. Example "김A1": 김 gives ㄱ and 4, A gives a and 2, 1 is copied,
     * so chosung is "ㄱa1" and dialchosung "42".
     */
    public static ChosungData getHangulInitialSound(String name, int type) {
        ChosungData data = new ChosungData();
        StringBuilder chosung = new StringBuilder();
        StringBuilder dial = new StringBuilder();
        // A null name yields empty strings and group 45.
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                int group = getHangulInitialSound(c);
                if (group < ALPHABET_GROUP) {
                    chosung.append(INITIAL_SOUND[group]);
                    dial.append(KOREAN_DIAL.charAt(group));
                } else if (group < OTHER_GROUP) {
                    chosung.append(INITIAL_ALPHABET[group - ALPHABET_GROUP]);
                    // Letter index 10 ('k') picks '5', as on a phone keypad.
                    dial.append(ALPHABET_DIAL.charAt(group - ALPHABET_GROUP));
                } else {
                    chosung.append(c);
                }
            }
        }
        data.chosung = chosung.toString();
        data.dialchosung = dial.toString();
        // Each chosung char is a jamo, a lower-case letter or the original char, so re-classifying
        // the first gives the same group as the name's first char; an empty name gives 45.
        data.groupid = data.chosung.isEmpty() ? OTHER_GROUP : getHangulInitialSound(data.chosung.charAt(0));
        return data;
    }
}
