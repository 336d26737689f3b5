/*
 * Declares a stateless singleton with no members, usable wherever a value carrying no data is
 * needed.
 */
package com.cymezo.idPhotoVerify.model

object None
