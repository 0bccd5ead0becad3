/*
 * Null-tolerant close helpers, plus two loops that read in 1024-byte chunks until read returns -1.
 * toByteArray and streamCopy close the streams they get in finally, on success or failure, so
 * callers must not reuse them afterwards.
 */
package com.valvodor.mobile.fm.util.file;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入输出流操作类 
 */
public final class StreamUtils {

	/**
	 * 关闭 InputStream
	 * 
	 * @param is
	 */
	public static void close(InputStream is) {
		if (null != is) {
			try {
				// A failing close is printed, not thrown, so cleanup code keeps going.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭 OutputStream
	 * 
	 * @param os
	 */
	public static void close(OutputStream os) {
		if (null != os) {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将一个输入流转换为[] 字节数组
	 * 
	 * @param input
	 * @return byte[]
	 */
	public static byte[] toByteArray(InputStream input) {
		byte[] bytes = null;
		if (null != input) {
			ByteArrayOutputStream output = null;
			try {
				output = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n = 0;
				// A 2500-byte stream is read as 1024, 1024 and 452 bytes, then -1 ends the loop.
				while (-1 != (n = input.read(buffer))) {
					output.write(buffer, 0, n);
				}
				// Stays null when the input is null or a read fails.
				bytes = output.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(input);
				close(output);
			}
		}
		return bytes;
	}

	/**
	 * 流 复制
	 * 
	 * @param input
	 * @param output
	 * @param seed 未使用
	 * @return boolean
	 */
	public static boolean streamCopy(InputStream input, OutputStream output, long seed) {
		boolean copied = false;
		// With a null input nothing is copied, false is returned and the output is left open.
		if (null != input) {
			try {
				byte[] buffer = new byte[1024];
				int n = 0;
				while (-1 != (n = input.read(buffer))) {
					output.write(buffer, 0, n);
				}
				// Set only after reaching end of stream, so any exception leaves false.
				copied = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(input);
				close(output);
			}
		}
		return copied;
	}
}
