/*
 * Turns report XML into lines for text output. ReportXmlParser supplies the parsed lines, and
 * buildLines rebuilds each one as a new ReportLine. It pads text items to their declared length
 * and alignment and joins consecutive text into one item, while image and barcode items are
 * copied. The result is kept in the shared instance's reportLines field, which generate returns.
 */
package app.report;

import app.printer.defaults.AppPreferences;

import java.util.Iterator;
import java.util.Vector;

import app.util.AppLogger;

public class TextReportGenerator
{
	public String[] pageSize = null;
	public String[] margins = null;
	public Vector<ReportLine> reportLines = null;
	public ReportLine currentLine = null;
	public Vector<ReportItem> currentItems = null;
	public ReportItem currentItem = null;
	public int contentWidth = 0;
	public int scale = 0;
	public int marginLeft = 0;
	public int marginRight = 0;

	public static TextReportGenerator instance = null;

	public static synchronized TextReportGenerator getInstance()
	{
		if (instance == null)
		{
			instance = new TextReportGenerator();
		}
		return instance;
	}

	public Vector<ReportLine> generate(String xml)
	{
		try
		{
			// If parse returns null, buildLines throws on it inside its own try, returns false,
			// and generate then returns null.
			Vector<ReportLine> reportLines = ReportXmlParser.getInstance().parse(xml);

			try
			{
				if (buildLines(reportLines))
				{
					return this.reportLines;
				}
			}
			catch (Exception e)
			{
				AppLogger.logError("Exception in GenerateTextReport while generating text report:", e);
			}

			return null;
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while generating image report:", e);
			return null;
		}
	}

	public final boolean buildLines(Vector<ReportLine> reportLines)
	{
		try
		{
			pageSize = AppPreferences.getDefaultReportSize().split("X");
			margins = AppPreferences.getDefaultReportMargin().split("X");
			scale = Integer.parseInt(AppPreferences.getDefaultReportDotsPerMM());
			contentWidth = Integer.parseInt(pageSize[0]) * scale;
			marginLeft = Integer.parseInt(margins[0]) * scale;
			int marginTop = Integer.parseInt(margins[1]);
			marginRight = Integer.parseInt(margins[2]) * scale;
			int marginBottom = Integer.parseInt(margins[3]);
			contentWidth = contentWidth - marginLeft - marginRight;
			float fontSize = Float.parseFloat(String.valueOf(AppPreferences.getDefaultFontSize()));
			this.reportLines = new Vector<ReportLine>();

			for (Iterator<ReportLine> iterator = reportLines.iterator(); iterator.hasNext(); )
			{
				ReportLine reportLine = (ReportLine) iterator.next();

				// Empty lines are kept as new empty lines; non-empty lines without an items list
				// are skipped.
				if (reportLine.isEmptyLine)
				{
					currentLine = new ReportLine();
					currentLine.isEmptyLine = true;
					this.reportLines.add(currentLine);
				}
				else
				{
					if (reportLine.items == null)
					{
						continue;
					}
					currentItems = new Vector<ReportItem>();
					// Text of consecutive text items is joined until an item is not marked as ended
					String text = "";
					for (Iterator<ReportItem> iterator1 = reportLine.items.iterator(); iterator1.hasNext(); )
					{
						ReportItem reportItem = (ReportItem) iterator1.next();
						if (reportItem.isText)
						{
							String value = reportItem.value;

							// Only normal-size text (size 0) is padded to its declared length and
							// alignment; larger text keeps its trimmed value.
							if (reportItem.textSize == 0)
							{
								if (reportItem.textAlign == 0)
								{
									value = AppLogger.alignLeft(value, reportItem.length, true);
								}
								else if (reportItem.textAlign == 1)
								{
									value = AppLogger.alignCenter(value, reportItem.length, true);
								}
								else
								{
									value = AppLogger.alignRight(value, reportItem.length, true);
								}
							}

							// The parser clears textEnded only on a line's last item, so a line of
							// three text items yields one item holding all three values. Its size,
							// bold and underline come from that last item.
							text = text + value;

							if (!reportItem.textEnded)
							{
								currentItem = new ReportItem();
								currentItem.isText = true;
								currentItem.textSize = reportItem.textSize;
								currentItem.value = text;
								currentItem.textBold = reportItem.textBold;
								currentItem.underline = reportItem.underline;
								currentItems.add(currentItem);
							}
						}
						else if (reportItem.isImage)
						{
							currentItem = new ReportItem();
							currentItem.isImage = true;
							currentItem.value = reportItem.value;
							currentItem.image = reportItem.image;
							currentItems.add(currentItem);
							// An image or barcode restarts the accumulated text for the items that
							// follow it.
							text = "";
						}
						else if (reportItem.isBarcode)
						{
							currentItem = new ReportItem();
							currentItem.isBarcode = true;
							currentItem.value = reportItem.value;
							// Barcode items carry over only value and image; their bold flag and
							// text position are not copied.
							currentItem.image = reportItem.image;
							currentItems.add(currentItem);
							text = "";
						}
					}
					currentLine = new ReportLine();
					currentLine.isEmptyLine = false;
					currentLine.items = currentItems;
					this.reportLines.add(currentLine);
				}
			}

			return true;
		}
		catch (Exception e)
		{
			// Any failure, such as a size or margin preference with too few "X" parts, is logged
			// and returns false.
			AppLogger.logError("Exception in GenerateTextReport while generating text report:", e);
			return false;
		}
	}
}
