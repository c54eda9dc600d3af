/*
 * JUnit tests check that AESEncryptedUDF and AESDecryptedUDF turn fixed plaintexts into fixed
 * "#ENCRYPT#"-prefixed ciphertexts and back under one colon-separated key, return null for null
 * input, and throw BadPaddingException once the key changes.
 */
import org.junit.Assert._
import org.junit.Test

// Expected values were made with openssl enc -aes-128-ecb, not with this code.
class EncryptionUDFTest {
  val key = "d3JhcC1zZWNyZXQ=:I0VOQ1JZUFQjL1J5Vnd0S29TNW1xeU10d1AwT05Vdz09"
  /**
   * Non-ASCII text exercises multi-byte characters in both directions.
   */
  val text = "Grüße, 東京"
  val encrypted = "#ENCRYPT#s3LHhjagA7d6jw77GKl1eg=="

  @Test def encryptsValue(): Unit = {
    val udf = new AESEncryptedUDF
    assertEquals("#ENCRYPT#6U05kIA7o4uUS7s0hj2XMQ==", udf.evaluate(key, "hello"))
    assertEquals(encrypted, udf.evaluate(key, text))
    assertNull(udf.evaluate(key, null))
  }

  @Test def decryptsValueWithOrWithoutPrefix(): Unit = {
    val udf = new AESDecryptedUDF
    assertEquals(text, udf.evaluate(key, encrypted))
    // This is the encrypted "hello" above without its prefix, so decryption must not need the
    // prefix.
    assertEquals("hello", udf.evaluate(key, "6U05kIA7o4uUS7s0hj2XMQ=="))
    assertNull(udf.evaluate(key, null))
  }

  @Test def decryptWithWrongWrapKeyThrows(): Unit = {
    // Only the segment before the colon changes.
    val wrongKey = key.replace("d3JhcC1zZWNyZXQ=", "d3JvbmctIQ==")
    assertThrows(classOf[javax.crypto.BadPaddingException], () => new AESDecryptedUDF().evaluate(wrongKey, encrypted))
  }
}
