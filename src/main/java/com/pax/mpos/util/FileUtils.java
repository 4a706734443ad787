/*
 * Static helpers for plain files and app assets: an MD5 checksum, copying an asset out unless a
 * file of the same size already exists, recursive deletion, listing and sizes, directory creation,
 * and reads at an offset and appending writes. Errors are mostly printed and turned into return
 * values such as false, null, -1 or the negative codes below, rather than thrown.
 */
package com.pax.mpos.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 
 * 文件相关常用函数
 * */
public class FileUtils
{
	// 待统一错误码
	private static int NOT_DIRECTORY = -1;
	/**
	 * These negative codes share the return range with real counts and sizes, so callers test for
	 * values below zero; NOT_ANY_FILE comes from getFileListLength, NOT_FILE and FILE_NOT_EXIST
	 * from getFileSize.
	 */
	private static int NOT_ANY_FILE = -2;
	private static int NOT_FILE = -3;
	private static int FILE_NOT_EXIST = -4;
	private static final String TAG = "FileUtils";

	public FileUtils()
	{

	}
	
	/**
	 * Returns the 16-byte MD5 digest of the file's contents, or null when the path is not an
	 * existing regular file or reading fails.
	 */
	public static byte[] calFileMd5Code(String filePath)
	{
		byte[] digest = null;
		if (FileUtils.isFileExist(filePath))
		{
			try
			{
				MessageDigest md5 = MessageDigest.getInstance("MD5");  
				FileInputStream fis = new FileInputStream(filePath);  
				try
				{
				
				byte[] buffer = new byte[4096]; 
				int length = -1; 
				while ((length = fis.read(buffer, 0, buffer.length)) > 0) 
				{  
					md5.update(buffer, 0, length);  
				}  
				} finally
				{
					fis.close();
				}
				digest = md5.digest();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return digest;
	}
	
	// 将Assert中的文件拷贝到指定的目录下,目标文件大小一致时不拷贝
	public static boolean copyFileFromAssert(Context context,
			String strAssetsFilePath, String strDesFilePath)
	{
		// Stays true when the copy is skipped because the sizes match; only an exception sets it
		// false.
		boolean result = true;
		Log.d(TAG, "准备拷贝ASSERT/" + strAssetsFilePath + "文件至" + strDesFilePath);
		try
		{
			InputStream isAssetsFileStream = context.getAssets().open(
					strAssetsFilePath);
			Log.d(TAG, "AssetsFilePath:" + strAssetsFilePath + " FileSize:"
					+ (isAssetsFileStream == null ? 0 : isAssetsFileStream.available()));

			Log.d(TAG, "strDesFilePath:" + strDesFilePath);
			if (isAssetsFileStream != null)
			{
				File fleSrc = new File(strDesFilePath);
				if (!fleSrc.exists())
				{
					fleSrc.createNewFile();
					// exec starts the chmod as a separate process and does not wait for it to
					// finish.
					Runtime.getRuntime().exec("chmod 744 " + fleSrc);
				} else
				{
					// Only sizes are compared, so an existing file of the same length but
					// different content is kept as is.
					if (fleSrc.length() == isAssetsFileStream.available())
					{
						Log.d(TAG, "文件一致,无需拷贝!");
						// The stream is closed here because this early return never reaches the
						// finally block further down.
						isAssetsFileStream.close();
						return result;
					}else
					{
						fleSrc.delete();
						fleSrc.createNewFile();
						Runtime.getRuntime().exec("chmod 744 " + fleSrc);
					}

				}
				OutputStream fleDesOutputStream = null;
				try
				{
					fleDesOutputStream = new FileOutputStream(fleSrc);
					byte[] data = new byte[1024];
					int length = -1;
					while ((length = isAssetsFileStream.read(data)) > 0)
					{
						fleDesOutputStream.write(data, 0, length);
					}
				} finally
				{
					// The nested finally closes the asset stream even if closing the output stream
					// throws.
					try
					{
						if (fleDesOutputStream != null)
							fleDesOutputStream.close();
					} finally
					{
						if (isAssetsFileStream != null)
							isAssetsFileStream.close();
					}
				}
			} else
				Log.d(TAG, "文件[" + strAssetsFilePath + "]不存在于ASSERT下,无需拷贝!");
		} catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		} finally
		{}
		return result;
	}
	
	// 删除指定文件,成功返回true
	public static boolean delFile(String strFilePath)
	{
		// A missing path counts as success; otherwise the result is File.delete's, which fails on
		// a non-empty directory.
		File fleCurFile = new File(strFilePath);
		if (!fleCurFile.exists())
		{
			return true;// 不存在,无需删除,即可删除
		} else
			return fleCurFile.delete();
	}

	// 删除指定文件或目录下的内容
	public static boolean delFiles(String strDirectoryPath)
	{
		// For a directory, flag starts false and becomes true only when a subdirectory is found;
		// deleting plain files leaves it unchanged, so a directory holding two files returns false
		// even after both are removed.
		boolean flag = true;
		// 判断目录或文件是否存在
		File file = new File(strDirectoryPath); // 文件路径
		if (!file.exists())
		{ // 不存在返回 true
			return flag;
		} else
		{ // 判断是否为文件
			// A file path deletes the file itself, but a directory path only loses its contents
			// and the directory stays.
			if (file.isFile())
			{ // 为文件时调用删除文件
				flag = file.delete();
			} else if (file.isDirectory())
			{ // 为目录时调用删除目录
				flag = false;
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++)
				{
					File delfile = null;
					if (strDirectoryPath.endsWith(File.separator))
					{ // 构造删除文件的路径
						delfile = new File(strDirectoryPath + filelist[i]);
					} else
					{
						delfile = new File(strDirectoryPath + File.separator
								+ filelist[i]);
					}
					if (delfile.isFile())
					{
						delfile.delete();
					}
					if (delfile.isDirectory())
					{
						// delFolder calls delFiles again on the same subdirectory, which is then
						// already empty, and removes the folder itself.
						delFiles(strDirectoryPath + "/" + filelist[i]);// 递归删除
						delFolder(strDirectoryPath + "/" + filelist[i]);
						flag = true;
					}
				}
			} else
			{
				flag = false;
			}
		}
		return flag;
	}

