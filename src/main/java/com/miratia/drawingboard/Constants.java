/*
 * Gathers shared compile-time constants: two disabled flags, action and message key strings, and
 * byte thresholds for storage checks; interface fields are implicitly public static final.
 */
package com.miratia.drawingboard;

public interface Constants {
    /*
    가이드 선 그리기 여부
     */
    boolean DRAW_GUIDE_LINE = false;

    /*
    프리뷰 갱신
     */
    String INVALIDATE_PREVIEW_ACTION = "INVALIDATE_PREVIEW_ACTION";

    /*
    개인 브러시 업데이트
     */
    String UPDATED_CUSTOM_BRUSH_ACTION = "UPDATED_CUSTOM_BRUSH_ACTION";

    /*
    사용가능 용량 체크
     */
    long STORAGE_LIMIT = 512 * 1024 * 1024;
    /**
     * 128 * 1024 * 1024 = 134,217,728 bytes, a quarter of STORAGE_LIMIT; the product is computed
     * in int, where it fits, before widening to long.
     */
    long STORAGE_LIMIT_RUNTIME = 128 * 1024 * 1024;
    String NOT_ENOUGH_STORAGE_NOTI_MSG = "NOT_ENOUGH_STORAGE_NOTI_MSG";
    String NOT_ENOUGH_STORAGE_NOTI_ACTION = "NOT_ENOUGH_STORAGE_NOTI_ACTION";
    String NOT_ENOUGH_STORAGE_POPUP_ACTION = "NOT_ENOUGH_STORAGE_POPUP_ACTION";
    String OUT_OF_MEMORY_NOTI_MSG = "OUT_OF_MEMORY_NOTI_MSG";
    String OUT_OF_MEMORY_NOTI_ACTION = "OUT_OF_MEMORY_NOTI_ACTION";

    boolean DEBUG_MODE = false;
}
