/*
 * Envelope with an optional image url, a spec name and unitPerPrinting.
 */
package com.cymezo.idPhotoVerify.model.http

class PrintResponse(val imageUrl: String?, val specName: String, val unitPerPrinting: Int) : BaseResponse()
