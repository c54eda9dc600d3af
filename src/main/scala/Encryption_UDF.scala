/*
 * Hive UDFs that AES-encrypt or decrypt a string value under a wrapped key. Each evaluate first
 * calls keyToActual, which splits the key at ":" into two Base64 parts, derives an AES key from
 * the first with keyToSpec, and decrypts the second to get the data key. That data key then goes
 * through keyToSpec again to encrypt or decrypt the value. Encrypted output starts with
 * "#ENCRYPT#", which decryption strips. Both classes hold identical salts and key helpers, so
 * values round-trip between them only while these stay the same.
 */
import org.apache.hadoop.hive.ql.exec.UDF
import org.apache.commons.codec.binary.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import java.util
import java.security.MessageDigest

class AESEncryptedUDF extends UDF{
  private val SALT: String = "SALT_PLACEHOLDER"

  def evaluate(key: String, value: String): String = {
    // A null value returns null before the key is parsed, so a malformed key goes unnoticed on
    // null rows.
    if (value == null) return null
    val prefix = "#ENCRYPT#"
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    val key_encpt = this.keyToActual(key)
    cipher.init(Cipher.ENCRYPT_MODE, keyToSpec(key_encpt))
    prefix+Base64.encodeBase64String(cipher.doFinal(value.getBytes("UTF-8")))
  }

  def keyToSpec(key: String): SecretKeySpec = {
    // The salted key is hashed with SHA-256 and cut to 16 bytes, giving an AES-128 key for any
    // input string.
    var keyBytes: Array[Byte] = (SALT+key).getBytes("UTF-8")
    val sha: MessageDigest = MessageDigest.getInstance("SHA-256")
    keyBytes = sha.digest(keyBytes)
    keyBytes = util.Arrays.copyOf(keyBytes, 16)
    new SecretKeySpec(keyBytes, "AES")
  }
  def keyToActual(key: String): String = {
    val delimeter:String = ":"
    val prefix = "#ENCRYPT#"
    // WRAP_STRING:DATA_STRING -> split & decode
    val wrap_key:String = new String(Base64.decodeBase64(key.split(delimeter)(0)),"UTF-8")
    // A key without ":" splits into one element, so index 1 throws ArrayIndexOutOfBoundsException.
    val data_key:String = new String(Base64.decodeBase64(key.split(delimeter)(1)),"UTF-8")
    // KWP Actual Key
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, keyToSpec(wrap_key))

    // The second part may carry the "#ENCRYPT#" prefix, as evaluate output does, and it is removed
    // before decoding.
    new String(cipher.doFinal(Base64.decodeBase64(data_key.replace(prefix,""))))
  }
}


class AESDecryptedUDF extends UDF {
  private val SALT: String = "SALT_PLACEHOLDER"

  def evaluate(key: String, encryptedValue: String): String = {
    if (encryptedValue == null) return null
    val prefix: String = "#ENCRYPT#"
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING")
    val key_encpt = this.keyToActual(key)
    cipher.init(Cipher.DECRYPT_MODE, keyToSpec(key_encpt))
    // replace strips every occurrence of the prefix, not only a leading one.
    new String(cipher.doFinal(Base64.decodeBase64(encryptedValue.replace(prefix,""))),"UTF-8")
  }

  def keyToSpec(key: String): SecretKeySpec = {
    var keyBytes: Array[Byte] = (SALT+key).getBytes("UTF-8")
    val sha: MessageDigest = MessageDigest.getInstance("SHA-256")
    keyBytes = sha.digest(keyBytes)
    keyBytes = util.Arrays.copyOf(keyBytes, 16)
    new SecretKeySpec(keyBytes, "AES")
  }

  def keyToActual(key: String): String = {
    val delimeter:String = ":"
    val prefix = "#ENCRYPT#"
    // WRAP_STRING:DATA_STRING -> split & decode
    val wrap_key:String = new String(Base64.decodeBase64(key.split(delimeter)(0)),"UTF-8")
    val data_key:String = new String(Base64.decodeBase64(key.split(delimeter)(1)),"UTF-8")
    // KWP Actual Key
    val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, keyToSpec(wrap_key))

    new String(cipher.doFinal(Base64.decodeBase64(data_key.replace(prefix,""))))
  }
}
