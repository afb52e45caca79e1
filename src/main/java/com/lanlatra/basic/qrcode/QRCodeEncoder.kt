/*
 * Turns text into a black-and-white barcode bitmap with ZXing and can then stamp a logo into its
 * centre. encode returns a mutable bitmap, which addLogo needs because it draws into that bitmap
 * through a Canvas.
 */
package com.lanlatra.basic.qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

/**
 * 二维码生成（zxing）。
 */
class QRCodeEncoder {
    /** 生成黑白码图（可修改的 Bitmap） */
    @Throws(WriterException::class)
    fun encode(content: String, format: BarcodeFormat, width: Int, height: Int): Bitmap {
        // UTF-8 keeps non-ASCII text intact, and a margin of 1 narrows the blank border around the
        // code.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = MultiFormatWriter().encode(content, format, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Pixels are stored row by row at index y * width + x, so with width 200 the point
                // (3, 1) lands at 203.
                pixels[y * width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    companion object {
        /** 在码图中央画上 logo（边长为码图的 1/5） */
        @JvmStatic
        fun addLogo(bitmap: Bitmap, logo: Bitmap) {
            // Example: a 300×250 bitmap gives size 50, left 125 and top 100, so the logo is scaled
            // into a 50-pixel square.
            val size = minOf(bitmap.width, bitmap.height) / 5
            val left = (bitmap.width - size) / 2
            val top = (bitmap.height - size) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + size, top + size), null)
        }
    }
}
