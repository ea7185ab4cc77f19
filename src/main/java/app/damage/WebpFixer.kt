/*
 * Checks whether a WebP sticker's EXIF chunk holds a fixed TIFF wrapper around a JSON payload, and
 * rewrites the file without that chunk when it does not. readExif walks the RIFF chunk list to
 * find the EXIF payload and its byte offset. isAlreadyValid judges the file from that result, and
 * rewriteFile uses the same offset to copy everything before the EXIF chunk header into a new RIFF
 * container through a temporary file. repairSticker is the public entry: it filters files, reports
 * damage, then calls repair, which checks validity again before rewriting.
 */
package app.damage

import com.bratelio.sticker.utils.FileUtils
import log.Logger2
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

object WebpFixer {
    private val riffTag = "RIFF".toByteArray()
    private val webpTag = "WEBP".toByteArray()
    private val vp8xTag = "VP8X".toByteArray()
    private val exifTag = "EXIF".toByteArray()
    private const val headerSize = 8

    /**
     * Renders each byte as two lowercase hex digits, for the chunk type in error messages.
     */
    private val ByteArray.hex: String
        get() = joinToString(separator = "") { eachByte -> "%02x".format(eachByte) }

    private fun isAlreadyValid(file: File): Boolean = try {
        val exif = readExif(file)
        if (exif == null) {
            true
        } else {
            // Bytes after the EXIF payload; at most one is tolerated, such as a padding byte for
            // an odd-length chunk.
            val trailingBytes = file.length() - (exif.offset + exif.payload.size)
            when {
                trailingBytes > 1 -> false
                // Payloads of 22 bytes or fewer cannot hold the header plus any JSON, so they fall
                // to the else branch and are invalid.
                exif.payload.size > 22 -> {
                    val expectedTiffHeader =
                        byteArrayOf(
                            0x49,
                            0x49,
                            0x2A,
                            0x00, // TIFF HEADER LITTLE ENDIAN
                            0x08,
                            0x00,
                            0x00,
                            0x00, // OFFSET to first IFD
                            // IFD STARTS HERE
                            0x01,
                            0x00, // 1 TAG
                            // TAG
                            0x41,
                            0x57, // TAG
                            0x07,
                            0x00, // TYPE UNDEFINED
                            0x00,
                            0x00,
                            0x00,
                            0x00, // COUNT PLACEHOLDER
                            0x16,
                            0x00,
                            0x00,
                            0x00, // OFFSET (22 up to the tag payload)
                        )
                    val intBuffer = ByteBuffer.wrap(expectedTiffHeader)
                    intBuffer.order(ByteOrder.LITTLE_ENDIAN)
                    // Fills the 4-byte count field at index 14 with the JSON length; a 40-byte
                    // payload gives a count of 18.
                    intBuffer.putInt(14, exif.payload.size - 22)

                    if (!exif.payload.copyOfRange(0, 22).contentEquals(expectedTiffHeader)) {
                        // Payload does not start with expected TIFF header
                        false
                    } else {
                        // Everything after the 22-byte header must parse as a JSON object.
                        val jsonPayload = exif.payload.copyOfRange(22, exif.payload.size)
                        isValidJson(String(jsonPayload))
                    }
                }
                else -> false
            }
        }
    } catch (e: Exception) {
        // Any read or parse failure counts as invalid, which leads callers to attempt a rewrite.
        false
    }

    private fun copyBytes(
        inputStream: InputStream,
        outputStream: OutputStream,
        bytesToCopy: Int,
    ) {
        // Copies in blocks of at most 8192 bytes, so 10000 bytes go as 8192 then 1808.
        val bytesBuffer = ByteArray(8192)
        var remainingBytes = bytesToCopy
        while (remainingBytes > 0) {
            val copyLength = min(remainingBytes, bytesBuffer.size)
            val readLength = inputStream.read(bytesBuffer, 0, copyLength)
            // A single short read is treated as failure; no retry is made for partial reads.
            if (readLength != copyLength) {
                throw IOException(
                    "Failed to copy the given amount of bytes from the input stream to the output stream.",
                )
            }
            remainingBytes -= readLength
            outputStream.write(bytesBuffer, 0, readLength)
        }
    }

