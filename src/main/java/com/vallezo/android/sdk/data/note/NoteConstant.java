/*
 * Gathers the limits, delays, size thresholds, folder and key names, and type codes used by note
 * code. As interface fields, every value here is implicitly public, static and final, and classes
 * that implement the interface can use the values without qualifying them.
 */
package com.vallezo.android.sdk.data.note;

import android.graphics.Color;

public interface NoteConstant {
    /**
     * 20 * 1024 * 1024 is 20,971,520 bytes, or 20 MiB; products this size stay far below
     * Integer.MAX_VALUE, so int holds them.
     */
    int MAX_NOTE_ATTACHMENT_FILE_SIZE = 20 * 1024 * 1024;
    /**
     * 10 MiB is 10,485,760 bytes, and the cover limit below is 1 MiB, or 1,048,576 bytes.
     */
    int MAX_NOTE_BOOK_FILE_SIZE = 10 * 1024 * 1024;
    int NOTE_COVER_MAX_SIZE = 1024 * 1024;
    /**
     * The two export page sizes bound a range in millimetres, from 100 to 500.
     */
    int MIN_EXPORT_PAGE_SIZE_MM = 100;
    int MAX_EXPORT_PAGE_SIZE_MM = 500;
    int MAX_PRINT_NOTE_PAGE_COUNT = 100;
    int LIBRARY_LOAD_COUNT_ONCE = 500;
    int COMMON_BATCH_DATA_COUNT = 1000;
    int LIMIT_PURGE_NOTE_COUNT_ONCE = 1000;
    int SAVE_NOTE_TO_PB_BATCH_DATA_COUNT = 500;
    int COMMON_RECENT_NOTE_LIMIT_COUNT = 24;
    /**
     * Names ending in _MS are millisecond durations, so 5000 is five seconds.
     */
    int COMMON_DEVICE_QUIT_FAST_MODE_DELAY_TIME_MS = 5000;
    int COLOR_DEVICE_PEN_RESUME_DELAY_TIME_MS = 500;
    String CLOUD = "cloud";
    String CLOUD_BACKUP_TEMP_FILE_FOLDER = "cloud_backup_temp";
    String CLOUD_BACKUP_FILE_SAVE_FOLDER = "cloud_backup";
    String EXPORT_THIRD_PARTY_NOTE_DIR_NAME = "export_third_party_note";
    String NOTE_CACHE_DIR_NAME = ".noteCache";
    String NOTE_IMAGE_CAHCE_DIR_NAME = "images";
    String NOTE_THUMBNAIL_DIR_NAME = "thumbnail";
    int NORMAL_PEN_DEFAULT_SHAPE_LINE = 5;
    /**
     * The same 20 MiB product as the attachment limit, 20,971,520.
     */
    int MAX_SHAPES_JSON_SIZE = 20 * 1024 * 1024;
    int SAVE_PAGE_THUMBNAIL_RENDER_TIME_MS_THRESHOLD = 500;
    int COMMON_REPORT_TIME_MS = 1000;
    long REPORT_MIN_TIME_MS = 1000;
    int RENDER_DELAY_AFTER_RAW_DASH_LINE_DRAW_TIME_MS = 300;
    long NOTE_DOC_LOAD_REPORT_MIN_TIME_MS = 200;
    float MIN_STROKE_WIDTH_FOR_ENABLE_ANTI_ALIAS = 2.0f;

    /**
     * The three jump codes are the distinct values 1, 2 and 3.
     */
    int JUMP_BACKWARD = 1;
    int JUMP_FORWARD = 2;
    int JUMP_SPECIFIED = 3;
    float IMAGE_SHAPE_MIN_WIDTH = 100.0f;
    float IMAGE_SHAPE_MIN_HEIGHT = 100.0f;

    int MAX_SHAPE_LAYER_COUNT = 5;
    int NOTE_MODEL_PAGE_NAME_LIMIT_COUNT = 500;
    int SEARCH_RESULT_CONTENT_LENGTH = 10;

    int MIGRATE_LOAD_SHAPE_COUNT_ONCE = 1000;
    int MIGRATE_LOAD_RESOURCE_COUNT_ONCE = 1000;
    int MAX_RECENT_PICTURES_SIZE = 20;
    String KEY_QUIT_NOTE_CONTENT_DIRTY = "KEY_QUIT_NOTE_CONTENT_DIRTY";
    int ERASE_DELAY_RESUME_PEN_TIME = 500;

    float LINK_RECT_STROKE_WIDTH = 4.0f;
    String LINK_DATA_DIR = "LINK_DATA";
    String DRAFT_PAGE = "draftPage";

