package com.pelrovia.zge;

import java.io.FileDescriptor;

/**
 * Where an entry of the expansion file lies: the file, and the entry's offset and length in it.
 */
public class AssetsFileDescriptorData {
	public FileDescriptor FD;
	public long Offset;
	public long Length;

	public AssetsFileDescriptorData() {
	}
}
