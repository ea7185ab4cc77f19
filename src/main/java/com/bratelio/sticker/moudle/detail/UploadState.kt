/*
 * A closed set of upload states: idle, loading, success and failure, each a stateless subclass.
 */
package com.bratelio.sticker.moudle.detail

sealed class UploadState {

    class IdleState : UploadState()
    class LoadingState : UploadState()
    class SuccessState : UploadState()
    class FailureState : UploadState()
}
