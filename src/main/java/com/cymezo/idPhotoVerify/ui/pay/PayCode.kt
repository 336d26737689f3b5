/*
 * Parses a numeric string once at construction and splits it by division by 499 into a quotient
 * and a remainder. Each check matches one fixed pair, so at most one check is true.
 */
package com.cymezo.idPhotoVerify.ui.pay

class PayCode(codeString : String){
    /**
     * Integer.parseInt throws NumberFormatException on empty, non-numeric or out-of-int-range
     * text, so construction fails there.
     */
    private val quotient = Integer.parseInt(codeString) / 499
    private val remainder = Integer.parseInt(codeString) % 499

        fun isCodeOne() = (quotient == 12 && remainder == 13)
        fun isCodeTwo() = (quotient == 16 && remainder == 16)
        fun isCodeThree() = (quotient == 18 && remainder == 18)

}
