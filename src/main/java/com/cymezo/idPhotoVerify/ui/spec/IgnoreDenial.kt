package com.cymezo.idPhotoVerify.ui.spec

// No-op callback for a denied permission, used by TotalSpecActivity and NewSpecInfoActivity
internal object IgnoreDenial : () -> Unit {
    override fun invoke() {
    }
}
