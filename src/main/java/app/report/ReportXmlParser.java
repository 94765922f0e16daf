/*
 * Parses report XML with SAX into ReportLine objects, one for each line element inside ticket. The
 * shared singleton keeps the parse state in fields. startElement creates lines and items and reads
 * their attributes, characters collects element text into textBuffer, and endElement fills in
 * values and adds items and lines. parse resets the output list and the flags before each run, so
 * the instance handles one document at a time and each call replaces the previous result.
 */
package app.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;

import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import app.util.AppLogger;

public class ReportXmlParser extends DefaultHandler
{
	public StringBuilder textBuffer = null;
	public boolean inTicket = false;
	public boolean inText = false;
	public boolean inImage = false;
	public boolean inBarcode = false;
	public Vector<ReportLine> reportLines = null;
	public ReportLine currentLine = null;
	public Vector<ReportItem> currentItems = null;
	public ReportItem currentItem = null;

	@Override
	public void startDocument()
	{
	}

	@Override
	public void endDocument()
	{
	}

	// External entities are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		// An empty reader makes any entity reference in a DOCTYPE expand to nothing, so nothing is
		// fetched from outside.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// The other elements are handled only while inTicket is true, so content outside ticket is
		// ignored.
		if ("ticket".equals(qName)) // >> ticket
		{
			inTicket = true;
		}
		else if (inTicket && "line".equals(qName))
		{
			// Each line gets a fresh items vector. The flags are cleared so the end of the line
			// can tell whether any text, image or barcode element appeared in it.
			currentLine = new ReportLine();
			currentItems = new Vector<ReportItem>();

			// Reset the state
			inText = inImage = inBarcode = false;
		} // >> text
		else if (inTicket && "text".equals(qName))
		{
			currentItem = new ReportItem();
			currentItem.isText = true;

			// Alignment: 0 = left, 1 = center, 2 = right
			String align = attributes.getValue("align");
			currentItem.textAlign = "right".equals(align) ?
					2 : "center".equals(align) ?
					1 :
					0;
			// A missing or unparsable length or size falls back to 0 through the default argument.
			currentItem.length = AppLogger.toInt(attributes.getValue("length"), 0);
			currentItem.textSize = AppLogger.toInt(attributes.getValue("size"), 0);
			currentItem.textBold = AppLogger.toBoolean(attributes.getValue("bold"), false) ? 1 : 0;
			currentItem.underline = AppLogger.toBoolean(attributes.getValue("underline"), false) ?
					1 : 0;

			textBuffer = new StringBuilder();
			inText = true;
		} // << text
		else if (inTicket && "image".equals(qName))
		{
			currentItem = new ReportItem();
			currentItem.isImage = true;
			textBuffer = new StringBuilder();
			inImage = true;
		} // >> barcode
		else if (inTicket && "barcode".equals(qName))
		{
			String bpos = attributes.getValue("position"); // Contains the position of barcode- top/bottom/none

			String tmpBarcodeType = attributes.getValue("type"); // Contains bardcode type- code128/ean13
			if (tmpBarcodeType == null)
			{
				tmpBarcodeType = "";
			}
			try
			{
				tmpBarcodeType = tmpBarcodeType.toString().equals("") ? "" : tmpBarcodeType.toString();
			}
			catch (Exception e)
			{
				AppLogger.logError("Exception in nullToEmpty : ", e);
				tmpBarcodeType = "";
			}

			currentItem = new ReportItem();
			currentItem.isBarcode = true;
			currentItem.barcodeType = "CODE128".equals(tmpBarcodeType) &&
					!"EAN13".equals(tmpBarcodeType) ?
					tmpBarcodeType : "CODE128";
			currentItem.textBold = AppLogger.toBoolean(attributes.getValue("bold"), false) ? 1 : 0;
			// Position: 3 = top, 4 = bottom, 5 = none
			currentItem.textAlign = "none".equals(bpos) ? 5 : "top".equals(bpos) ? 3 : 4;

			textBuffer = new StringBuilder();
			inBarcode = true;
		} // << barcode
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (inText || inImage || inBarcode)
		{
			// SAX may deliver one element's text in several chunks, so the chunks are appended
			// rather than assigned.
			textBuffer.append(new String(ch, start, length));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ("ticket".equals(qName)) // << ticket
		{
			inTicket = false;
		}
		else if (inTicket && "line".equals(qName))
		{
			// The flags stay set after their element closes, so they are still true here if any
			// item element appeared. The last item then gets textEnded false. A line with no item
			// elements becomes an empty line.
			if (inText || inImage || inBarcode)
			{
				currentItem.textEnded = false;
				currentLine.isEmptyLine = false;
				currentLine.items = currentItems;
			}
			else
			{
				currentLine.isEmptyLine = true;
			}
			reportLines.add(currentLine);
		} // << text
		else if (inTicket && "text".equals(qName))
		{
			currentItem.value = textBuffer.toString().trim();
			currentItem.textEnded = true;
			currentItems.add(currentItem);
		} // << text
		else if (inTicket && "image".equals(qName))
		{
			if (AppPreferences.isAddLogoToReport()) // We have logo to add
			{
				currentItem.value = textBuffer.toString().trim();
				// With the logo option on, the bitmap comes from the stored logo file, not from
				// the element text. With it off, the item is left out of the line.
				currentItem.image = BitmapFactory.decodeFile(StoragePaths.logoFile);
				currentItems.add(currentItem);
			} // We have logo to add
		} //  << image
		else if (inTicket && "barcode".equals(qName))
		{
			Context context = POSHardwareManager.appContext;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// With this preference off, barcode elements are dropped from the line.
			if (preferences.getBoolean("getDefaultAddBarcodeToReport", false))
			{
				// Get the value current barcode item refers to
				currentItem.value = textBuffer.toString().trim();

				// Barcode item has an image associated with it
				String[] size = AppPreferences.getDefaultReportBarcodeSize().split("X");
				int scale = Integer.parseInt(AppPreferences.getDefaultReportDotsPerMM());
				// Both parts of the "X"-separated size are multiplied by dots per mm. For example,
				// "40X10" at 8 passes 320 and 80 to createBarcode.
				currentItem.image = AppLogger.createBarcode(currentItem.value, Integer.parseInt(size[0]) * scale, Integer.parseInt(size[1]) * scale);

				currentItems.add(currentItem);
			}
		} // << barcode
	}

	public static ReportXmlParser instance = null;

	/**
	 * Lazily creates the one shared parser; synchronized, so concurrent first calls get the same
	 * instance.
	 */
	public static synchronized ReportXmlParser getInstance()
	{
		if (instance == null)
		{
			instance = new ReportXmlParser();
		}
		return instance;
	}

	public Vector<ReportLine> parse(String s)
	{
		try
		{
			Date d1 = new Date();

			// Initialise output list and our IO buffer
			reportLines = new Vector<ReportLine>();
			textBuffer = new StringBuilder();

			// Initialize the state
			inBarcode = inImage = inText = inTicket = false;

			// Get an XMLReader to parse XML into SAX events
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			// The handler callbacks above run during this call and fill reportLines.
			saxParser.parse(new InputSource(new StringReader(s)), this); // Note: "this" refers to our SAX handler!

			Date d2 = new Date();
			long duration = (d2.getTime() - d1.getTime()) / 1000;
			long n = duration % 60; // The number of whole seconds left over.
			return reportLines;
		}
		catch (Exception e)
		{
			// Malformed XML, or any other failure, is logged and gives null instead of a partial
			// list.
			AppLogger.logError("Exception while generating report:", e);
		}

		return null;
	}
}
