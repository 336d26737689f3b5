package com.cymezo.idPhotoVerify.view.tag

typealias FlowTagLayout = com.cymezo.ErcunIDPhoto.view.Tag.FlowTagLayout

typealias OnTagClickListener = com.cymezo.ErcunIDPhoto.view.Tag.OnTagClickListener
