/*
 * Static helpers that copy files, hash strings and read text files.
 */
package oracle.sysman.ccr.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File and digest helpers.
 */
public class Utils
{
  public static void copyFile(File from, File to) throws IOException
  {
    // REPLACE_EXISTING overwrites an existing target; without it Files.copy throws
    // FileAlreadyExistsException.
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Upper-case hex MD5 digest of the UTF-8 bytes of value.
   */
  public static String getDigest(String value) throws NoSuchAlgorithmException, DigestException
  {
    byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
    StringBuffer sb = new StringBuffer();
    // Each byte gives two hex digits, so the result has 32 characters. The & 0xf removes sign
    // extension: byte -1 shifted right gives -1, which is masked to 15 and written as 'F'.
    for (int i = 0; i < digest.length; i++)
      sb.append(Character.toUpperCase(Character.forDigit((digest[i] >> 4) & 0xf, 16)))
        .append(Character.toUpperCase(Character.forDigit(digest[i] & 0xf, 16)));
    return sb.toString();
  }

  public static String getFileContent(File file) throws IOException
  {
    // Decodes as UTF-8 whatever the platform default charset is.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
