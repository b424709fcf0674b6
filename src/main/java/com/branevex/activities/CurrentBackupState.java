/*
 * Lists the launcher's restore and passcode-recovery stages that onResume replays.
 */
package com.branevex.activities;

enum CurrentBackupState {
    FORGOT_PASSCODE_RECOVERED,
    FORGOT_PASSCODE_IN_PROGRESS,
    CHECK_BACKUP,
    PRE_BACKUP_DOWNLOAD,
    POST_BACKUP_DOWNLOAD,
    NONE;
}
