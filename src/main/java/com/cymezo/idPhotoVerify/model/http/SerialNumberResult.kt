/*
 * Serializable holder for one serial number string, like the figure and marry variants.
 */
package com.cymezo.idPhotoVerify.model.http

import java.io.Serializable

data class SerialNumberResult(val serialNumber: String) : Serializable
