/*
 * Defines two compile-time limits: maxRetries of 10 and timeoutSeconds computed as 300.
 */
package com.cymezo.idPhotoVerify.ui.feedback

/**
 * 反馈业务常量
 */
object FeedbackLimits {
    const val maxRetries = 10
    const val timeoutSeconds = 3 * 100
}
