/*
 * Photo helpers that decode an image file at reduced size, rotate it by its EXIF orientation,
 * scale it, recompose it and encode it. composeWithBackdrop draws a base image, then lays a
 * top-to-bottom gradient over it. With opaque gradient colours, applyMask keeps that gradient
 * where a mask image is dark and clears it where the mask is bright: toGrayscale turns the mask
 * into alpha, and an XOR draw cuts it out of the gradient. compressToSize picks a JPEG quality
 * under a size limit through findQuality and measureJpegSizeKb. The helpers keep no state between
 * calls besides the constant colour matrix.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import com.cymezo.idPhotoVerify.model.http.Backdrop

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

import kotlin.math.max

object BitmapUtil {

    // copies the red channel into the alpha channel
    private val grayscaleMatrix =
        floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f)

    /**
     * Encodes at quality 100 and returns the absolute path. If the file cannot be opened for
     * writing, the error is logged and an empty string is returned. The stream is closed in either
     * case.
     */
    fun saveBitmap(bitmap: Bitmap, file: File, imgType: Bitmap.CompressFormat): String {
        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(file)
            bitmap.compress(imgType, 100, stream)
            return file.absolutePath
        } catch (e: FileNotFoundException) {
            LogUtil.logger.log(e)
        } finally {
            closeQuietly(stream)
        }
        return ""
    }

    fun toGrayscale(source: Bitmap): Bitmap {
        // ALPHA_8 keeps only an alpha channel, so with grayscaleMatrix each output alpha equals
        // the source red value: a white mask pixel becomes opaque and a black one fully
        // transparent.
        val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(grayscaleMatrix)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return bitmap
    }


    /**
     * Integer division comes before subtracting one, so 5000 bytes gives 5000 / 1024 = 4, then 3,
     * and anything under 1024 bytes gives -1.
     */
    fun getJpegSizeKb(bitmap: Bitmap): Int {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.size() / 1024 - 1
    }


    /**
     * Partly or fully transparent source pixels end up blended over white, so the result has no
     * transparent areas and has the source's size.
     */
    fun withWhiteBackground(alphaBmp: Bitmap): Bitmap {
        val bitmap = Bitmap.createBitmap(alphaBmp.width, alphaBmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE

        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(alphaBmp, 0f, 0f, paint)
        return bitmap
    }

    /**
     * Reads the pixel bytes as four per pixel, taking the first three as red, green and blue. It
     * rewrites them in place as packed three-byte blue, green, red triples.
     */
    fun toBgrBytes(image: Bitmap): ByteArray {
        val buffer = ByteBuffer.allocate(image.byteCount)
        image.copyPixelsToBuffer(buffer)
        val bytes = buffer.array()
        val imageSize = bytes.size / 4
        // Each pixel's bytes are read into locals before its writes. Writes for pixel i land at
        // 3i..3i+2, below the next read at 4i+4, so no unread byte is overwritten. The array keeps
        // its full length, and the triples fill its first three quarters.
        for (i in 0 until imageSize) {
            val red = bytes[i * 4 + 0]
            val green = bytes[i * 4 + 1]
            val blue = bytes[i * 4 + 2]
            bytes[i * 3 + 0] = blue
            bytes[i * 3 + 1] = green
            bytes[i * 3 + 2] = red
        }
        return bytes
    }

    /**
     * Returns null for a null drawable or for one without a positive intrinsic size. A
     * BitmapDrawable holding a bitmap returns that same bitmap object. Any other drawable is drawn
     * into a new ARGB_8888 bitmap of its intrinsic size.
     */
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        var bitmap: Bitmap? = null

        if (drawable != null) {
            if (drawable is BitmapDrawable) {
                if (drawable.bitmap != null) {
                    return drawable.bitmap
                }
            }

            if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                bitmap = null
            } else {
                bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                // Bounds must match the canvas before drawing, otherwise the drawable paints into
                // whatever bounds it already had.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }
        return bitmap
    }


    /**
     * Width and height are scaled independently, so the aspect ratio can change: a 400x300 bitmap
     * asked for 200x200 gets factors 0.5 and about 0.667.
     */
    fun scaleBitmap(targetWidth: Int, targetHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = targetWidth.toFloat() / width
        val scaleHeight = targetHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight) //长和宽放大缩小的比例
        val resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        return resizeBmp
    }

    fun scale(targetWidth: Int, targetHeight: Int, bitmap: Bitmap) = scaleBitmap(targetWidth, targetHeight, bitmap)


    /**
     * The result takes the base image's size. The masked gradient is blended over it from the
     * top-left corner, so a mask of a different size covers only its own area.
     */
    fun composeWithBackdrop(back: Bitmap, mask: Bitmap, backdrop: Backdrop): Bitmap {
        val bitmap = Bitmap.createBitmap(back.width, back.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(back, 0f, 0f, paint)
        val maskedModel = applyMask(mask, backdrop)
        canvas.drawBitmap(maskedModel, 0f, 0f, paint)
        return bitmap
    }


    /**
     * The gradient fills the whole canvas first, then the alpha-only mask is drawn with XOR. Where
     * mask alpha is 1, an opaque gradient is removed; where it is 0, the gradient stays. Values in
     * between leave alpha at 1 minus the mask alpha.
     */
    private fun applyMask(bitmap: Bitmap, backdrop: Backdrop): Bitmap {
        @Suppress("NAME_SHADOWING")
        val bitmap = toGrayscale(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        val masked = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(masked)
        val gradientDrawable = createGradient(backdrop)
        gradientDrawable.setBounds(0, 0, bitmap.width, bitmap.height)
        gradientDrawable.draw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return masked
    }

    private fun createGradient(backdrop: Backdrop): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                backdrop.realStartColor(),
                backdrop.realEndColor()
            )
        )
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes pixels with a
     * sample size derived from the requested size. A null request counts as ratio 1 on that side.
     * An IOException is logged and gives null, and both streams are closed in every case.
     */
    fun decodeSampledFile(
        picturePath: String,
        reqWidth: Int?,
        reqHeight: Int?
    ): Bitmap? {
        val file = File(picturePath)
        var reader: BufferedInputStream? = null
        var stream: FileInputStream? = null
        var bitmap: Bitmap? = null
        try {
            stream = FileInputStream(file)
            reader = BufferedInputStream(stream)
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFileDescriptor(stream.fd, null, opt)
            val width = opt.outWidth
            val height = opt.outHeight
            val heightRatio =
                if (reqHeight == null) 1.0 else height * 1.0 / reqHeight
            val widthRatio =
                if (reqWidth == null) 1.0 else width * 1.0 / reqWidth

            opt.inSampleSize = 1
            // Sampling starts only once a ratio reaches 2, and the larger ratio is truncated. A
            // 4000x3000 image requested at 1000x1000 gives ratios 4.0 and 3.0, so inSampleSize is
            // 4; ratios of 1.9 keep it at 1.
            if (widthRatio >= 2 || heightRatio >= 2) {
                opt.inSampleSize = max(widthRatio, heightRatio).toInt()
            }
            opt.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeStream(reader, null, opt)
        } catch (e: IOException) {
            LogUtil.logger.log(e)
        } finally {
            closeQuietly(reader)
            closeQuietly(stream)
        }
        return bitmap
    }


    /**
     * Returns the given bitmap itself when the path is null or empty or no rotation is needed.
     * Otherwise it returns a new bitmap turned by 90, 180 or 270 degrees, with width and height
     * swapped for 90 and 270.
     */
    fun rotateByExif(path: String?, bitmap: Bitmap): Bitmap {
        var rotate = 0
        if (!(path.isNullOrEmpty())) {
            rotate = readExifRotation(path)
        }
        if (rotate == 0) return bitmap

        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

    }


    /**
     * A missing tag reads as 1. Codes other than the three below, including the mirrored ones,
     * give 0, and an unreadable file is logged and also gives 0.
     */
    private fun readExifRotation(path: String): Int {
        var rotate = 0
        try {
            val exif = android.media.ExifInterface(path)
            val orientation = exif.getAttributeInt("Orientation", 1)
            // EXIF orientation codes: 6 = 90°, 3 = 180°, 8 = 270°
            when (orientation) {
                6 -> rotate = 90
                3 -> rotate = 180
                8 -> rotate = 270
            }
        } catch (e: IOException) {
            LogUtil.logger.log(e)
        }
        return rotate
    }

    fun createEmptyBitmap(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    }

    /**
     * Returns a JPEG quality rather than encoded bytes. Without a maximum the quality stays 100.
     * With one, findQuality gives a starting value and the loop lowers it one step at a time. A
     * final size below minSizeKb throws a RuntimeException, and so does an IOException, which is
     * logged and wrapped.
     */
    fun compressToSize(bitmap: Bitmap, maxSizeKb: Int?, minSizeKb: Int): Int {
        val stream = ByteArrayOutputStream()
        var quality = 100
        try {
            var size = measureJpegSizeKb(bitmap, stream, quality)
            if (maxSizeKb != null) {
                quality = findQuality(bitmap, maxSizeKb, stream)

                // measureJpegSizeKb appends to the shared stream, so it is emptied before each
                // measurement; otherwise the sizes would add up.
                stream.reset()
                size = measureJpegSizeKb(bitmap, stream, quality)

                // The search result can still encode at or above the limit, so this loop steps
                // down until the size is strictly below maxSizeKb. It stops at quality 0 even if
                // the size is still too large.
                while (size >= maxSizeKb && quality > 0) {
                    quality--
                    stream.reset()

                    size = measureJpegSizeKb(bitmap, stream, quality)
                    LogUtil.logger.log("in while quality: $quality" + " size: " + size)
                }
            }

            if (size < minSizeKb) {
                throw RuntimeException("无法保存满足条件的图片")
            }
        } catch (e: IOException) {
            LogUtil.logger.log(e)
            LogUtil.logger.log(" error in saving photo " + e.localizedMessage)
            throw RuntimeException(e)
        } finally {
            closeQuietly(stream)
        }

        return quality
    }

    /**
     * Binary search over qualities 1 to 100 for the highest one that encodes below targetKb,
     * relying on size growing with quality. If every tested quality fits, lo climbs through 51,
     * 76, 89, 95, 98 and 100, and 100 is returned. If none fits, hi falls through 49, 24, 11, 5, 2
     * and 0, and (0 + 1) / 2 = 0 is returned.
     */
    private fun findQuality(bitmap: Bitmap, targetKb: Int, stream: ByteArrayOutputStream): Int {
        var lo = 1
        var hi = 100
        while (hi > lo) {
            val quality = (hi + lo) / 2
            stream.reset()
            val size = measureJpegSizeKb(bitmap, stream, quality)
            if (size < targetKb) {
                lo = quality + 1
            } else {
                hi = quality - 1
            }
            LogUtil.logger.log("quality: $quality size: $size")
        }
        return (hi + lo) / 2
    }

    /**
     * The returned size includes whatever the stream already held. 1536 bytes gives 1.5.
     */
    private fun measureJpegSizeKb(bitmap: Bitmap, stream: ByteArrayOutputStream, quality: Int): Double {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)//这里jpg的压缩带来了损失
        return stream.size() * 1.0 / 1024
    }

    /**
     * Keeps the aspect ratio with one factor for both axes. Landscape bitmaps fit the target width
     * and all others fit the target height, so 400x300 with target 200x200 becomes 200x150. The
     * other side can exceed its target.
     */
    fun scaleToFit(targetWidth: Int, targetHeight: Int, bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = targetWidth.toFloat() / width
        val scaleHeight = targetHeight.toFloat() / height

        val matrix = Matrix()
        if (width > height) {
            matrix.postScale(scaleWidth, scaleWidth) //等比缩放
        } else {
            matrix.postScale(scaleHeight, scaleHeight)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    fun rotate180(img: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(180f)
        val rotated = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        return rotated
    }

    /**
     * Re-encodes as a quality-100 JPEG in memory, then decodes it twice: first for the dimensions
     * only, then at the sample size from calculateInSampleSize. The !! throws if the second decode
     * yields null.
     */
    fun resampleBitmap(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val stream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val imageStream = ByteArrayInputStream(stream.toByteArray())
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeStream(imageStream, null, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
        bmp = BitmapFactory.decodeStream(ByteArrayInputStream(stream.toByteArray()), null, options)
        return bmp!!
    }

    /**
     * Doubles the sample size while either half-dimension divided by it still exceeds the request,
     * and only when both raw sides exceed it. For 4000x3000 with a 1000x1000 request, the halves
     * are 2000x1500; at 2 they become 1000 and 750, so 2 is returned. An image larger on one side
     * only keeps 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val rawHeight = options.outHeight
        val rawWidth = options.outWidth
        var inSample = 1
        if (rawWidth > reqWidth && rawHeight > reqHeight) {
            val halfWidth = rawWidth / 2
            val halfHeight = rawHeight / 2
            while (halfWidth / inSample > reqWidth || halfHeight / inSample > reqHeight) {
                inSample *= 2
            }
        }

        LogUtil.logger.log(inSample.toString())
        return inSample
    }
}