    /**
     * Calls isAlreadyValid again, so repair can be called directly without the repairSticker
     * check.
     */
    @Suppress("NestedBlockDepth")
    private fun repair(file: File) {
        if (!isAlreadyValid(file)) {
            rewriteFile(file)
        }
    }

    private fun readExif(file: File): Exif? {
        FileInputStream(file).use { inputStream ->
            skipBytes(inputStream, riffTag.size)
            // Adding the 8-byte RIFF header makes this the total file length the header claims,
            // compared against streamOffset below.
            val riffChunkSize: Int = readLittleEndianInt(inputStream) + headerSize
            skipBytes(inputStream, webpTag.size)

            // Starts at 12, just past "RIFF", the size field and "WEBP".
            var streamOffset = headerSize + webpTag.size
            while (true) {
                try {
                    val chunkType = ByteArray(vp8xTag.size)
                    var readLength = inputStream.read(chunkType)
                    if (readLength != chunkType.size) {
                        throw IOException(
                            "Encountered invalid length while parsing Webp chunk type",
                        )
                    }
                    val length = readLittleEndianInt(inputStream)
                    // After the 8-byte chunk header, streamOffset points at the chunk payload,
                    // which is the offset stored in Exif.
                    streamOffset += headerSize
                    if (chunkType.contentEquals(exifTag)) {
                        val buffer = ByteArray(length)
                        readLength = inputStream.read(buffer)
                        return if (readLength == buffer.size) {
                            Exif(buffer, streamOffset)
                        } else {
                            throw IOException(
                                "Failed to read given length for given Webp chunk type: ${chunkType.hex}",
                            )
                        }
                    }

                    var chunkSize = length
                    // Chunks are padded to even length, so a 7-byte chunk occupies 8 bytes in the
                    // stream.
                    if (chunkSize % 2 == 1) {
                        chunkSize++
                    }
                    // With a size field of 100 (riffChunkSize 108) and a first chunk of length 10,
                    // the offset goes from 20 to 30; reaching exactly 108 means no EXIF chunk.
                    streamOffset += chunkSize
                    when {
                        streamOffset == riffChunkSize -> {
                            return null
                        }
                        streamOffset > riffChunkSize -> {
                            throw IOException("Encountered Webp file with invalid chunk size")
                        }
                        else -> {
                            skipBytes(inputStream, chunkSize)
                        }
                    }
                } catch (e: EOFException) {
                    // EOFException comes from readLittleEndianInt when the stream ends inside a
                    // chunk header.
                    throw IOException("Encountered corrupt Webp file.")
                }
            }
        }
    }