    String COPY_NOTE_SHAPES_PATH = "COPY_NOTE_SHAPES_PATH";
    String PRIVATE_CLIPBOARD_DATA_DIR = "PRIVATE_CLIPBOARD_DATA";
    String NOTE_PAGE_SNAPSHOT_DATA_DIR = "note_page_snapshot_data_dir";
    String NOTE_PAGE_SNAPSHOT_CLIPBOARD_DATA = "NOTE_PAGE_SNAPSHOT_CLIPBOARD_DATA";
    int COMMON_PEN_RESUME_DELAY_TIME_MS = 150;
    int PAGE_PEN_RESUME_DELAY_TIME = 600;
    int LIBRARY_FILTER_REFRESH_DELAY = 5000;
    int PEN_SHAPE_JSON_SIZE_PER_POINT = 205;
    int DISABLE_FUN_BACK_DURATION = 400;
    String RICH_TEXT_HISTORY_FILE = "-history";
    int RICH_TEXT_HISTORY_MAX_COUNT = 5;
    int RICH_TEXT_TODAY_HISTORY_MAX_COUNT = 3;
    float HWR_NEARBY_DISTANCE = 15;
    int   MAX_RECENT_TAG_SELECT_COUNT = 5;
    int   MAX_RECENT_COMMON_BACKGROUND_COUNT = 12;
    int   MAX_RECENT_GROUP_BACKGROUND_COUNT = 4;

    String TEXT = "Text";
    String COPY_POINTS = "CopyPoints";
    float VIEWPORT_SCALE_DEVIATION = 0.05F;
    boolean NOTE_POPUP_CAN_OUTSIDE_TOUCH = true;
    int GROUP_FILE_NAME_LIMIT_LENGTH = 30;

    String TYPE = "type";
    String ZOOM = "zoom";
    String SHAPE = "shape";
    String PAGE  = "page";
    String MATRIX_VALUES = "matrixValues";
    String POINTS_PATH = "pointsPath";
    /**
     * Although it is named in camel case, this is an interface field and is as final as the
     * others.
     */
    boolean fullRefreshWhenPage = false;
    boolean SHOW_ISOMETRIC = false;

    String SUPPORT_VERSION = "isSupportVersion";

    /**
     * The four type codes run consecutively from 100 to 103, so each one is distinct.
     */
    int TYPE_DOC = 100;
    int TYPE_DIR = 101;
    int TYPE_PAGE = 102;
    int TYPE_FILE_PAGE = 103;

    float  FILL_WIDTH_EXTRA_SCALE = 2.0f;
    float  CHARCOAL_STROKE_WIDTH_EXTRA_SCALE = 5.0f;
    float  BRUSH_STROKE_WIDTH_EXTRA_SCALE = 2.0f;
    float  PEN_STROKE_WIDTH_WITH_TILT_EXTRA_SCALE = 3.0f;

    float BITMAP_MIN_SIZE = 1.0f;

    int REPORT_PAGE_TIME = 2000;

    int BASE_SHAPE_JSON_SIZE = 2700;
    int GRAPHICAL_SHAPE_JSON_SIZE = 3065;
    int IMAGE_SHAPE_JSON_SIZE = 3950;
    int EDIT_TEXT_SHAPE_BASE_JSON_SIZE = 3850;
    int EDIT_TEXT_SHAPE_JSON_SIZE_PER_CHAR = 5;


    float  THUMBNAIL_WIDTH_HEIGHT_SCALE = 0.75f;

    float FILL_RECT_EXPAND_BASE_VALUE = 1.0f;
    float FILL_BITMAP_SCALE_VALUE = 0.75f;

    /**
     * Color.BLACK is the packed ARGB int 0xFF000000, so these colour fields hold an int, not a
     * Color object.
     */
    int FILL_DEFAULT_COLOR = Color.BLACK;

    int GRAPHICS_DEFAULT_COLOR = Color.BLACK;
    int GRAPHICS_DEFAULT_SHAPE_TYPE = 7;

    int SHAPE_REGULAR_POLYGON_SIZE_NUM = 5;
    int SHAPE_REGULAR_HEXAGON_SIZE_NUM = 6;

    int STROKE_ERASE_TOUCH_POINT_COUNT_THRESHOLD = 4;

    int DELAY_RENDER_SHAPE_TIME_MS = 500;
    /**
     * 3000 ms is three seconds, six times the 500 ms render delay above it.
     */
    int SHOW_RENDER_LOADING_TIME_MS = 3000;

    /**
     * This delay is declared as a long, unlike the int delays around it, so it fits long-typed
     * time arithmetic without widening.
     */
    long DELAY_SHOW_NOT_SUPPORT_VERSION_TIME_MS = 500;

    int DELAY_FLOAT_MOVE_RESUME_PEN_TIME_MS = 500;

    long REPORT_UPDATE_CLOUD_SIZE_TIME = 1000;

}
