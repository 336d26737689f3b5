/*
 * A second name for ApiService; both refer to the same interface.
 */
package com.cymezo.idPhotoVerify.http

typealias OssService = ApiService
