/*
 * Bare envelope with only the inherited code and error fields.
 */
package com.cymezo.idPhotoVerify.model.http

class LoginResult : BaseResponse()
