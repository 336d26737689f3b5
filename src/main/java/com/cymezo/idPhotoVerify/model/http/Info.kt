/*
 * Account details envelope: bind flag, nickname, two Long balance fields, nick id and head url.
 */
package com.cymezo.idPhotoVerify.model.http

class Info(val result: Result) : BaseResponse() {
    data class Result(
            val whether_bind_account: Boolean,
            val nickname: String?,
            val balance_amount: Long,
            val nick_id: String?,
            val head_url: String?,
            val balance: Long
    )
}
