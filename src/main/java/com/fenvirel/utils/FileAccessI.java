/*
 * Reads a file in blocks through a read-only RandomAccessFile that stays open for the object's
 * lifetime; each read seeks to the requested offset, so calls do not depend on earlier ones.
 */
package com.fenvirel.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {
	RandomAccessFile file;
	long offset;
	private int blockSize;

	/* 构造方法 */

	public FileAccessI(String fName, long offsets, int blockSize)
			throws IOException {
		this.blockSize = blockSize;
		file = new RandomAccessFile(fName, "r");
		offset = offsets;
		file.seek(offset);
	}


	/** 读取blockSize大小的byte[]数据，blockSize不大于0时读取3MB
	 * @param offset 下一个读取操作的文件指针
	 * @return 返回读取的数据，为减少空间，用一个包含读取结果的类ReadResult，里面有个变量为读取的数据，还有读取的长度。
	 * */
	public synchronized ReadResult readBlock(long offset)
	{
		int blockSize = this.blockSize;
		
		if (blockSize<=0) {
			blockSize = 1024*1024 * 3;
		}
		
		return readBlockOfSize(offset, blockSize);
	}



	/**
	 * Synchronized because seek and read share one file pointer; the buffer is trimmed to the
	 * bytes left, so a 10 MB file read at offset 9 MB with length 3 MB yields a 1 MB array.
	 */
	public synchronized ReadResult readBlockOfSize(long offset, int length) {
		ReadResult ret = new ReadResult();
	
			try {
				long len = file.length()-offset;
				
				if (len < length) {
					ret.data = new byte[(int)len];
				}else {
					ret.data = new byte[length];
				}
				
				file.seek(offset);		
				
				ret.bytesRead = file.read(ret.data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return ret;
	}

	public long getLength() {
		long ret =  0;
		try {
			ret = file.length();
		} catch (IOException e) {
			e.printStackTrace();
		}           	
		return ret;
	}
		public class ReadResult
		{
			public int bytesRead;
			public byte[] data;
		}

}
