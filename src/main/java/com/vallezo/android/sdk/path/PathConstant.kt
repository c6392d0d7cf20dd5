/*
 * Holds bare directory and file name segments, none containing a separator, as compile-time
 * constants; each const val is inlined into callers, so a changed value only takes effect in code
 * recompiled against it.
 */
package com.vallezo.android.sdk.path

object PathConstant {
    const val APP_DIR_NAME = "app"
    const val DATA_DIR_NAME = "data"
    const val CONTENT_DIR_NAME = "content"
    const val DATA_REPOSITORY_DIR_NAME = "dataRepository"
    const val SHAPE_DIR_NAME = "shape"
    const val COUCH_DATABASE_DIR_NAME = "couch"
    const val TEMPLATE_DIR_NAME = "template"
    const val CONFIG_BACKUP_NAME = "config-backup"
    const val THUMBNAIL_DIR_NAME = "thumbnail"
    const val LOCAL_EXTRA_DIR_NAME = "extra"
    const val LOG_DIR_NAME = "log"
    /**
     * Capitalized, like NETDISK_DIR_NAME; on case-sensitive file systems "Backup" and "backup"
     * name different entries.
     */
    const val BACKUP_DIR_NAME = "Backup"

    const val PB_DIR_NAME = "pb"
    const val DOC_TAG_DIR_NAME = "docTag"
    const val PAGE_TAG_DIR_NAME = "pageTag"
    const val JSON_DIR_NAME = "json"

    const val DOCUMENT_DIR_NAME = "document"

    const val LOCAL_DOC_DIR_NAME = "doc"

    const val NETDISK_DIR_NAME = "NetDisk"

    const val EMBED_DATA_DIR_NAME = "embed"
    const val EMBED_PDF_DIR_NAME = "pdf"

    const val LOCAL_CACHE_DIR_NAME = "cache"
    const val LOCAL_FONT_NAME = "font"
    const val LOCAL_TEMPLATE_RES_NAME = "templateRes"
    const val LOCAL_COVER_RES_NAME = "coverRes"
    const val LOCAL_PAGE_MODEL_DIR_NAME = "pageModel"
    const val LOCAL_STASH_DIR_NAME = "stash"
    const val SHARE_RESOURCE_DIR_NAME = "shareResource"
    const val LOCAL_TAG_DIR_NAME = "tag"
    const val LOCAL_NOTE_DIR_NAME = "note"
    const val LOCAL_PAGE_DIR_NAME = "page"
    const val LOCAL_LINK_DIR_NAME = "link"
    const val LOCAL_VIRTUAL_DIR_NAME = "virtual"
    const val ARCHIVED_SHAPE_DIR_NAME = "archivedShape"
    const val LOCAL_RESOURCE_DIR_NAME = "resource"
    const val LOCAL_EXCERPT_DIR_NAME = "excerpt"
    const val EXPORT_DIR_NAME = "export"
    const val EXPORT_USER_DATA = "userData"
    const val LOCAL_EXCERPT_COLLECTION_DIR_NAME = "excerptCollection"
    /**
     * Same value as OSS_POINT_DIR_NAME, so both resolve to one entry if joined onto the same
     * parent directory.
     */
    const val LOCAL_POINT_DIR_NAME = "point"

    const val OSS_BOOK_DIR_NAME = "book"
    const val OSS_POINT_DIR_NAME = "point"

    /**
     * Equal to THUMBNAIL_DIR_NAME, as OSS_RESOURCE_DIR_NAME equals LOCAL_RESOURCE_DIR_NAME;
     * renaming one does not rename its twin.
     */
    const val OSS_THUMBNAIL_DIR_NAME = "thumbnail"
    const val OSS_RESOURCE_DIR_NAME = "resource"

    const val TEMP_DIR_NAME = "temp"

    const val RECENT_DIR_NAME = "recent"
    const val COVER_DIR_NAME = "cover"

    /**
     * The leading dot makes this a hidden name by Unix convention, so directory listings that skip
     * dot entries will not show it.
     */
    const val FILE_LOCKS_NAME = ".locks"
}
