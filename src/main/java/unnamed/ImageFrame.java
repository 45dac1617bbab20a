/*
 * Describes one sprite frame as a rectangle (srcX, srcY, width, height) of a shared Image, plus a
 * draw offset and text metrics, and draws it with MIDP region transforms. readFields fills the
 * layout from ten packed shorts, and loadImages points every frame of a set at one decoded image.
 * Static helpers flip row-major int or byte pixel arrays in place using the same transform bits: 2
 * mirrors left-right, 1 mirrors top-bottom and 3 turns the array by 180 degrees. TextFont reuses
 * advance, baseline and nextX as glyph metrics.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFrame extends BaseFrame
{

	// instance variables
	public short offsetX;
	public short offsetY;
	public short width;
	public short height;
	public short nextX;
	public short nextY;
	public short advance;
	public short baseline;
	public byte flag;
	short srcX;
	short srcY;
	private static int seedValue = 0xd8e4;
	Image image;

	
	ImageFrame()
	{
	}

	
	/**
	 * Copies only the layout and metric fields, so srcX, srcY and image keep their values in the
	 * target.
	 */
	void copyTo(ImageFrame pImageFrame)
	{
		
		pImageFrame.offsetX = this.offsetX;
		pImageFrame.offsetY = this.offsetY;
		pImageFrame.width = this.width;
		pImageFrame.height = this.height;
		pImageFrame.nextX = this.nextX;
		pImageFrame.nextY = this.nextY;
		pImageFrame.advance = this.advance;
		pImageFrame.baseline = this.baseline;
		pImageFrame.flag = this.flag;
	}

	public int getOffsetX(int pFlipNumber)
	{
		// With the left-right bit set, the box is mirrored about the anchor: offsetX -3 with width
		// 10 spans -3..7 and becomes -7, which spans -7..3.
		return (pFlipNumber & 2) == 0 ? offsetX : -(offsetX + width);
	}

	public int getOffsetY(int pFlipNumber)
	{
		return (pFlipNumber & 1) == 0 ? offsetY : -(offsetY + height);
	}
		
	static void transformInts(int[] pPixels, int pWidth, int h, int pTransformNumber)
	{
		// Value 3 is both mirrors at once, and on a row-major array that equals reversing the
		// whole array, so it takes the single-pass path.
		if (pTransformNumber != 3)
		{
			if ((pTransformNumber & 2) != 0)
			{
				mirrorRows(pPixels, pWidth, h);
			}
			if ((pTransformNumber & 1) != 0)
			{
				mirrorColumns(pPixels, pWidth, h);
			}
			return;
		}
		reverseInts(pPixels, pWidth, h);
	}
	
	/**
	 * Reverses the entire array whatever pWidth and h are, so it is a 180-degree turn only when
	 * the array holds exactly pWidth*h values.
	 */
	static void reverseInts(int[] pPixels, int pWidth, int h)
	{
		int i = 0;
		for (int j = pPixels.length - 1; i < j; j--)
		{
			int k = pPixels[i];
			pPixels[i] = pPixels[j];
			pPixels[j] = k;
			i++;
		}
	}
	
	static void mirrorRows(int[] pPixels, int pWidth, int h)
	{
		int j = 0;
		for (int k = 0; k < h; k++)
		{
			int i = j;
			int right = j + pWidth - 1;
			// Swaps pWidth/2 pairs per row: with width 5 it swaps columns 0/4 and 1/3 and leaves
			// column 2 in place.
			for (int l = pWidth >>> 1; l != 0; l--)
			{
				int tmp = pPixels[i];
				pPixels[i] = pPixels[right];
				pPixels[right] = tmp;
				i++;
				right--;
			}
			j += pWidth;
		}
	}
	
	static void mirrorColumns(int[] pPixels, int pWidth, int h)
	{
		for (int i = 0; i < pWidth; i++)
		{
			int j = i;
			// k starts on the same column in the last row and moves up one row per swap, while j
			// moves down from the first row.
			int k = i + pWidth * (h - 1);
			for (int l = h >>> 1; l != 0; l--)
			{
				int tmp = pPixels[j];
				pPixels[j] = pPixels[k];
				pPixels[k] = tmp;
				j += pWidth;
				k -= pWidth;
			}
		}
	}
	
	static void transformBytes(byte[] pData, int pWidth, int h, int pTransformNumber)
	{
		if (pTransformNumber != 3)
		{
			if ((pTransformNumber & 2) != 0)
			{
				mirrorRowsBytes(pData, pWidth, h);
			}
			if ((pTransformNumber & 1) != 0)
			{
				mirrorColumnsBytes(pData, pWidth, h);
			}
			return;
		}
		reverseBytes(pData, pWidth, h);
	}
	
	static void reverseBytes(byte[] pData, int pWidth, int h)
	{
		int i = 0;
		for (int j = pData.length - 1; i < j; j--)
		{
			byte tmp = pData[i];
			pData[i] = pData[j];
			pData[j] = tmp;
			i++;
		}
	}
	
	static void mirrorRowsBytes(byte[] pData, int pWidth, int h)
	{
		int j = 0;
		for (int k = 0; k < h; k++)
		{
			int i = j;
			int right = j + pWidth - 1;
			for (int l = pWidth >>> 1; l != 0; l--)
			{
				byte tmp = pData[i];
				pData[i] = pData[right];
				pData[right] = tmp;
				i++;
				right--;
			}
			j += pWidth;
		}
	}
	
	static void mirrorColumnsBytes(byte[] pData, int pWidth, int h)
	{
		for (int i = 0; i < pWidth; i++)
		{
			int j = i;
			int k = i + pWidth * (h - 1);
			for (int l = h >>> 1; l != 0; l--)
			{
				byte tmp = pData[j];
				pData[j] = pData[k];
				pData[k] = tmp;
				j += pWidth;
				k -= pWidth;
			}
		}
	}

	
	public void drawFrame(Graphics pGraphics, int pX, int pY, int pTransformation)
	{
		
		// Only bits 2 and 1 of the transform move the offset; drawRegion applies the transform to
		// the pixels itself.
		int drawX = pX + ((pTransformation & 2) == 0 ? offsetX : -(offsetX + width));
		int drawY = pY + ((pTransformation & 1) == 0 ? offsetY : -(offsetY + height));
		if (width > 0 && height > 0)
		{
			pGraphics.drawRegion(image, srcX, srcY, width, height, pTransformation, drawX, drawY, Graphics.TOP | Graphics.LEFT); 
		}
	}

	
	static void loadImages(ImageFrame pImageFrames[], int pId, byte pData[], DataInputStream pDataInput)
	{
		// One image is decoded per call and shared by every frame in the array.
		Image image = Resources.createImage(pId, pData);
		for (int i = 0; i < pImageFrames.length; i++)
		{
			pImageFrames[i].image = image;
		}
	}

	
	void readFields(short pFields[])
	{
		offsetX = pFields[0];
		offsetY = pFields[1];
		srcX = pFields[2];
		srcY = pFields[3];
		width = pFields[4];
		height = pFields[5];
		nextX = pFields[6];
		nextY = pFields[7];
		// Field 8 packs the flag in its top bit and the advance in the low 15 bits. Because the
		// short is sign-extended before the shift, flag becomes -1 rather than 1 when that bit is
		// set.
		advance = (short)(pFields[8] & 0x7fff);
		baseline = pFields[9];
		flag = (byte)(pFields[8] >>> 15);
	}

	public ImageFrame duplicate()
	{
		Resources.beginFrameCopy();
		return new FrameCopy(this);
	}

	public boolean isBlank()
	{
		return false;
	}

	public void onEvent(int pModuleID)
	{
	}

	public static void expandFrames(ImageFrame pImageFrames[])
	{
		// Empty arrays, and sets whose first frame reports blank, are left untouched; otherwise
		// each entry is replaced by its duplicate.
		if (pImageFrames.length <= 0 || pImageFrames[0].isBlank())
		{
			return;
		}
		for (int i = 0; i < pImageFrames.length; i++)
		{
			pImageFrames[i] = pImageFrames[i].duplicate();
		}
	}
}
