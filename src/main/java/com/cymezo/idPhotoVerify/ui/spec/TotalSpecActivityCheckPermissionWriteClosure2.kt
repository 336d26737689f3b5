package com.cymezo.idPhotoVerify.ui.spec

// No-op callback used by TotalSpecActivity.checkPermissionWrite
internal object TotalSpecActivityCheckPermissionWriteClosure2 : () -> Unit {
    override fun invoke() {
    }
}
