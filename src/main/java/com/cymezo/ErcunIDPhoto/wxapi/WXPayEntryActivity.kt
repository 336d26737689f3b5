package com.cymezo.ErcunIDPhoto.wxapi

import com.cymezo.idPhotoVerify.ui.wechat.WXPayActivity

// 微信支付结果回调页（微信固定调起 <applicationId>.wxapi.WXPayEntryActivity）
class WXPayEntryActivity : WXPayActivity()
