/*
 * An empty class with no members or constructor parameters.
 */
package com.cymezo.idPhotoVerify.ui.pay

class PayHelper
