/*
 * Serializable holder for one serial number string, as the only field.
 */
package com.cymezo.idPhotoVerify.model.http

import java.io.Serializable

data class MarrySerialNumberResult(val serialNumber: String) : Serializable
