/*
 * Class with no properties, used as SmudgeResponse's result type.
 */
package com.cymezo.idPhotoVerify.model.http

class SmudgeResult
