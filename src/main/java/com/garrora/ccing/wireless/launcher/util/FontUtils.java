package com.garrora.ccing.wireless.launcher.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from assets/fonts/ and caches each by path for the life of the process.
 */
public class FontUtils {

    // 폰트 캐싱을 위한 HashMap 생성
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    // Font파일의 이름을 받아서 typeface객체 반환해주는 메소드 생성
    private static Typeface getFont(Context c, String fontFileName) {
        // asset 내 Font파일의 경로 String
        String fontPath = "fonts/" + fontFileName;

        Typeface tf = fontCache.get(fontPath);

        // 캐싱된 Font가 없으면
        if (tf == null) {
            try {
                // asset의 font폴더에서 Font파일을 읽어옴
                tf = Typeface.createFromAsset(c.getAssets(), fontPath);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so each call tries the asset read
                // again; callers must handle null.
                return null;
            }
            // 만들어진 tf객체를 HashMap으로 캐싱시킨다.
            fontCache.put(fontPath, tf);
        }
        // tf객채를 반환한다.
        return tf;
    }

    /**
     * File names must match the asset names exactly, including case.
     */
    public static Typeface getNanumBarunGothic(Context context) {
        return getFont(context, "NanumBarunGothic.ttf");
    }

    public static Typeface getNanumBarunGothicLight(Context context) {
        return getFont(context, "NanumBarunGothicLight.ttf");
    }

    public static Typeface getQuickSand(Context context) {
        return getFont(context, "Quicksand_Book_0.ttf");
    }

    public static Typeface getQuickSandBold(Context context) {
        return getFont(context, "Quicksand_Bold_0.ttf");
    }

    public static Typeface getNanumPen(Context context) {
        return getFont(context, "NanumPen_0.ttf");
    }
}
