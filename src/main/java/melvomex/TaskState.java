/*
 * Ten task states covering creation, preparation, connection, failure, cancel, add and download
 * phases; entries holds them in declaration order.
 */
package melvomex;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TaskState {
    CREATE,       //创建
    PREPARE,
    CONNECT,      //建立连接
    FAIL,
    SUCCESS_CANCEL,
    SUCCESS_ADDED,
    DOWNLOAD_FAIL,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_BEGIN,
    DOWNLOADING;

    private static final EnumEntries<TaskState> entries = EnumEntriesKt.enumEntries(values());
}
