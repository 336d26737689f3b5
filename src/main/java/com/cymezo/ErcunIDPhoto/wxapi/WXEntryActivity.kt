package com.cymezo.ErcunIDPhoto.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXActivity

// 微信登录结果回调页（微信固定调起 <applicationId>.wxapi.WXEntryActivity）
class WXEntryActivity : WXActivity()
