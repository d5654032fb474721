/*
 * Displays a downloaded PDF in an embedded viewer and decrypts AES-encrypted files in memory
 * first. When the download library reports this activity's URL, DownloadLibraryUpdate calls
 * OpenPDFViewer, which initialises the PDF library and opens the file through OpenPDFDoc.
 * bInitialized pairs Global.Init with Global.RemoveTmp so the cleanup runs once. If the document
 * fails to open, the download entry is reset and one fresh download is started. onDestroy closes
 * the viewer and the document.
 */
package com.norbera.common;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFViewer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class IntPdfActivity extends PdfActivity  {

	// internal variables
	//
	private Document pdfDoc = null;
	private PDFViewer pdfViewer = null;
	private boolean bInitialized = false;
	/**
	 * Set after a failed open triggers a re-download and cleared only by a successful open, so one
	 * bad file cannot cause endless downloads.
	 */
	private boolean bRedownloaded = false;
	
	// enable decryption before the base class is set up
	@Override
	protected boolean BeforeActivityCreated(Bundle icicle) {
		// Set before the base class runs so that its setup already sees decryption enabled.
		bEncrypt = true;
		super.BeforeActivityCreated(icicle);
		
    	return true;
	}
       
	// DownloadLibrary handler 
	@Override
	public void DownloadLibraryUpdate( String url) {
		// Reports for other URLs are ignored.
		if (this.url.equals( url)) {
			progressBar.dismiss();
			
			OpenPDFViewer( url);
		}
	}

	public void OpenPDFViewer( String url) {
		// Proceeds only when the library marks the item as present on the device.
		DownloadLibraryItem val = downloadLibrary.GetItem( url);
		if (val != null && val.GetLocal()) {
			if (ApplicationData.EP_DEBUG) {
				Log.i( "PdfActivity", "Launching PDF Viewer: " + url);
			}
		
		    File file = new File( val.GetFilePath());
		    Uri fileURI = Uri.fromFile(file);

		    Global.Init(this);
		    bInitialized = true;
		
			pdfViewer = new PDFViewer(this); 
			if (ApplicationData.EP_DEBUG)
				Log.i( "IntPdfActivity", "Launching internal pdf viewer: " + fileURI);
			
			boolean bSuccess = OpenPDFDoc(fileURI.toString());	
			if (bSuccess) { 
				pdfViewer.Open(0, pdfDoc);
		
				setContentView(pdfViewer);
			}
		}
	}
	
	private boolean OpenPDFDoc(String filePath) {
    	// Closes any document already open before a new one replaces it.
    	if (pdfDoc != null) {
			pdfViewer.Close();
			pdfDoc.Close();
			pdfDoc = null;
    	}
    	
    	pdfDoc = new Document();
    	String fileName = Uri.parse(filePath).getPath();

    	byte[] content = null;
    	boolean bUnencryptedPdf = true;
        // A file whose first five bytes differ from "%PDF-" is treated as encrypted. The whole
        // file is then read and run through AES with the application key.
        if (bEncrypt) {
        	try {		
        		RandomAccessFile raf = new RandomAccessFile(fileName, "r");
            	byte[] bFirst5 = new byte[5];
            	raf.read(bFirst5);
            	raf.close();
            	
	            byte[] bytePDF = "%PDF-".getBytes(); 
	            for (int i = 0; i < 5; i++) {
	            	if (bFirst5[i] != bytePDF[i]) {
	            		bUnencryptedPdf = false;
	            		break;
	            	}
	            }
	            
        		// if initial PDF bytes are invalid then file probably encrypted
	            if (!bUnencryptedPdf) {
	        		RandomAccessFile f = new RandomAccessFile(fileName, "r");
	            	byte[] encArray = new byte[(int)f.length()];
	            	f.readFully(encArray);
	            	f.close();
	            	
	            	ByteArrayInputStream bain = new ByteArrayInputStream(encArray);   
	            	Cipher c = Cipher.getInstance("AES");
	            	c.init(Cipher.DECRYPT_MODE, ApplicationData.EncryptionKey());
	            	CipherInputStream cin = new CipherInputStream(bain, c);
	            	
	            	DataInputStream in = new DataInputStream(cin);

	            	content = new byte[encArray.length];
	            	int len = 0, n;
	            	// Reads until the buffer is full or the stream ends. For AES the plaintext is
	            	// never longer than the ciphertext, so a buffer the size of the file is
	            	// enough, and it is then trimmed to the bytes actually read.
	            	while (len < content.length && (n = in.read(content, len, content.length - len)) > 0)
	            		len += n;
	            	content = java.util.Arrays.copyOf(content, len);
	
	                in.close();
	                bain.close();
	            }
        	} catch (FileNotFoundException e) {
        		Log.e( "IntPdfActivity", "Unable to find file:" + fileName);
        	} catch (IOException e) {
        		Log.e( "IntPdfActivity", "Unable to read file:" + fileName);
        	} catch (NoSuchAlgorithmException e) {
        		Log.e( "IntPdfActivity", "No such algorithm");
        	} catch (NoSuchPaddingException e) {
        		Log.e( "IntPdfActivity", "No such padding");
        	} catch (InvalidKeyException e) {
        		Log.e( "IntPdfActivity", "Invalid key");
        	}
        }
        
        // -99 marks that nothing was opened and falls to the default "Unknown error" case.
        int iRet = -99;
        if (bUnencryptedPdf)
            iRet = pdfDoc.Open(fileName, null);
        else if (content != null)
            iRet = pdfDoc.OpenMem( content, null);        	
        
		switch( iRet) {
        	case 0:
        		if (ApplicationData.EP_DEBUG)
        			Log.i( "IntPdfActivity", "Openning PDF:" + fileName);
        		bRedownloaded = false;
        		return true; // do nothing for success
        	case -1:
        		Log.e( "IntPdfActivity", "Need input password. Cannot open PDF:" + fileName);
        		break;
        	case -2:
        		Log.e( "IntPdfActivity", "Unknown encryption. Cannot open PDF:" + fileName);
        		break;
        	case -3:
        		Log.e( "IntPdfActivity", "Damaged or invalid format. Cannot open PDF:" + fileName);
        		break;
        	case -10:   
        		Log.e( "IntPdfActivity", "Access denied or invalid file path. Cannot open PDF:" + fileName);
        		break;
        	default:
        		Log.e( "IntPdfActivity", "Unknown error. Cannot open PDF:" + fileName);
        }
        
        // On any failure, resets the download entry, releases the viewer, the document and the
        // library's temporary files, and warns the user before the single re-download.
        if (iRet != 0) {
        	downloadLibrary.ResetItem( url);
        	if (pdfViewer != null) {
				pdfViewer.Close();
        		pdfViewer = null;
        	}
        	if (pdfDoc != null) {
        		pdfDoc.Close();
        		pdfDoc = null;
        	}
        	
           	if (bInitialized) {
        		Global.RemoveTmp();
        		bInitialized = false;
        	}
        	
    		Toast.makeText( this, "PDF file on device is corrupt or invalid.", Toast.LENGTH_SHORT).show();
    		
    		if (ApplicationData.EP_DEBUG)
    			Log.i( "IntPdfActivity", "Re-downloading corrupt or damaged file:" + url);

    		if (!bRedownloaded) {
    			bRedownloaded = true;
    			InitiateDownload();
    		}
        }
        return false;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (pdfViewer != null) {
			pdfViewer.Close();
    		pdfViewer = null;
    	}
    	if (pdfDoc != null) {
    		pdfDoc.Close();
    		pdfDoc = null;
    	}
    	if (bInitialized) {
    		Global.RemoveTmp();
    		bInitialized = false;
    	}
    }

}