	// 删除指定目录
	public static void delFolder(String strFolderPath)
	{
		try
		{
			// The contents go first because File.delete only removes empty directories.
			delFiles(strFolderPath); // 删除完里面所有内容
			String strCurFolderPath = strFolderPath.toString();
			File fleFolderToDel = new File(strCurFolderPath);
			fleFolderToDel.delete(); // 删除空文件夹
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 获取指定路径下的所有文件和子文件夹清单
	public static String[] getFileList(String strPath)
	{
		// Null for anything that isn't a directory; entries are bare names, not full paths.
		String[] directory = null;
		File fleCurDirectory = new File(strPath);
		if (fleCurDirectory.isDirectory())
			directory = fleCurDirectory.list();
		else
			Log.d(TAG, "文件夹路径[" + strPath + "]不是一个文件夹");

		return directory;
	}
	
	public static int getFileListLength(String path)
	{
		String[] list = null;
		
		list = FileUtils.getFileList(path);
		// An empty directory gives 0, which differs from NOT_ANY_FILE (-2) for a path that isn't a
		// directory.
		return ((list == null) ? FileUtils.NOT_ANY_FILE : list.length);
	}

	// 获取文件大小
	public static long getFileSize(String strFilePath)
	{
		// Example: a missing path gives -4, a directory gives -3, a 10-byte file gives 10.
		long ifileSize = 0;
		File fleCurFile = new File(strFilePath);
		if (!fleCurFile.exists())
		{
			ifileSize = FILE_NOT_EXIST;
		} else
		{
			if (!fleCurFile.isFile())
			{
				ifileSize = NOT_FILE;
			} else
			{
				ifileSize = fleCurFile.length();
			}
		}
		return ifileSize;
	}

	// 判断文件是否存在
	public static boolean isFileExist(String strFilePath)
	{
		boolean bMarkExist = false;

		File file = new File(strFilePath);
		// A directory counts as not existing; only a regular file gives true.
		if (file.exists())
			if (file.isFile())
				bMarkExist = true;
		return bMarkExist;
	}

	// 列出指定目录下的文件及大小
	public static void listFiles(String path)
	{
		try
		{
			String strFolderPath = path; // 目录路径
			File myDirectory = new File(strFolderPath);
			if (!myDirectory.isDirectory())
			{
				Log.d(TAG, "文件夹路径[" + strFolderPath + "]不是一个文件夹");
				return;
			}
			String[] directory = myDirectory.list();
			if ((directory == null) || (directory.length == 0))
			{
				Log.d(TAG, "文件夹路径[" + strFolderPath + "]下没有任何文件");
				return;
			}
			for (int i = 0; i < directory.length; i++)
			{
				// Name and folder are joined without a separator, so path must end with one:
				// "/tmp/x" and "a.bin" give "/tmp/xa.bin"; subdirectories are left out of the log.
				String fullPath = strFolderPath + directory[i];
				File myFolder = new File(fullPath);// 定义目录
				if (!myFolder.isDirectory())
					Log.d(TAG, "文件 " + i + ":" + fullPath + " size = "
							+ myFolder.length());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 创建指定目录
	public static void mkDir(String strDirectoryPath)
	{
		File myDirectory = new File(strDirectoryPath);
		if (!myDirectory.exists())
		{
			// mkdirs also creates missing parents; its result is ignored.
			myDirectory.mkdirs();
		}
	}

	// 返回-1表示文件不存在或发生异常,返回0表示已到文件末尾
	public static int readAppData(String path, byte[] content, int offset, int length)
	{
		// Example: on a 100-byte file, offset 90 and length 20 usually return 10, and offset 100
		// returns 0.
		int result = -1;

		if (isFileExist(path))
		{
			try
			{
				Log.d(TAG, "开始读取:" + path);
				FileInputStream fis = new FileInputStream(path);
				int read;
				try
				{
					// skip's return value is not checked, and one read call may fill fewer than
					// length bytes, so the result is the count actually read.
					fis.skip(offset);
					read = fis.read(content, 0, length);
				} finally
				{
					fis.close();
				}

				// read gives -1 when the offset is at or past the end; that becomes 0, so -1 still
				// means a missing file or an exception.
				result = (read == -1) ? 0 : read;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	// 去掉完整路径中的文件名后缀
	public static String trimExtension(String fileName)
	{
		if (fileName != null && fileName.length() > 0)
		{
			// Cuts at the last dot anywhere in the string, so "dir.v2/file" becomes "dir"; a name
			// with no dot is returned unchanged, and null or empty input passes through.
			int i = fileName.lastIndexOf('.');
			if (i > -1 && i < fileName.length())
				fileName = fileName.substring(0, i);
		}
		return fileName;
	}

	public static boolean writeFileData(String fileName, byte[] sourceData,
			int dataLength)
	{
		boolean result = false;
		
		// createNewFile returns false when something else, such as a directory, already holds the
		// path, and the write is then skipped.
		if (!isFileExist(fileName))
		{
			Log.d(TAG, "文件不存在,需要创建文件!");
			try
			{
				File fle = new File(fileName);
				if (!fle.createNewFile())
				{
					Log.d(TAG, "文件创建失败!");
					return result;
				}
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
				return result;
			}
		}
		
		try
		{
			Log.d(TAG, "写入数据到文件:" + fileName + "中");
			File file = new File(fileName);
			// Append mode adds the data after any existing content; only the first dataLength
			// bytes of sourceData are written.
			FileOutputStream fos = new FileOutputStream(file, true);
			try
			{
				fos.write(sourceData, 0, dataLength);
			} finally
			{
				fos.close();
			}
			result = true;
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
