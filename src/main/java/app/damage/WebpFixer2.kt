/*
 * Repairs damaged WebP sticker files in place and records each repair through Analytics and
 * DamageReporter. fixFile is the entry point. After its extension and name checks, it first runs
 * tryFixRiffSize, which compares the declared RIFF size with the real file length and cuts off
 * extra trailing bytes. It then runs tryFixExif, which uses findExif to walk the chunk list and
 * hasValidExif to check the EXIF payload; if that check fails, rewriteWithExif rebuilds the file
 * without the EXIF chunk. The order matters because hasValidExif compares against file.length(),
 * which the truncation step can change.
 */
package app.damage

import app.analytics2.Analytics
import app.flavor.FlavorFlags
import log.Logger2
import com.bratelio.sticker.utils.FileUtils
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 파일 수정 하는 클래스
 *
 */
class WebpFixer2 private constructor() {
    companion object {
        /**
         * ASCII chunk tags; each is 4 bytes, so their sizes also serve as skip and offset counts.
         */
        private val riffTag = "RIFF".toByteArray()
        private val webpTag = "WEBP".toByteArray()
        private val vp8xTag = "VP8X".toByteArray()
        private val exifTag = "EXIF".toByteArray()
        /**
         * Every RIFF chunk header, and the RIFF header itself, is a 4-byte tag followed by a
         * 4-byte little-endian size.
         */
        private const val headerSize = 8


        /**
         * All logic lives in the companion, so this shared instance holds no state.
         */
        @JvmStatic
        val instance = WebpFixer2()


        /**
         * Returns what InputStream.skip reports, which may be fewer bytes than requested.
         */
        private fun skipBytes(inputStream: InputStream, bytesToSkip: Int): Long {
            return inputStream.skip(bytesToSkip.toLong())
        }

        private fun copyBytes(
            inputStream: InputStream,
            outputStream: OutputStream,
            length: Int
        ) {
            val bufferSize = 8192 // Buffer size for copying
            val buffer = ByteArray(bufferSize)
            var remainingBytes = length

            // Copies in slices of at most 8192 bytes and treats any short read as failure, so a
            // stream that ends early throws instead of writing partial data; a length of zero or
            // less copies nothing.
            while (remainingBytes > 0) {
                val currentBufferSize = minOf(bufferSize, remainingBytes)
                val bytesRead = inputStream.read(buffer, 0, currentBufferSize)
                if (bytesRead != currentBufferSize) {
                    throw IOException("Failed to copy the given amount of bytes from the input stream to the output stream.")
                }
                remainingBytes -= bytesRead
                outputStream.write(buffer, 0, bytesRead)
            }
        }

        /**
         * Returns true if either repair touched the file. On an exception it returns whatever was
         * reached so far, so a successful size fix still yields true when the EXIF step throws. A
         * file hit by both fixes is added to DamageReporter twice.
         */
        @JvmStatic
        fun fixFile(webp: File): Boolean {
            var result = false
            return try {
                // 웹피이면서..
                val ext = FileUtils.getFileExtension(webp)
                if (!"webp".equals(ext, ignoreCase = true)) {
                    return false
                }

                // empty stickers 에 대해서는 찾지 않음..
                if (webp.name.contains("empty")) {
                    return false
                }
                // Riff Size 관련 고쳐진 경우
                if (tryFixRiffSize(webp)) {
                    result = true
                    Analytics.logEvent("Install_Fix_Chunk")
                    DamageReporter.setChunkFixPending(true)
                    DamageReporter.addDamagedSticker(webp.name)
                }
                // Exif 관련 고쳐진 파일
                if (tryFixExif(webp)) {
                    result = true
                    Analytics.logEvent("Install_Fix_Exif")
                    DamageReporter.setExifFixPending(true)
                    DamageReporter.addDamagedSticker(webp.name)
                }
                // 한개라도 문제가 있으면 수정되었다고 판별.
                result
            } catch (e: Exception) {
                result
            }
        }

        /**
         * Reads the declared RIFF payload size at byte offset 4 and compares declared size plus 8
         * with the real length. Any mismatch returns true. Only a file longer than declared is
         * changed, by rewriting the size field with the same value and truncating.
         */
        private fun tryFixRiffSize(file: File): Boolean {
            FileInputStream(file).use { stream ->
                // Skip "RIFF"
                stream.skip(4L)
                val buffer = ByteArray(4)
                stream.read(buffer)

                // Example: a size field of 1000 gives riffLength 1008; a 1050-byte file is then
                // cut to 1008 bytes.
                val riffLength =
                    ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt() + 8L

                val fileLength = file.length()

                if (fileLength == riffLength) {
                    // File size is already correct
                    return false
                }
                Logger2.log("WebpStickerFixer", "tryFixWebpChunkSize : need to fix name = ${file.name} fileLength = $fileLength")
                // A file shorter than declared is only logged and left as it is.
                if (fileLength > riffLength) {
                    // Fix file size.
                    RandomAccessFile(file, "rw").use { randomAccessFile ->
                        // Seek to file size field.
                        randomAccessFile.seek(4L)
                        // Write the RIFF size, then clear out extra file content.
                        randomAccessFile.write(
                            ByteBuffer.allocate(4)
                                .order(ByteOrder.LITTLE_ENDIAN).putInt(
                                (riffLength - 8).toInt()
                            ).array()
                        )
                        // setLength drops every byte past the declared RIFF end.
                        randomAccessFile.setLength(riffLength)
                    }
                    Logger2.log("WebpStickerFixer", "tryFixWebpChunkSize : after fix fileLength = ${file.length()} ")

                }

                return true
            }
        }

        /**
         * A rewrite happens only when an EXIF chunk exists and fails validation, because a missing
         * chunk makes hasValidExif return true. Exceptions from rewriteWithExif propagate to
         * fixFile.
         */
        private fun tryFixExif(file: File): Boolean {
            findExif(file)
            if (!hasValidExif(file)) {
                rewriteWithExif(file)
                return true
            }
            return false
        }

        /**
         * Writes the low byte first; for example, 300 becomes 0x2C, 0x01, 0x00, 0x00.
         */
        private fun writeLittleEndianInt(outputStream: OutputStream, value: Int) {
            outputStream.write(value and 0xFF)
            outputStream.write((value shr 8) and 0xFF)
            outputStream.write((value shr 16) and 0xFF)
            outputStream.write((value shr 24) and 0xFF)
        }

        private fun readLittleEndianInt(inputStream: InputStream): Int {
            val byte1: Int = inputStream.read()
            val byte2: Int = inputStream.read()
            val byte3: Int = inputStream.read()
            val byte4: Int = inputStream.read()

            // read returns -1 at end of stream, so OR-ing the four results goes negative if any
            // byte is missing.
            if ((byte1 or byte2 or byte3 or byte4) < 0) {
                throw EOFException()
            }

            // Example: bytes 0x10, 0x00, 0x00, 0x00 give 16.
            return (byte4 shl 24) + (byte3 shl 16) + (byte2 shl 8) + byte1
        }

        /**
         * Each byte becomes two lowercase hex digits; Formatter treats negative bytes as unsigned,
         * so -1 gives "ff".
         */
        private fun bytesToHex(bytes: ByteArray): String {
            val hexString = StringBuilder(2 * bytes.size)
            for (byte in bytes) {
                hexString.append(String.format("%02x", byte))
            }
            return hexString.toString()
        }

        /**
         * Walks chunks after the WEBP tag until one is tagged EXIF. It returns that chunk's
         * payload and the file offset where the payload starts. It returns null when the walk
         * lands exactly on the RIFF end or when any parse error occurs, so callers cannot tell "no
         * EXIF" from "corrupt".
         */
        private fun findExif(file: File): Exif? {
            return try {
                FileInputStream(file).use { inputStream ->
                    skipBytes(inputStream, riffTag.size)

                    // Calculate riff length
                    val riffLength = readLittleEndianInt(inputStream) + headerSize
                    skipBytes(inputStream, webpTag.size)

                    // Running offset from file start; it begins at 12, just past "RIFF", the size
                    // field and "WEBP".
                    var totalChunkSize: Int = webpTag.size + headerSize

                    try {
                        while (true) {
                            // Read chunk type
                            val chunkTypeBuffer = ByteArray(4)
                            val readBytes: Int = inputStream.read(chunkTypeBuffer)
                            if (readBytes != 4) {
                                throw IOException("Encountered invalid length while parsing Webp chunk type")
                            }
                            // Read chunk size
                            var chunkSize: Int = readLittleEndianInt(inputStream)

                            val chunkType = chunkTypeBuffer
                            // Adding the header before the EXIF check makes the stored offset
                            // point at the payload. Example: a 10-byte VP8X chunk moves the total
                            // 12→20→30, and a following EXIF chunk gets offset 38.
                            totalChunkSize += headerSize

                            if (exifTag.contentEquals(chunkType)) {
                                val payload = ByteArray(chunkSize)
                                if (inputStream.read(payload) != chunkSize) {
                                    throw IOException("Failed to read given length for given Webp chunk type: ${bytesToHex(chunkTypeBuffer)}")
                                }
                                return Exif(payload, totalChunkSize)
                            }

                            // RIFF pads odd-sized chunks with one byte, so the walk must count and
                            // skip it.
                            if (chunkSize % 2 == 1) {
                                chunkSize += 1
                            }

                            totalChunkSize += chunkSize

                            // Landing exactly on the declared end means no EXIF chunk;
                            // overshooting means the sizes are inconsistent.
                            if (totalChunkSize == riffLength) {
                                break
                            } else if (totalChunkSize > riffLength) {
                                throw IOException("Encountered Webp file with invalid chunk size")
                            }

                            skipBytes(inputStream, chunkSize)
                        }
                    } catch (e: EOFException) {
                        throw IOException("Encountered corrupt Webp file.")
                    }
                    null
                }

            } catch (e: Exception) {
                null
            }
        }

        /**
         * Rebuilds the file in a temp file, then copies it over the original. It reads the first
         * chunk as VP8X without checking its tag. It keeps the VP8X chunk and any chunks between
         * it and EXIF, and drops the EXIF chunk and everything after it. It does nothing when no
         * EXIF chunk is found.
         */
        private fun rewriteWithExif(file: File) {
            var createdTempFile: File? = null
            try {
                val exif = findExif(file) ?: return
                val tempFile = File.createTempFile("temp", "tmp")
                createdTempFile = tempFile
                FileInputStream(file).use { inputStream ->
                    FileOutputStream(tempFile).use { outputStream ->
                        // skip RIFF0SIZE0 WEBP
                        skipBytes(inputStream, 12)
                        // skip VP8X tag
                        skipBytes(inputStream, 4)
                        val vp8xSize: Int = readLittleEndianInt(inputStream)
                        // payload buffer is padded to an even size
                        val vp8xPayload = ByteArray(if (vp8xSize % 2 == 1) vp8xSize + 1 else vp8xSize)
                        inputStream.read(vp8xPayload)
                        // clear the EXIF flag of the VP8X chunk
                        vp8xPayload[0] = (vp8xPayload[0].toInt() and 0x08.inv()).toByte()
                        // File offset of the chunk right after VP8X: 12 bytes of RIFF header, 8 of
                        // VP8X header, plus its payload (exact for even sizes).
                        val exifChunkOffset: Int = vp8xSize + 20
                        // ByteArrayOutputStream.close has no effect, so resultSink can still be
                        // measured and written after use ends.
                        val resultSink = ByteArrayOutputStream()
                        resultSink.use {
                            resultSink.write(vp8xTag)
                            writeLittleEndianInt(
                                resultSink,
                                vp8xSize
                            )
                            resultSink.write(vp8xPayload)
                            // exif.offset minus headerSize is where the EXIF chunk header starts,
                            // so this copies exactly the chunks lying between VP8X and EXIF.
                            copyBytes(
                                inputStream,
                                resultSink,
                                exif.offset - exifChunkOffset - headerSize
                            )
                        }
                        outputStream.write(riffTag)
                        // The RIFF size covers "WEBP" plus the rebuilt chunks, because the RIFF
                        // tag and size field are not counted.
                        writeLittleEndianInt(
                            outputStream,
                            resultSink.size() + webpTag.size
                        )
                        outputStream.write(webpTag)
                        resultSink.writeTo(outputStream)
                    }
                }
                // The original is overwritten only after the temp file is fully written, so a
                // failure mid-build leaves it untouched.
                tempFile.copyTo(file, overwrite = true)
                tempFile.delete()
            } catch (e: Exception) {
                // Cleans up the temp file and rethrows, leaving fixFile to swallow the error.
                createdTempFile?.delete()
                throw e
            }
        }


        /**
         * Returns true when there is no EXIF chunk. Otherwise the chunk counts as valid only if it
         * ends within one padding byte of the file end, starts with the expected 22-byte header,
         * and the rest parses as a JSON object.
         */
        private fun hasValidExif(file: File): Boolean {
            try {
                val exif = findExif(file)
                    ?: // No EXIF tag
                    return true

                // Example: a payload at offset 38 with size 100 ends at 138, so a file of 138 or
                // 139 bytes passes and 140 fails.
                if (file.length() - (exif.offset + exif.payload.size) > 1) {
                    // file "size" field is not in accordance with EXIF chunk. some trailing or missing bytes might unexpectedly appear
                    return false
                }

                val exifHeaderOffset = 14 // in bytes, offset of the length field inside the exif header

                // Payloads of 22 bytes or fewer have no JSON body and fall through to invalid.
                if (exif.payload.size > 22) {
                    // derive exif header. The length is written directly into a simple byte array
                    val exifHeader = byteArrayOf(
                        'I'.code.toByte(), 'I'.code.toByte(), 42, 0, 8, 0, 0, 0, 1, 0, 'A'.code.toByte(), 'W'.code.toByte(), 7, 0, 0, 0, 0, 0, 22, 0, 0, 0
                    )

                    // Populate the exif header length
                    val byteBuffer = ByteBuffer.wrap(exifHeader)
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
                    // The expected header embeds the body length, so it must be patched before the
                    // byte comparison; a 122-byte payload expects 100 at offset 14.
                    byteBuffer.putInt(exifHeaderOffset, exif.payload.size - exifHeader.size)

                    if (exif.payload.copyOfRange(
                            0,
                            exifHeader.size
                        ).contentEquals(exifHeader)
                    ) {
                        // Decoded with the platform default charset.
                        val jsonBytes = exif.payload.copyOfRange(exifHeader.size, exif.payload.size)
                        val jsonText = String(jsonBytes)


                        return isValidJson(jsonText)
                    }
                }
                // invalid EXIF chunk
                return false
            } catch (e: Exception) {
                // 예외 발생 시 JSON이 올바르지 않다고 판단
                return false
            }
        }

        /**
         * Only a top-level JSON object passes; arrays or bare values make JSONObject throw.
         */
        private fun isValidJson(jsonText: String): Boolean {
            return runCatching { JSONObject(jsonText) }.isSuccess
        }

        /**
         * True when any of the six FlavorFlags checks holds.
         */
        @JvmStatic
        fun needsFix() : Boolean {
            return FlavorFlags.isDalveroKit() || FlavorFlags.isStylePersonal() || FlavorFlags.isStyleSticker() || FlavorFlags.isFacetoon() || FlavorFlags.isStickerStudioText() || FlavorFlags.isMemePersonal()
        }
        /**
         * offset is the absolute file position of the first payload byte, not of the chunk header.
         */
        data class Exif(val payload: ByteArray, val offset: Int)
    }
}
