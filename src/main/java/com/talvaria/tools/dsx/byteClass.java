package com.talvaria.tools.dsx;

/**
 * 		This class is a part of the XML DSX Assembler tool suite.
 * 		A bean holding only blob data: marshalling it gives a blob-data element in the usual
 * 		(base64) blob encoding.
 **/
public class byteClass
{
	private byte[] blobData;

	public byte[] getBlobData() {
		return blobData;
	}
	public void setBlobData(byte[] blobData) {
		this.blobData = blobData;
	}
}
