package com.miratia.drawingboard.library.data;

/**
 * 커맨드에 대한 정의 집합
 */
public interface CommandDefinition {

    // 커맨드 아이디에 대한 정의
    enum COMMAND_ID {
        CMD_SAVE_FILE_ITEM,
        CMD_SAVE_TO_ALBUM,
        CMD_DEL_FILE_ITEM,
        CMD_DEL_TEMP_FILE_ITEM,
        CMD_GET_FILE_ITEM_LIST,
        CMD_GET_FILE_ITEM_DETAIL,
        CMD_COPY_FILE_ITEM,
        CMD_CLONE_FILE_ITEM,
        CMD_RENAME_FILE_ITEM,
        CMD_LOCK_FILE_ITEM,
        CMD_DRAWING_PUSH_ITEM,
        CMD_DRAWING_UNDO,
        CMD_DRAWING_REDO,
        CMD_DRAWING_COPY,
        CMD_ADD_COLOR,
        CMD_DELETE_COLOR,
        CMD_GET_COLOR_LIST,
        CMD_CLEAR_TEMP_FILES,
        CMD_RESTORE_SAVE_STATE,
        CMD_ASYNC_RUNNABLE,
        CMD_LOAD_BITMAP,
        CMD_CROP_BITMAP,
        CMD_GET_IMAGE_FILE_LIST,
        CMD_DELETE_CUSTOM_BRUSH,
        CMD_SAVE_COPIED_IMAGE
    }

    /**
     * The stray semicolons are empty declarations and have no effect.
     */
    ;

    // 에러코드 정의
    interface ErrorCode {
        /**
         * Success is zero and every failure is negative, so result < 0 means an error.
         */
        int C_SUCCESS = 0;    // 정상 처리
        int C_ERROR = -1;    // 알 수 없는 에러
        int C_DUPLICATE = -2;    // 이름이 중복된 경우
        int C_OUT_OF_MEMORY = -3;    // 메모리가 부족한 경우
        int C_NOT_ENOUGH_STORAGE = -4;
        int C_FAIL_TO_CREATE_FILE = -5;
    }

    ;
}
