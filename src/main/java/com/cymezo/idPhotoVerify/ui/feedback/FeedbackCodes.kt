package com.cymezo.idPhotoVerify.ui.feedback

/**
 * 反馈相关常量
 */
object FeedbackCodes {
    /** 空闲 */
    const val STATE_IDLE = 0
    /** 加载中 */
    const val STATE_LOADING = 1
    /** 完成 */
    const val STATE_DONE = 4
}
