/*
 * Static helpers for the app's storage directories from Constants: cached music, lyrics, album
 * art, crash logs and a list of music ids. Cached songs are named by the hashCode of their URL;
 * removeMusic and decodeMusic both find files that way, and decodeMusic copies one into a small
 * set of rotating temp files. Many helpers catch and print exceptions, returning null, "" or
 * nothing instead of throwing.
 */
package com.valvodor.mobile.fm.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作有关类 拓展 InputStream OutputStream的功能
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Only plain files are listed, by name, so temp copies and hash-named cache files appear
	 * alike; a missing directory gives an empty list.
	 */
	public static List<String> getLocalSongs() {
		List<String> songs = new ArrayList<String>();
		File dir = new File(Constants.MUSIC_DIR);
		if (dir.exists()) {
			File[] file_arr = dir.listFiles();
			for (File file : file_arr) {
				if (file.isFile()) {
					songs.add(file.getName());
				}
			}
		}
		return songs;
	}

	/**
	 * Writes only when the file is absent; an existing file is kept unchanged, making this a
	 * write-once cache.
	 */
	public static void saveBinaryData(String _dir, String _name, byte[] _data) {
		FileOutputStream fos = null;
		try {
			File file = new File(_dir, _name);
			if (file.exists()) {
				return;
			}
			fos = new FileOutputStream(file);
			fos.write(_data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException eIO) {
					eIO.printStackTrace();
				}
			}

		}
	}

	/**
	 * Like saveBinaryData, an existing lyric file is never overwritten.
	 */
	public static void saveLyric(String _name, String _lyric) {
		FileWriter fw = null;
		try {
			File file = new File(Constants.LYRIC_DIR, _name);
			if (file.exists()) {
				return;
			}
			fw = new FileWriter(file);
			fw.write(_lyric);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fw) {
				try {
					fw.close();
				} catch (IOException eIO) {
					eIO.printStackTrace();
				}
			}

		}
	}

	public static byte[] getBinaryData(String _dir, String _name) {
		byte[] ret = null;
		FileInputStream fis = null;
		try {
			File file = new File(_dir, _name);
			if (!file.exists()) {
				return ret;
			}
			fis = new FileInputStream(file);
			// The array is sized from available() and filled with one read; null is returned when
			// the file is missing or reading fails.
			ret = new byte[fis.available()];
			fis.read(ret);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static void deleteAlbum(String name) {
		File file = new File(Constants.ALBUM_DIR, name);
		file.delete();
	}

	/**
	 * Returns null when external storage isn't mounted or the file can't be opened; otherwise the
	 * caller owns the stream and must close it.
	 */
	public static FileOutputStream musicSaveStream(String name) {
		FileOutputStream fos = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(Constants.MUSIC_DIR, name);
				// deleteOnExit only schedules removal for a normal VM exit.
				file.deleteOnExit();
				fos = new FileOutputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}

	public static void removeMusic(Song _s) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(Constants.MUSIC_DIR);
				if (dir.exists()) {
					// The name is musicUrl.hashCode() as a string, the same key decodeMusic builds
					// from src.hashCode().
					File file = new File(dir, String.valueOf(_s.musicUrl.hashCode()));
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slot counter shared by every decodeMusic call, cycling through 0 to 3.
	 */
	static int tmpIndex = 0;

	/**
	 * 读取缓存的音乐文件并复制到轮换使用的临时文件
	 * 
	 * @param src 音乐地址
	 * @param id
	 * @return 临时文件路径, 失败时为null
	 */
	public static String decodeMusic(String src, long id) {
		long begin = System.currentTimeMillis();
		Logger.d(TAG, "开始解码音乐文件...");
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = new File(Constants.MUSIC_DIR);
				if (dir.exists()) {
					File fileSrc = new File(dir, String.valueOf(src.hashCode()));
					// With tmpIndex 3 this writes "tmp3", then the counter goes to 4, exceeds 3
					// and resets to 0; four files tmp0 to tmp3 rotate, so a returned path is
					// reused only on the fourth call after it.
					File file_dest = new File(dir, "tmp" + tmpIndex);
					if (file_dest.exists()) {
						file_dest.delete();
					}
					file_dest.createNewFile();
					tmpIndex++;
					if (tmpIndex > 3) {
						tmpIndex = 0;
					}
					FileInputStream fis = new FileInputStream(fileSrc);
					FileOutputStream fos = new FileOutputStream(file_dest);
					// streamCopy closes both streams and does not read the id passed as its seed;
					// the path below is returned whatever boolean it gives.
					StreamUtils.streamCopy(fis, fos, id);
					long end = System.currentTimeMillis();
					Logger.d(TAG, "解码音乐文件耗时: " + (end - begin) + " ms");
					return file_dest.getPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null means storage is unmounted, the music directory is missing, or an exception
		// occurred, such as no cached source file.
		return null;
	}

	/**
	 * 删除崩溃日志文件
	 */
	public static void delLogs() {
		delFile(Constants.CRASH_LOG_DIR);
	}

	/**
	 * 删除文件/文件夹
	 * 
	 * @param _file_path 文件路径
	 */
	public static void delFile(String _file_path) {
		File file = new File(_file_path);
		if (file.exists()) {
			//是文件夹时 
			if (file.isDirectory()) {
				File[] file_arr = file.listFiles();
				// An empty directory is deleted; for a non-empty one only its contents are
				// removed, recursing into subdirectories, and the directory itself remains, so
				// delLogs keeps the crash log directory.
				if (file_arr.length == 0) {
					file.delete();
				} else {
					for (File t_f : file_arr) {
						if (t_f.isDirectory()) {
							delFile(t_f.getAbsolutePath());
						} else {
							t_f.delete();
						}
					}
				}
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 根据资源id,读取对应Bitmap
	 * 
	 * @param resId 资源id
	 * @return
	 */
	public static Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888; the purgeable flags let
		// older platforms reclaim the pixel memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream in = FmApp.getContext().getResources().openRawResource(resId);
		// The raw resource stream is closed in finally even if decoding throws.
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} finally {
			StreamUtils.close(in);
		}
	}

	public static Bitmap readBitMap(InputStream _in) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//从输入流解码图片
		return BitmapFactory.decodeStream(_in, null, opt);
	}

	public static String getLyric(String _lyric_id) {
		StringBuilder lyric_builder = new StringBuilder();
		BufferedReader fileReader = null;
		try {
			File lyric_file = new File(Constants.LYRIC_DIR, _lyric_id);
			if (!lyric_file.exists()) {
				return "";
			}
			fileReader = new BufferedReader(new FileReader(lyric_file));
			String line = null;
			while (null != (line = fileReader.readLine())) {
				// Each line ends with "\n", so "a\r\nb" becomes "a\nb\n"; a missing file or a read
				// error yields "".
				lyric_builder.append(line).append("\n");
			}
			return lyric_builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException io) {
					io.printStackTrace();
				}
			}
		}
		return "";
	}
	
	/**
	 * 向本地音乐列表追加数据
	 * @param _id
	 */
	public static void updateLocalMusicIds(String _id) {
		FileWriter writer = null;
		try {
			File file = new File(Constants.MUSIC_IDS_DIR, "ids.txt");
			// Append mode adds "," plus the id each call, so ids 5 then 7 into an empty file give
			// ",5,7", with a leading comma.
			writer = new FileWriter(file, true);
			writer.append(",".concat(_id));
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException eIO) {
					eIO.printStackTrace();
				}
			}
		}
	}
}
