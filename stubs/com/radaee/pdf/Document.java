/*
 * Stand-in for the PDF renderer's document class (the renderer library is not available).
 * It opens a PDF from a file or from memory, checks that it is one and counts its pages;
 * it renders nothing. Return codes: 0 ok, -1 password needed, -3 damaged or not a PDF,
 * -10 the file cannot be read.
 */
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document
{
	private int pageCount = 0;

	public int Open(String path, String password)
	{
		File file = new File(path);
		if (!file.isFile() || !file.canRead())
			return -10;
		try
		{
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int off = 0, n;
			while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
				off += n;
			in.close();
			return OpenMem(bytes, password);
		}
		catch (IOException e)
		{
			return -10;
		}
	}

	public int OpenMem(byte[] bytes, String password)
	{
		if (bytes == null || bytes.length < 5 || !new String(bytes, 0, 5).equals("%PDF-"))
			return -3;
		String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (!text.contains("%%EOF"))
			return -3;
		if (text.contains("/Encrypt") && password == null)
			return -1;
		Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
		int pages = 0;
		while (m.find())
			pages++;
		pageCount = pages;
		return 0;
	}

	/**
	 * For the stand-in viewer.
	 */
	public int GetPageCount()
	{
		return pageCount;
	}

	public void Close()
	{
		pageCount = 0;
	}
}
