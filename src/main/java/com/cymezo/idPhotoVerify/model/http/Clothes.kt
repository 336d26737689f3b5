/*
 * Response listing clothes in named groups, each with its own Cloth list.
 */
package com.cymezo.idPhotoVerify.model.http

class Clothes(val data: List<Group>?) : BaseResponse() {
    data class Group(val groupName: String, val value: List<Cloth>)
}
