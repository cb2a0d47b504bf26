package com.miratia.drawingboard.library.common.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * The time in ms, formatted with the pattern (SimpleDateFormat) in the default locale.
     */
    public static String getFormattedString(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The word with the object particle it takes in Korean (을 after a final consonant, 를 after
     * a vowel). Other languages need none, so the word comes back as it is.
     */
    public static String getAppendSuffix(Context context, String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null || !"ko".equals(locale.getLanguage())) {
            return word;
        }

        char last = word.charAt(word.length() - 1);
        if (last >= 0xAC00 && last <= 0xD7A3) {
            boolean hasFinalConsonant = (last - 0xAC00) % 28 != 0;
            return word + (hasFinalConsonant ? "을" : "를");
        }
        return word + "을(를)";
    }
}
