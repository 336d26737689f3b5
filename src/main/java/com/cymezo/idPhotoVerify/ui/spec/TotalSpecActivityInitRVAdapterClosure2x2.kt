package com.cymezo.idPhotoVerify.ui.spec

// No-op callback used by TotalSpecActivity.initRVAdapter
internal object TotalSpecActivityInitRVAdapterClosure2x2 : () -> Unit {
    override fun invoke() {
    }
}
