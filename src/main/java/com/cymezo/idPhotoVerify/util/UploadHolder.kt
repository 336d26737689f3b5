/*
 * Declares an empty `UploadHolder` class that has no members or behaviour.
 */
package com.cymezo.idPhotoVerify.util

class UploadHolder {
}
