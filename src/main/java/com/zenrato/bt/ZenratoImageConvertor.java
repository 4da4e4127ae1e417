/*
 * Converts an Android Bitmap into a monochrome 1-bit BMP for one of four paper widths, either
 * saved to external storage or returned as bytes. Each public BMPConvert checks that a file exists
 * at the given path and that the width fits the paper size, reads the pixels, and passes them to
 * encodeBMP or encodeBMP2. Those methods pack the rows and prepend the 62-byte header from
 * GetBMPHeader. The file overload sets static folder and name fields that CreateBMPFile reads
 * later, and the byte overload sets ImgtotSize before encodeBMP2 runs. Failures come back as
 * negative codes.
 */
package com.zenrato.bt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZenratoImageConvertor {
	/**
	 * Expected size of the finished BMP in bytes, set by the byte-array BMPConvert and used by
	 * encodeBMP2 for its initial result array.
	 */
	private int ImgtotSize = 0;
	
	private static final int FAIL_CREATE_BMP   = -17;
	private static final int FAIL_IMAGE_PROCESSING = -16;
	private static final int INCORRECT_PAPER_SIZE_OF_PRINTER = -15;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_833 = -14;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_577 = -13;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_385 = -12;
	private static final int IMAGE_WIDTH_SIZE_IS_LESS_THAN_195 = -11;
	private static final int BUFFER_OVERFLOW   = -3;              
	private static final int NOT_FOUND_IMAGE_FILE = -4;             
	private static final int SUCCESS    = 1;
	/**
	 * Limit on packed pixel data in bytes. At width 832 each row is 104 bytes, so an image taller
	 * than 9615 rows exceeds it.
	 */
	private static final int BUFF_SIZE = 1000000;
	
	/**
	 * Static, so every instance shares them; the file overload of BMPConvert sets them just before
	 * encoding.
	 */
	private static String dPath = "";
	private static String outBmp = "";
	
	private byte[] CreateBMP(byte[] header, byte[] data) {
		int length = header.length + data.length;
		byte[] result = new byte[length];
		int j = 0;
		
		for(int i=0; i<result.length; i++) {
			if(header.length > i) {
				result[i] = header[i];
			} else {
				result[i] = data[j];
				j++;
			}
		}
		return result;
	}
	
	/**
	 * Creates the folder given by external storage plus dPath if needed, then writes header and
	 * data to outBmp plus ".bmp". FileNotFoundException maps to NOT_FOUND_IMAGE_FILE and other IO
	 * errors map to FAIL_CREATE_BMP.
	 */
	private int CreateBMPFile(byte[] header, byte[] data)   
	{  
	  String fullpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	  String tempName = "/"+ outBmp + ".bmp";
	  
	  File createFile = new File(fullpath+dPath);  
	  FileOutputStream fos = null; 
	  
	  if (!createFile.exists()) {  
	   createFile.mkdirs();
	  } 
	  
	  try {  
		  fos = new FileOutputStream(fullpath+dPath + tempName);  
		  fos.write(header);   
		  fos.write(data);	  
		  fos.close();   
	   return SUCCESS;
	  } catch(FileNotFoundException e) {  
	   e.printStackTrace();  
	   return NOT_FOUND_IMAGE_FILE;  
	  } catch(IOException e) {  
	   e.printStackTrace();  
	   return FAIL_CREATE_BMP;  
	  } 
	}
	
	/**
	 * Builds a 62-byte header: a 14-byte file header, a 40-byte info header with one plane, one
	 * bit per pixel and no compression, and a two-entry palette.
	 */
	private byte[] GetBMPHeader(int width, int height) throws IOException {  
	   int bytesPerLine = getBytesPerLine1(width);  
	   int allSize = 62 + (bytesPerLine * height);  
	  
	   ByteArrayOutputStream bais = new ByteArrayOutputStream(allSize);    
	   DataOutputStream dos = new DataOutputStream(bais);   
	   dos.writeByte('B');  
	   dos.writeByte('M');  
	   // DataOutputStream writes big-endian but BMP fields are little-endian, so each multi-byte
	   // value is byte-swapped first.
	   dos.writeInt(swapEndian(allSize));
	   dos.writeInt(0);                            
	   dos.writeInt(swapEndian(62));
	  
	   dos.writeInt(swapEndian(40));               
	  
	   dos.writeInt(swapEndian(width));
	   dos.writeInt(swapEndian(height));
	   dos.writeShort(swapEndian((short)1));              
	   dos.writeShort(swapEndian((short)1));  
	   dos.writeInt(0);                   
	   dos.writeInt(0);  
	   dos.writeInt(0);
	   dos.writeInt(0);  
	   dos.writeInt(0);  
	   dos.writeInt(0); 
	  
	   // Palette index 0 is black and index 1 is white, so a set bit prints as white.
	   dos.writeByte(0x00);
	   dos.writeByte(0x00);
	   dos.writeByte(0x00);
	   dos.writeByte(0xff);
	  
	   dos.writeByte(0xff);  
	   dos.writeByte(0xff);  
	   dos.writeByte(0xff);  
	   dos.writeByte(0xff);  
	  
	   byte[] bytefileheader = bais.toByteArray();  
	   bais.close();        
	   return bytefileheader;  
	}	
	
	/**
	 * Returns the CreateBMPFile result, a negative code on failure, or 0 if the header cannot be
	 * built.
	 */
	private int encodeBMP(int[] pixels, int width, int height) {
		int bytesPerLine = getBytesPerLine1(width);  
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		byte[] data;
		
		long fileSize;
		int numberOfLines = 1;
		
		try {
			data = new byte[bytesPerLine];
			fileSize = 0;
			
			// BMP rows are stored bottom-up
			for(int y = height -1 ; y >=0 ; y--) {
				
				for(int i=0; i<bytesPerLine; i++)
					data[i] = 0x00;
				
				for(int x=0; x < width ; x++) {
					int bb = x / 8;
					int ss = x % 8;
					
					final int pixel = pixels[x + y * width];
					final int pixleR = Color.red(pixel);
					final int pixleG = Color.green(pixel);
					final int pixleB = Color.blue(pixel);
					
					// Only pure white, with all three channels at 0xff, becomes a 1 bit. Any other
					// colour becomes black, near-white included, and alpha is ignored.
					if(pixleR == 0xff && pixleG == 0xff && pixleB ==0xff)
						data[bb] = setBit(data[bb],ss,1);
					else
						data[bb] = setBit(data[bb],ss,0);
				}
				
				// The limit is checked before the row is written, so an oversize image returns the
				// overflow code and nothing is saved.
				fileSize += bytesPerLine;
				if(fileSize > BUFF_SIZE) //1MByte
					return BUFFER_OVERFLOW;
				
				dos.write(data);
				numberOfLines++;
			}
		} catch (Exception e){
			return FAIL_IMAGE_PROCESSING;
		}
		
		try	{
			// numberOfLines starts at 1 and rises once per row, so numberOfLines-1 equals height.
			int nWriteFileRet = CreateBMPFile(GetBMPHeader(width, numberOfLines-1), bo.toByteArray());
			return nWriteFileRet;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Packs pixels the same way as encodeBMP but returns header and data as one array. On packing
	 * errors it returns a one-element array holding the code.
	 */
	private byte[] encodeBMP2(int[] pixels, int width, int height) {
		int bytesPerLine = getBytesPerLine1(width);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		byte[] data;		
		byte[] returnData = new byte[1];
		
		long fileSize;
		int numberOfLines = 1;
		
		try {
			data = new byte[bytesPerLine];
			fileSize = 0;
			
			// BMP rows are stored bottom-up
			for(int y = height -1 ; y >=0 ; y--) {
				
				for(int i=0; i<bytesPerLine; i++)
					data[i] = 0x00;
				
				for(int x=0; x < width ; x++) {
					int bb = x / 8;
					int ss = x % 8;
					
					final int pixel = pixels[x + y * width];
					final int pixleR = Color.red(pixel);
					final int pixleG = Color.green(pixel);
					final int pixleB = Color.blue(pixel);
					
					if(pixleR == 0xff && pixleG == 0xff && pixleB ==0xff)
						data[bb] = setBit(data[bb],ss,1);
					else
						data[bb] = setBit(data[bb],ss,0);
				}
				
				fileSize += bytesPerLine;
				if(fileSize > BUFF_SIZE) {
					returnData[0] = BUFFER_OVERFLOW;
					return returnData;
				}
				
				dos.write(data);
				numberOfLines++;
			}
		} catch (Exception e){
			returnData[0] = FAIL_IMAGE_PROCESSING;
			return returnData;
		}
		
		byte[] _bmpResultData = new byte[ImgtotSize];
		try {
			_bmpResultData = this.CreateBMP(GetBMPHeader(width, numberOfLines-1), bo.toByteArray());  
		} catch (IOException e) {
			returnData[0] = FAIL_CREATE_BMP;
		}
		return _bmpResultData;
	}
	
	/**
	 * Packs 8 pixels per byte, then rounds up to a multiple of 4 because BMP rows are padded to
	 * 4-byte boundaries. For example, width 100 gives 13 bytes, which rounds up to 16.
	 */
	private int getBytesPerLine1(int width){
		int result = (width + 7)/8;  
		
		if(result%4!=0)   
			result = (int)((result/4)+1)*4;  
		
		return result;
	}
	
	/**
	 * Position 0 maps to bit 7, so the leftmost pixel of each group of eight is the high bit. For
	 * example, position 2 gives mask 0x20, and clearing that bit uses 0xDF.
	 */
	private byte setBit(byte in, int position, int value) {
		        position = 7 - position;
		        int mask = 1 << position;
		        if(value==0)
		                mask = (~mask) & 0xff ;   
		       
		        if(value==0) 
		                return (byte)(((int)in) & mask);
		        else      
		                return (byte)(((int)in) | mask);
	}
	
	/**
	 * Reverses the four bytes, so 62 (0x0000003E) becomes 0x3E000000 and is emitted as 3E 00 00
	 * 00.
	 */
	private int swapEndian(int input)
	{   
	        // highest order in byte order, least order in java order, etc.
	        return (((input >> 24)  & 0xFF) << 0)
	                        | (((input >> 16)  & 0xFF) << 8)
	                        | (((input >> 8)  & 0xFF) << 16)
	                        | (((input & 0xFF)) << 24);
	      
	}

	private short swapEndian(short input){
		return (short) ((((input >> 8) & 0xFF) << 0) | (((input & 0xFF) << 8)));
	}
	
	public int BMPConvert(int PaperSize, Bitmap bm, String bmpFilePath, String domainName, String bmpFileName) {
		final File file = new File(bmpFilePath);
		
		if(!file.exists())
			return NOT_FOUND_IMAGE_FILE;
		
		int width = bm.getWidth();
		// Paper sizes 1 to 4 allow widths up to 194, 384, 576 and 832 pixels; any other code is
		// rejected.
		if(PaperSize == 1) {
			if(width > 194)  
				return IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
		} else if(PaperSize == 2) {
			if(width > 384)
				return IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
		} else if(PaperSize == 3) {
			if(width > 576)
				return IMAGE_WIDTH_SIZE_IS_LESS_THAN_577; 
		} else if(PaperSize == 4) {
			if(width > 832)
				return IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
		} else
			return INCORRECT_PAPER_SIZE_OF_PRINTER; 
		
		int height = bm.getHeight();
		final int[] pixels = new int[width*height];
		
		// Must be set before encodeBMP, because CreateBMPFile builds the output path from these
		// fields.
		dPath = domainName;
		outBmp = bmpFileName;
		
		int nWriteFileRet = 0;
		
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		nWriteFileRet = encodeBMP(pixels,width,height);
			
		return  nWriteFileRet;
	}
	
	public byte[] BMPConvert(int PaperSize, Bitmap bm, String bmpFilePath) {
		byte[] returnData = new byte[1];
		
		final File file = new File(bmpFilePath);
		
		if(!file.exists()){
			returnData[0] = NOT_FOUND_IMAGE_FILE;
			return returnData;
		}
		
		int width = bm.getWidth();
		if(PaperSize == 1){
			if(width > 194){ 
				returnData[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_195;
				return returnData;
				}
			} 
		else if(PaperSize == 2){
			if(width > 384){
				returnData[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_385;
				return returnData;
				}
			} 
		else if(PaperSize == 3){ 
			if(width > 576){
				returnData[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_577;
				return returnData;
				}
		} 
		else if(PaperSize == 4){ 
			if(width > 832){
				returnData[0] = IMAGE_WIDTH_SIZE_IS_LESS_THAN_833;
				return returnData;
				}
			} 
		else {
			returnData[0] = INCORRECT_PAPER_SIZE_OF_PRINTER;
			return returnData;
		}
		
		int height = bm.getHeight();
		final int[] pixels = new int[width*height];
		
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		
		int ImgWidthSize;
		int ImgHeightSize = height;
		
		// Rounds the width up to whole 32-pixel groups of 4 bytes, which matches getBytesPerLine1.
		// For example, width 100 and 100 rows give 62 plus 1600 bytes.
		if(width%32==0)
			ImgWidthSize = (width/32)*4;
		else
			ImgWidthSize = ((width/32)+1)*4;
		
		ImgtotSize = 62+(ImgWidthSize*ImgHeightSize);
		
		returnData = encodeBMP2(pixels,width,height);
		
		return returnData;
	}
}
