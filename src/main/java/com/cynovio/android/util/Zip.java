package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * DeflaterOutputStream을 사용하는 압축 관련 유틸리티 클래스이다.
 */
public class Zip {
    /** 데이터 압축 버퍼 크기 */
    private static final int BUFFER_SIZE = 512;

    /**
     * 요청 파라미터 {@code data}를 압축하여 반환한다.
     *
     * @param data 압축할 데이터
     * @return 압축된 데이터, {@code data}가 null이거나 비어 있는 경우 {@code data} 반환
     * @throws IOException data 압축을 위한 스트림에 문제가 있는 경우
     */
    public static byte[] compress(byte[] data) throws IOException {
        // Null and empty input are returned as the same reference, without compression. Decompress
        // mirrors this.
        if (data == null || data.length == 0) {
            return data;
        }

        // The capacity is only a starting size. The buffer grows if the output is larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        try {
            deflate(data, outputStream);
            // Read only after deflate has closed the stream, because close writes the final block.
            // Reading earlier would give truncated data.
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
        }
    }

    /**
     * 요청 파라미터 {@code data}의 압축을 해제한다.
     *
     * @param data 압축 해제할 데이터
     * @return 압축 해제된 데이터, {@code data}가 null이거나 비어 있는 경우 {@code data} 반환
     * @throws IOException data 압축 해제를 위한 스트림에 문제가 있는 경우
     */
    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        try {
            inflate(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    /**
     * 요청 파라미터 {@code targetData}를 압축하여, 요청 파라미터 스트림({@code targetStream})에 쓴다.
     *
     * @param targetData 압축할 데이터
     * @throws IOException targetStream에 문제가 있는 경우
     */
    private static void deflate(@NonNull byte[] targetData, @NonNull OutputStream targetStream)
            throws IOException {
        // Default level and zlib format with header and checksum, which InflaterInputStream reads
        // by default.
        Deflater deflater = new Deflater();
        DeflaterOutputStream deflaterStream = null;
        try {
            deflaterStream = new DeflaterOutputStream(targetStream, deflater);
            deflaterStream.write(targetData);
        } finally {
            if (deflaterStream != null) {
                // Closing also closes targetStream. This has no effect on a ByteArrayOutputStream.
                deflaterStream.close();
            }
            // A Deflater passed in explicitly is not ended by close, so end() releases its native
            // memory here.
            deflater.end();
        }
    }

    /**
     * 요청 파라미터 {@code sourceStream}의 압축을 해제하여, {@code targetStream}에 쓴다.
     *
     * @throws IOException sourceStream 또는 targetStream에 문제가 있는 경우
     */
    private static void inflate(@NonNull InputStream sourceStream, @NonNull OutputStream targetStream)
            throws IOException {
        InflaterInputStream inflaterStream = null;
        try {
            inflaterStream = new InflaterInputStream(sourceStream);
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // read returns -1 at the end of the compressed data. Corrupt input throws
            // ZipException, an IOException.
            while ((n = inflaterStream.read(buffer)) != -1) {
                targetStream.write(buffer, 0, n);
            }
        } finally {
            if (inflaterStream != null) {
                // Closing also closes sourceStream.
                inflaterStream.close();
            }
        }
    }
}
