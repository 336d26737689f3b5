package com.cymezo.idPhotoVerify.ui.spec

object NewSpecInfoActivityCheckPermissionWriteClosure2 : () -> Unit {

    override fun invoke() {/* do nothing */
    }
}
