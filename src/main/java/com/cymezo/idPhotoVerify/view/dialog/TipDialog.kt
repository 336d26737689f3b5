package com.cymezo.idPhotoVerify.view.dialog

typealias TipDialog = com.cymezo.ErcunIDPhoto.fragment.TipDialog
