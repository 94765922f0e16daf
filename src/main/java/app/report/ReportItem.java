/*
 * One parsed element of a report line. ReportXmlParser sets one of isText, isImage or isBarcode,
 * and the other fields carry its layout codes, value and image.
 */
package app.report;

import android.graphics.Bitmap;

public class ReportItem
{
	public boolean isText = false;
	public boolean isImage = false;
	public boolean isBarcode = false;
	/**
	 * Set true when a text element closes and reset to false on the line's last item.
	 * TextReportGenerator emits its joined text only where this is false.
	 */
	public boolean textEnded = false;
	public int length = 0;
	public int textAlign = 0;
	public int textSize = 0;
	public int textBold = 0;
	public int underline = 0;
	public String barcodeType = null;
	public String value = null;
	public Bitmap image = null;

	@Override
	public String toString()
	{
		String tmpStr = "";
		tmpStr += "isText: " + this.isText + "    ";
		tmpStr += "isImage: " + this.isImage + "    ";
		tmpStr += "isBarcode: " + this.isBarcode + "    ";
		tmpStr += "length: " + this.length + "    ";
		tmpStr += "textAlign: " + this.textAlign + "    ";
		tmpStr += "textSize: " + this.textSize + "    ";
		tmpStr += "textBold: " + this.textBold + "    ";
		tmpStr += "barcodeType: " + this.barcodeType + "    ";
		tmpStr += "value: " + this.value + "    ";
		return tmpStr;
	}
}
