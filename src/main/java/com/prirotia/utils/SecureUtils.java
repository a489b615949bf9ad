/*
 * Produces a random 32-character lowercase hex string by MD5-hashing a random UUID joined with the
 * nanosecond clock.
 */
package com.prirotia.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 摘要工具
 */
public class SecureUtils {

    /** 一个新的随机 MD5 串（32 位小写十六进制），用作上传文件名 */
    public static String md5() {
        try {
            byte[] text = (UUID.randomUUID().toString() + System.nanoTime()).getBytes();
            // BigInteger drops leading zero bytes; %032x pads with zeros so every result is
            // exactly 32 characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
