/*
 * Reports a named click event through EventReporter.
 */
package com.cymezo.idPhotoVerify.util

fun String.click() = EventReporter.reportEvent(this)

fun reportClick(name: String) = name.click()

fun report(name: String) = name.click()
