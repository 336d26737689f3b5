/*
 * A class with no properties; its instances carry no data.
 */
package com.cymezo.idPhotoVerify.model.http

class SmudgeRequest
