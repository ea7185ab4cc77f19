package com.calrolin.uc

/**
 * Uploads of simple-DIY stickers. A task left while signed out is kept as JSON under
 * "UserUploadTask:SimpleDIYRecord" until UserCenterPublisher reads it after a login.
 */
class SimpleDIYUploadService {
    class SimpleDIYTask
}
