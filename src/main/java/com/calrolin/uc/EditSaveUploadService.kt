package com.calrolin.uc

/**
 * Uploads of stickers saved from the editor. A task left while signed out is kept as JSON under
 * "UserUploadTask:EditSaveRecord" until UserCenterPublisher reads it after a login.
 */
class EditSaveUploadService {
    class EditSaveTask
}
