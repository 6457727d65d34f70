/*
 * Returns the MD5 digest of a string as lowercase hex, or an empty string if hashing throws.
 */
package co.i84000.readingroom.library.utils

import java.security.MessageDigest

class MD5Calculator {
    companion object {
        fun md5(string: String): String {
            try {
                val instance: MessageDigest = MessageDigest.getInstance("MD5")
                val digest:ByteArray = instance.digest(string.toByteArray())
                val sb = StringBuffer()
                for (b in digest) {
                    // Masking turns the signed byte into a value from 0 to 255, and a single hex
                    // digit gets a leading zero, so byte 0x0A becomes 0a and every byte yields
                    // exactly two characters.
                    var i :Int = b.toInt() and 0xff
                    var hexString = Integer.toHexString(i)
                    if (hexString.length < 2) {
                        hexString = "0$hexString"
                    }
                    sb.append(hexString)
                }
                return sb.toString()

            } catch (e: Throwable) {

            }
            return ""
        }
    }
}
