/*
 * Computes the MD5 checksum of a byte array as a lowercase hex string, rethrowing any failure
 * unchecked.
 */
package com.cz.cgm.clickboxapi.nevil.util;

import java.io.ByteArrayInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import lombok.NonNull;

public class CheckFileSum {

    public static String generateChecksum(@NonNull byte[] fileBytes) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] byteArray = new byte[1024 * 8];

            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBytes);
                 DigestInputStream digestInputStream = new DigestInputStream(inputStream, md)) {

                // The loop body is empty because DigestInputStream updates md with every byte
                // read, so reading to the end fills the digest.
                while (digestInputStream.read(byteArray) != -1) {
                }
            }
            //Convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Adding 256 keeps leading zeros: byte 0x0a gives 266, hex "10a", then "0a".
                sb.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException("Error occurred during generating file checksum", e);
        }
    }
}
