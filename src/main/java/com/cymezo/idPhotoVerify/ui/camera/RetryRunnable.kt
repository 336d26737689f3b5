/*
 * Repeats the poll with the consumer's stored activity, image key and task id.
 */
package com.cymezo.idPhotoVerify.ui.camera

internal class RetryRunnable(private val consumer: ProductionRetryConsumer) : Runnable {
    override fun run() {
        consumer.activity.getMakeImage(consumer.imageKey, consumer.taskid)
    }
}