    private fun isValidJson(json: String): Boolean {
        return try {
            JSONObject(json)
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun readLittleEndianInt(inputStream: InputStream): Int {
        val byte0 = inputStream.read()
        val byte1 = inputStream.read()
        val byte2 = inputStream.read()
        val byte3 = inputStream.read()
        // read returns -1 at end of stream, and OR-ing any -1 into the bytes gives a negative
        // result.
        if ((byte0 or byte1 or byte2 or byte3) < 0) {
            throw EOFException()
        }
        // Bytes 0x10, 0x00, 0x00, 0x00 give 16.
        return (byte3 shl 24) + (byte2 shl 16) + (byte1 shl 8) + (byte0 shl 0)
    }

    @Suppress("NestedBlockDepth")
    private fun rewriteFile(file: File) {
        // Without an EXIF chunk, the file is left untouched.
        val exif = readExif(file)
        if (exif != null) {
            val newFile = File.createTempFile("temp", "tmp")
            try {
            FileInputStream(file).use { inputStream ->
                FileOutputStream(newFile).use { outputStream ->
                    // RIFF tag, RIFF size and WEBP tag, then the VP8X tag
                    skipBytes(inputStream, 12)
                    skipBytes(inputStream, vp8xTag.size)
                    // Despite its name, this is the VP8X chunk's length field, read after skipping
                    // the VP8X tag.
                    val riffChunkSize = readLittleEndianInt(inputStream)
                    val vp8xChunkSize =
                        riffChunkSize.let { chunkSize -> if (chunkSize % 2 == 1) chunkSize + 1 else chunkSize }
                    val vp8xChunkData = ByteArray(vp8xChunkSize)
                    inputStream.read(vp8xChunkData)
                    // Clears the bit with value 8 in the first byte of the VP8X payload and keeps
                    // every other bit.
                    vp8xChunkData[0] = (vp8xChunkData[0].toInt() and 8.inv()).toByte()

                    // Equals the position just past the VP8X payload when its length is even: 20
                    // bytes of headers plus the payload.
                    val streamOffset = riffChunkSize + headerSize + headerSize + webpTag.size
                    ByteArrayOutputStream().use { buffer ->
                        buffer.write(vp8xTag)
                        writeLittleEndianInt(buffer, riffChunkSize)
                        buffer.write(vp8xChunkData)
                        // Copies the chunks between VP8X and the EXIF chunk header and drops the
                        // EXIF chunk and all that follows; with a VP8X length of 10 and an EXIF
                        // offset of 500, that is 500 - 30 - 8 = 462 bytes.
                        copyBytes(inputStream, buffer, exif.offset - streamOffset - headerSize)
                        outputStream.write(riffTag)
                        // The RIFF size counts "WEBP" plus the buffered chunks, but not the 8-byte
                        // RIFF header itself.
                        writeLittleEndianInt(
                            outputStream,
                            buffer.size() + webpTag.size,
                        )
                        outputStream.write(webpTag)
                        buffer.writeTo(outputStream)
                    }
                }
            }
            // The original file is replaced only after both streams have closed, and the temp file
            // is deleted even if copying fails.
            newFile.copyTo(file, overwrite = true)
            } finally {
                newFile.delete()
            }
        }
    }

    @JvmStatic
    fun repairSticker(webp: File) {
        try {
            val extension = FileUtils.getFileExtension(webp)
            // Files whose name contains "empty" are skipped, as are files that already pass
            // validation.
            if (extension.equals("webp", ignoreCase = true) &&
                !webp.name.contains("empty") && !isAlreadyValid(webp)
            ) {
                // The sticker is reported as damaged before the repair is tried, so it is reported
                // even if the repair fails.
                DamageReporter.addDamagedSticker(webp.name)
                try {
                    repair(webp)
                    Logger2.info(
                        "WebpFixer",
                        "repairSticker. Sticker repaired successfully: ${webp.name}",
                    )
                } catch (e: Exception) {
                    Logger2.error("WebpFixer", "repairSticker. Failed to repair sticker: ${webp.name}", e)
                }
            }
        } catch (e: Exception) {
            Logger2.error(
                "WebpFixer",
                "repairSticker. Unknown error encountered while repairing sticker: ${webp.name}",
                e,
            )
        }
    }

    /**
     * The count returned by skip is not checked, so a short skip goes unnoticed here.
     */
    private fun skipBytes(stream: InputStream, length: Int) = stream.skip(length.toLong())

    private fun writeLittleEndianInt(stream: OutputStream, value: Int) {
        // Writes the lowest byte first, so 0x01020304 becomes 04 03 02 01.
        stream.write((value shr 0) and 0xFF)
        stream.write((value shr 8) and 0xFF)
        stream.write((value shr 16) and 0xFF)
        stream.write((value shr 24) and 0xFF)
    }

    data class Exif(
        val payload: ByteArray,
        val offset: Int,
    ) {
        /**
         * Compares payload contents rather than array identity, which the generated data class
         * equals would use.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Exif) return false

            if (!payload.contentEquals(other.payload)) return false
            return offset == other.offset
        }

        override fun hashCode(): Int {
            // Hashes the array contents so that it agrees with equals.
            var result = payload.contentHashCode()
            result = 31 * result + offset
            return result
        }
    }
}
