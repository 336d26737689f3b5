/*
 * Envelope with an optional Order list under orderListFinalOrdered.
 */
package com.cymezo.idPhotoVerify.model.http

class Orders(val orderListFinalOrdered: List<Order>?) : BaseResponse()
