/*
 * Wraps RSA key generation, PKCS#1 v1.5 encryption and decryption, and Base64 conversion used for
 * a challenge-response handshake. Keys travel as encoded bytes: the private key as PKCS#8 and the
 * public key as X.509, matching what generateKeyPair returns. Inputs longer than one RSA block are
 * split into fixed-size chunks, and the results of each chunk are concatenated. Failures are
 * reported by returning null or an empty string after printing the stack trace.
 */
package superman

import android.text.TextUtils
import android.util.Base64
import core.AppContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaHelper {

    /**
     * Reads the whole raw resource into one buffer; returns null if the resource can't be opened
     * or read.
     */
    private fun readRawResource(id: Int): ByteArray? {
        try {
            val inputStream: InputStream = AppContext.getContext().resources.openRawResource(id)
            return inputStream.use {
                val buff = ByteArray(inputStream.available())
                inputStream.read(buff)
                buff
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Null input or an encoding failure yields an empty string; trim drops the trailing newline
     * that Base64.DEFAULT appends.
     */
    fun toBase64(data: ByteArray?): String {
        if (data == null) {
            return ""
        }

        return try {
            Base64.encodeToString(data, Base64.DEFAULT).trim()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Returns (private PKCS#8 bytes, public X.509 bytes) in that order; decryptRsa expects the
     * first element and the handshake sends out only the second.
     */
    fun generateKeyPair(): Pair<ByteArray, ByteArray>? {
        return try {
            val keygen = KeyPairGenerator.getInstance("RSA")
            val keySize = 2048
            keygen.initialize(keySize)
            val kp = keygen.generateKeyPair()
            val privateKey = kp.private
            val publicKey = kp.public
            Pair(privateKey.encoded, publicKey.encoded)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun decryptRsa(privateKey: ByteArray?, enLongStr: ByteArray?): ByteArray? {
        if (privateKey == null || enLongStr == null) {
            return null
        }
        try {
            val pkcs8KeySpec = PKCS8EncodedKeySpec(privateKey)
            val keyFactory = KeyFactory.getInstance("RSA")
            val privateK: PrivateKey = keyFactory.generatePrivate(pkcs8KeySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateK)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val inputLen = enLongStr.size
            var offSet = 0
            // A 2048-bit key produces 256-byte ciphertext blocks, so input is decrypted 256 bytes
            // at a time; for example, 512 bytes take two doFinal calls at offsets 0 and 256.
            val maxEncryptBlock = 256
            var cache: ByteArray
            var i = 0

            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // The last chunk may be shorter and takes whatever remains after the full blocks.
                cache = if (inputLen - offSet > maxEncryptBlock) {
                    cipher.doFinal(enLongStr, offSet, maxEncryptBlock)
                } else {
                    cipher.doFinal(enLongStr, offSet, inputLen - offSet)
                }
                byteArrayOutputStream.write(cache, 0, cache.size)
                i++
                offSet = i * maxEncryptBlock
            }
            val decryptedData: ByteArray = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            return decryptedData
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Encrypts [data] with the public key stored in the raw resource [rawId].
     */
    fun encryptRawResource(rawId: Int, data: ByteArray?): ByteArray? {

        // A missing or unreadable resource makes readRawResource return null, which encryptRsa
        // turns into a null result.
        return encryptRsa(readRawResource(rawId), data)
    }

    fun encryptRsa(publicKey: ByteArray?, data: ByteArray?): ByteArray? {
        if (publicKey == null || data == null) {
            return null
        }
        try {
            val x509KeySpec = X509EncodedKeySpec(publicKey)
            val keyFactory = KeyFactory.getInstance("RSA")
            val pubK: PublicKey = keyFactory.generatePublic(x509KeySpec)
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, pubK)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val inputLen = data.size
            var offSet = 0
            // 245 is the most plaintext PKCS#1 v1.5 padding allows in one block of a 2048-bit key
            // (256 minus 11 bytes); a 294-byte input becomes a 245-byte and a 49-byte chunk, and
            // each chunk yields one full ciphertext block.
            val MAX_ENCRYPT_BLOCK = 245
            var cache: ByteArray
            var i = 0

            // 对数据分段加密
            while (inputLen - offSet > 0) {
                cache = if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK)
                } else {
                    cipher.doFinal(data, offSet, inputLen - offSet)
                }
                byteArrayOutputStream.write(cache, 0, cache.size)
                i++
                offSet = i * MAX_ENCRYPT_BLOCK
            }
            val encryptedData: ByteArray = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            return encryptedData
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * An empty string or malformed Base64 yields null.
     */
    fun fromBase64(base64: String): ByteArray? {
        if (TextUtils.isEmpty(base64)) {
            return null
        }
        return try {
            Base64.decode(base64, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
