/*
 * Parses ticket XML with SAX as soon as it is constructed, producing the printer text in output
 * and the bitmaps it references in images. Text elements become TicketCell objects gathered per
 * line and written out when the line ends. Image and barcode elements render bitmaps centered at
 * paperWidth and append a marker holding the bitmap's 1-based position. The callbacks share
 * mutable state: collecting and textBuffer capture character data, while lineSize, bold, alignment
 * and the lengths carry attributes from a start tag to its end tag. Parse errors are only logged,
 * so images stays null when the document does not finish.
 */
package app.printer.ticket;

import app.util.AppLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Parse passed data and generate image TICKET
 */
public class TicketReportParser extends DefaultHandler{
	
	// members
	
	public StringBuilder output = null;
	
	/**
	 * Holds only Bitmap objects, in the order their markers are written; endDocument copies them
	 * into images.
	 */
	public List<Object> bitmaps = null;

	public Bitmap[] images = null;
	
	/**
	 * Reset at each line start and set by any image, text or barcode child; a line with none of
	 * these emits an extra blank line.
	 */
	public boolean inContent = false;
		
	/**
	 * Set by a text or barcode start tag and cleared by the next start tag of any kind, not by end
	 * tags, so it stays true after a text element closes until another element opens.
	 */
	public boolean collecting = false;
	
	public boolean inTicket = false;
	
	public int lineSize = 0; // from the line's size attribute
	
	/**
	 * A value of 0 means the text's own trimmed length is used as the padded width.
	 */
	public int textLength = 0;
	public int maxLength = 0;
	
	public int alignment = ALIGN_LEFT; // 0 - left, 1 - center, 2 - right
	
	public boolean bold = false;
	
	//Print Format For Printer
	public int prefixCode  = 1;
	public int suffixCode  = 1;
	/**
	 * Canvas width in pixels for logo and barcode bitmaps; each image is centered within it.
	 */
	public int paperWidth = 576;
	public String barcodeType = "CODE128";

	
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_RIGHT = 2;
	
	// accumulate text to print
	public StringBuilder textBuffer = null;

	// records to print row by row
	public LinkedHashMap<Integer, TicketCell> cells = null;
	
	public TicketCell currentCell = null;
	
	/**
	 * Parses immediately; SAX calls back into this object, so output and images are filled in by
	 * the time the constructor returns. nodeValue is the whole XML document as a string.
	 */
	public TicketReportParser(Context context, String nodeValue){
		try{
			SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
			saxParser.parse(new InputSource(new StringReader(nodeValue)), this);
		}catch(Exception e){
			AppLogger.logError("Exception while generating text report:",e);
		}
	}
	
	// external entities are never loaded
    @Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
	
    @Override
	public void characters(char[] ac, int i, int j) {
		if (collecting) {
			textBuffer.append(new String(ac, i, j));
		}
	}
	
    @Override
	public void ignorableWhitespace(char[] array, int start, int length){}
	
    @Override
	public void startDocument(){
        output = new StringBuilder();
		bitmaps = new ArrayList<Object>();
    }
	
