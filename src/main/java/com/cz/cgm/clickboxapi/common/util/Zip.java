/*
 * Copies one file into a new zip archive in the temporary-file directory and returns the archive's
 * path. zipFile gets its target path from createTempFile, so the archive name starts with the
 * source file's name and ends in .zip. Both methods rethrow IOException as ClickboxException with
 * only the exception's message.
 */
package com.cz.cgm.clickboxapi.common.util;

import com.cz.cgm.clickboxapi.common.exception.ClickboxException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

  public Path createTempFile(String fileName, String extension) {
    try {
      return Files.createTempFile(fileName, extension);
    } catch (IOException e) {
      throw new ClickboxException(e.getMessage());
    }
  }

  public Path zipFile(Path sourceFilePath, String fileNameSource) {
    try {
      var pathZipFile = createTempFile(sourceFilePath.getFileName().toString(), ".zip");
      // The empty temp file is deleted here, and the FileOutputStream below creates it again.
      Files.deleteIfExists(pathZipFile);

      try (var fileOutputStream = new FileOutputStream(pathZipFile.toFile())) {
        try (var fileInputStream = new FileInputStream(sourceFilePath.toFile())) {
          // zipOut is the innermost resource, so it closes first and writes the archive's end
          // records before the path is returned.
          try (var zipOut = new ZipOutputStream(fileOutputStream, StandardCharsets.UTF_8)) {
            var zipEntry = new ZipEntry(fileNameSource);
            zipOut.putNextEntry(zipEntry);

            byte[] bytes = new byte[4096];
            int length;
            while ((length = fileInputStream.read(bytes)) >= 0) {
              zipOut.write(bytes, 0, length);
            }
          }
        }
      }

      return pathZipFile;
    } catch (IOException e) {
      throw new ClickboxException(e.getMessage());
    }
  }

}