    @Override
	public void endDocument() {
        output.append("");
		// Copies the collected bitmaps in order, so images[k] is the bitmap whose marker number is
		// k + 1.
		images = new Bitmap[bitmaps.size()];
		int i = 0;
		for(Object ticketBitmap : bitmaps){
			images[i++] = (Bitmap)ticketBitmap;
		}
    }

	
    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		try{
			// Cleared first so that character data of any element other than text or barcode is
			// never collected.
			collecting = false;
			if("ticket".equals(qName)){
				inTicket = true;
				// cells is created only here, and the inTicket checks make line, image and text
				// tags outside a ticket element have no effect.
				cells = new LinkedHashMap<Integer, TicketCell>();
			}else if ("line".equals(qName) && inTicket){
                inContent = false;
				String sWidth = attributes.getValue("size");
				lineSize = AppLogger.toInt(sWidth, 0);
				// Emptying the map at each line start makes cell keys restart at 0.
				cells.clear();
			}else if ("image".equals(qName) && inTicket){
                inContent = true;
			} else if ("text".equals(qName) && inTicket) {
                inContent = true;
				String align = attributes.getValue("align");
				// Only "1" or "true" turn bold on; any other value, or no attribute, leaves it
				// off.
				bold = "1".equals(attributes.getValue("bold")) || "true".equals(attributes.getValue("bold"));
				textLength = AppLogger.toInt(attributes.getValue("length"), 0);
				maxLength = AppLogger.toInt(attributes.getValue("maxlength"), 0);
				// Any align value other than right or center, including none, means left.
				alignment = "right".equals(align) ? ALIGN_RIGHT
						: "center".equals(align) ? ALIGN_CENTER
								: ALIGN_LEFT;
				textBuffer = new StringBuilder();
				collecting = true;
			} else if ("barcode".equals(qName)){
				inContent = true;
				barcodeType = attributes.getValue("type") == null ? "CODE128" :attributes.getValue("type");
				textBuffer = new StringBuilder();
				collecting = true;
			}
		}catch(Exception e){
			AppLogger.logError("Exception in GenerateTextReport startElement:",e);
		}
    }
	
    @Override
	public void endElement(String uri, String localName, String qName) {
		
		try{
			if ("ticket".equals(qName) && inTicket){
				inTicket = false;
			}else if("line".equals(qName) && inTicket){
				// Cells are written only if the line had text and the last element opened inside
				// it was text or barcode, because every start tag clears collecting. For example,
				// a line holding text followed by an image prints no text.
				if (collecting && cells.size() > 0) {
					output.append(AppLogger.controlCode(prefixCode));
					//  row of text to print
					for (Iterator<Entry<Integer, TicketCell>> i = 
							cells.entrySet().iterator(); i.hasNext(); ) {
						TicketCell cell = i.next().getValue();
						boolean isModifed = false;
						if(cell.bold){
							output.append("\u001b|bC");
							isModifed = true;
						}
						if(cell.size==1){
							output.append("\u001b|2C");
							isModifed = true;
						}
						output.append(cell.text);
						// The closing sequence is appended only when bold or size 1 added an
						// opening one.
						if(isModifed){
							output.append("\u001b|N");
						}
					}
					output.append(AppLogger.controlCode(suffixCode));
					output.append("\r\n");

				}
                // A line with no content child, such as an empty line tag, becomes a blank line.
                if(!inContent){
                    output.append("\r\n");
                }
			}else if ("image".equals(qName) && inTicket){
				if(AppPreferences.isAddLogoToReport()){
					Bitmap bmpOriginal = BitmapFactory.decodeFile(StoragePaths.logoFile);
					int bmpHeight = bmpOriginal.getHeight();
					// Rounds the height up to a multiple of 8, e.g. 100 becomes 104, while a
					// height already divisible by 8 stays as it is.
					if(bmpOriginal.getHeight()%8!=0){
						bmpHeight = bmpOriginal.getHeight()+(8 - bmpOriginal.getHeight()%8);
					}

					Bitmap btmNew = Bitmap.createBitmap(paperWidth, bmpHeight, Bitmap.Config.ARGB_8888);
					Canvas cambmp = new Canvas(btmNew);
					int const_white = Color.WHITE;
					cambmp.drawColor(const_white);
					// Centered horizontally on white: a 300 px wide logo is drawn at x = (576 -
					// 300) / 2 = 138.
					cambmp.drawBitmap(bmpOriginal, (paperWidth-bmpOriginal.getWidth()) / 2, 0, null);
					bitmaps.add(btmNew);
					// After the first image the marker carries 1, after the second 2, matching the
					// bitmap's position in images.
					output.append("\u001b|" + bitmaps.size() + "B");
				}
			}else if ("text".equals(qName) && inTicket) {
				String textTop = textBuffer.toString();
				// e.g. " Total " with no length attribute gets width 5.
				if(textLength == 0)
					textLength = textTop.trim().length();
				String paddedText = null;
                if (alignment == ALIGN_LEFT) {
                    paddedText = AppLogger.alignLeft(textTop, textLength, true);
                } else if (alignment == ALIGN_RIGHT) {
                    paddedText = AppLogger.alignRight(textTop, textLength, true);
                } else if (alignment == ALIGN_CENTER) {
                    paddedText = AppLogger.alignCenter(textTop, textLength, true);
                }

				currentCell = new TicketCell();
				currentCell.setLength(textLength);
				currentCell.setMaxLength(maxLength);
				currentCell.bold = bold;
				currentCell.setAlignment(alignment);
				currentCell.size = lineSize;
				currentCell.text = paddedText;
				currentCell.setRawText(textTop);
				// The key is the current count, so the first cell of a line gets key 0.
				cells.put(cells.size(), currentCell);
			} else if ("barcode".equals(qName)){
				String barcodeText = textBuffer.toString();
				// If the bitmap comes back at the requested 400 by 48, the height is already a
				// multiple of 8, so the canvas becomes 576 by 56 with the code drawn at x = 88.
				Bitmap barcodeBitmap = AppLogger.createBarcode(barcodeText, 400, 48);

				int height = 0;
				if(barcodeBitmap.getHeight()%8!=0){
					height = barcodeBitmap.getHeight()+(8 - barcodeBitmap.getHeight()%8);
				}else {
					height = barcodeBitmap.getHeight();
				}

				Bitmap btmNew = Bitmap.createBitmap(paperWidth, height+8, Bitmap.Config.ARGB_8888);
				Canvas cambmp = new Canvas(btmNew);
				int const_white = Color.WHITE;
				cambmp.drawColor(const_white);
				cambmp.drawBitmap(barcodeBitmap, (paperWidth-barcodeBitmap.getWidth()) / 2, 0, null);

				bitmaps.add(btmNew);
				output.append("\u001b|" + bitmaps.size() + "B");
				output.append(AppLogger.controlCode(prefixCode));
				output.append("");
				// The barcode content is also printed as text centered in 42 columns, between the
				// prefix and suffix codes.
				String paddedBarcode = AppLogger.alignCenter(barcodeText, 42, true);
				output.append(paddedBarcode);
				output.append("");
				output.append(AppLogger.controlCode(suffixCode));
				textBuffer.toString();

			}
		}catch(Exception e){
			AppLogger.logError("Exception in GenerateTextReport endElement:",e);
		}
    }
	
}
