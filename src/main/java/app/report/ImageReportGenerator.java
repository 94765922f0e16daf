package app.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.printer.catalog.FontFileCatalog;
import app.printer.defaults.AppPreferences;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import app.util.AppLogger;

/**
 * Lays out each parsed line as Android views and renders it to a bitmap. The rows are stacked at
 * contentWidth and then padded with margins. All working state lives in fields of the shared
 * instance, and generateBitmap clears reportBitmap at the start of each call.
 */
public class ImageReportGenerator
{
	public float fontSize;
	public String[] pageSize = null;
	public String[] margins = null;
	public Bitmap reportBitmap = null;
	public ReportLine currentLine = null;
	public ReportItem currentItem = null;
	public int contentWidth = 0;
	public int scale = 0;
	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int marginBottom = 0;
	public int textLength = 0;
	public boolean hasImage = false;
	public Typeface typeface = null;
	public Context context = null;
	public LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	public LinearLayout lineLayout = null;
	public TextView textView = null;

	public static ImageReportGenerator instance = null;

	public static synchronized ImageReportGenerator getInstance()
	{
		if (instance == null)
		{
			instance = new ImageReportGenerator();
		}
		return instance;
	}

	/**
	 * Returns null for an empty or unparsable report and for any failure while drawing.
	 */
	public Bitmap generate(Context context, String xml)
	{
		try
		{
			Vector<ReportLine> reportLines = ReportXmlParser.getInstance().parse(xml);
			if (reportLines == null || reportLines.size() == 0)
			{
				return null;
			}
			else
			{
				Bitmap b = null;
				try
				{
					Date d1 = new Date();
					b = generateBitmap(context, reportLines);
					Date d2 = new Date();
					long duration = (d2.getTime() - d1.getTime()) / 1000;
					long n = duration % 60; // The number of whole seconds left over.
				}
				catch (Exception e)
				{
					AppLogger.logError("Exception while generating image report:", e);
				}

				return b;
			}
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while generating image report:", e);
			return null;
		}
	}

	/**
	 * Sizes are in millimetres and are turned into pixels by multiplying by dots per mm. For
	 * example, size "80X200", margins "2X3X2X3" and 8 dots/mm give contentWidth = 640 - 16 - 16 =
	 * 608 and a top margin of 24. Margins are read as left, top, right, bottom, and a missing part
	 * throws, so null is returned.
	 */
	public final Bitmap generateBitmap(Context context, Vector<ReportLine> reportLines)
	{
		try
		{
			this.context = context;
			reportBitmap = null;
			pageSize = AppPreferences.getDefaultReportSize().split("X");
			margins = AppPreferences.getDefaultReportMargin().split("X");
			scale = Integer.parseInt(AppPreferences.getDefaultReportDotsPerMM());

			// Get the width of the canvas on which the report image will be drawn
			contentWidth = Integer.parseInt(pageSize[0]) * scale; // Scale paper width
			marginLeft = Integer.parseInt(margins[0]) * scale;
			marginTop = Integer.parseInt(margins[1]) * scale;
			marginRight = Integer.parseInt(margins[2]) * scale;
			marginBottom = Integer.parseInt(margins[3]) * scale;
			contentWidth = contentWidth - marginLeft - marginRight;

			// Get the font size to be used for the report
			fontSize = Float.parseFloat(String.valueOf(AppPreferences.getDefaultFontSize()));

			// Get the font type to be used for the report
			String fontPath = AppPreferences.getDefaultFontType();
			fontPath = FontFileCatalog.getInstance().getValue(fontPath);
			// If the asset path is not found this throws, and the whole report comes back as null.
			typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

			for (Iterator<ReportLine> iterator = reportLines.iterator(); iterator.hasNext(); )
			{
				currentLine = (ReportLine) iterator.next();

				// This is reset for every line and decides whether the row is held to contentWidth
				// below.
				hasImage = false;

				// Line container
				lineLayout = new LinearLayout(this.context);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);

				if (currentLine.isEmptyLine)
				{
					// Empty line- add empty text
					textView = new TextView(this.context);
					textView.setGravity(Gravity.START);
					textView.setText(" ");
					// Height is in pixels, so an empty line is 2 mm tall, for example 16 px at 8
					// dots/mm.
					textView.setHeight(2 * scale);
					lineLayout.addView(textView, defaultLayoutParams);
				}
				else
				{
					// Current line layout has some items
					if (currentLine.items == null)
					{
						// A non-empty line without items adds no space at all.
						continue;
					}

					// Iterate each item in the line layout
					for (Iterator<ReportItem> iterator1 = currentLine.items.iterator(); iterator1.hasNext(); )
					{
						currentItem = (ReportItem) iterator1.next();

						if (currentItem.isText) // {{ Current line item is a text element
						{
							// Create text view to show the text
							textView = new TextView(this.context);
							textView.setTextColor(Color.BLACK);

							textLength = currentItem.length;
							String value = currentItem.value;
							value = value.trim();

							// For example, the value "Total" gives a length of 5.
							if (textLength == 0)
							{
								// Length is not defined- so take length from the content
								textLength = value.length();
							}

							// Set the alignment (0 = left, 1 = center, 2 = right)
							if (currentItem.textAlign == 1)
							{
								textView.setGravity(Gravity.CENTER);
							}
							else if (currentItem.textAlign == 2)
							{
								textView.setGravity(Gravity.END);
							}
							else
							{
								textView.setGravity(Gravity.START);
							}

							// Set the default font-type
							textView.setTypeface(typeface);

							// Set font style- bold, italics, underline (not doing italics!!)
							if (currentItem.textBold == 1)
							{
								textView.setTypeface(typeface, Typeface.BOLD);
							}
							if (currentItem.underline == 1)
							{
								textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
							}

							// Set font size- large, small
							if (currentItem.textSize != 0)
							{
								textView.setTypeface(typeface, Typeface.BOLD);
							}
							if (currentItem.textSize == 1)
							{
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize + 1);
							}
							else
							{
								textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize);
							}

							String text = "";
							if (currentItem.textAlign == 0)
							{
								text = AppLogger.alignLeft(value, textLength, true);
							}
							else if (currentItem.textAlign == 1)
							{
								text = AppLogger.alignCenter(value, textLength, true);
							}
							else
							{
								text = AppLogger.alignRight(value, textLength, true);
							}

							// Sized text loses its padding spaces again, which leaves only the
							// gravity to align it.
							if (currentItem.textSize != 0)
							{
								text = text.trim();
							}
							textView.setText(text);
							// Weight 1 shares the row's spare width equally among its text items.
							LayoutParams textViewLinearLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
							lineLayout.addView(textView, textViewLinearLayoutParam);
						} // }} Current line item is a text element
						else if (currentItem.isImage) // {{ Current line item is an image
						{
							// With the logo preference off the item is skipped, and the line may
							// end up with no views.
							if (AppPreferences.isAddLogoToReport())
							{
								try
								{
									lineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
									ImageView imageView = new ImageView(context);
									imageView.setImageBitmap(currentItem.image);
									lineLayout.addView(imageView, defaultLayoutParams);
									hasImage = true;
								}
								catch (Exception e)
								{
									AppLogger.logError("Exception while adding logo to image report:", e);
								}
							}
						} // }} Current line item is an image
						else if (currentItem.isBarcode) // {{ Current line item is a barcode
						{
							// Container for barcode and human readable constrain layout
							lineLayout.setGravity(Gravity.CENTER_HORIZONTAL);

							LinearLayout barcodeLineLayout = new LinearLayout(this.context);
							barcodeLineLayout.setOrientation(LinearLayout.VERTICAL);
							barcodeLineLayout.setGravity(Gravity.CENTER_HORIZONTAL);
							LayoutParams imageViewLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							imageViewLayoutParam.setMargins(0, 10, 0, 0);
							ImageView imageView = new ImageView(context);
							imageView.setImageBitmap(currentItem.image);

							// Human readable text view
							textView = new TextView(this.context);
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							textView.setTextColor(Color.BLACK);
							textView.setText(currentItem.value);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSize - 1);
							if (currentItem.textBold == 1)
							{
								textView.setTypeface(typeface, Typeface.BOLD);
							}
							else
							{
								textView.setTypeface(typeface);
							}

							// Place human readable before/after barcode depending on the position of barcode (3 = top, 4 = bottom)
							if (currentItem.textAlign == 3)
							{
								barcodeLineLayout.addView(textView, defaultLayoutParams);
								barcodeLineLayout.addView(imageView, imageViewLayoutParam);
							}
							else if (currentItem.textAlign == 4)
							{
								barcodeLineLayout.addView(imageView, imageViewLayoutParam);
								barcodeLineLayout.addView(textView, defaultLayoutParams);
							}
							else
							{
								barcodeLineLayout.addView(imageView, imageViewLayoutParam);
							}

							lineLayout.addView(barcodeLineLayout, defaultLayoutParams);
							hasImage = true;
						} // }} Current line item is a barcode
					}
				}
				// Such lines take no vertical space, unlike lines marked isEmptyLine.
				if (lineLayout.getChildCount() == 0) // {{ Nothing added to current line layout
				{
					continue; // We just don't print empty lines, rather than adding a new line
				} // }} Nothing added to current line layout
				// Build a sub-layout which draws the current line layout from earlier on to a bitmap
				LinearLayout linearLayout = new LinearLayout(this.context);
				linearLayout.setDrawingCacheEnabled(true);

				// Text-only rows wrap their content, and appendView stretches them to contentWidth
				// afterwards.
				if (hasImage) // {{ We have image(s) to draw
				{
					// Set the width to content width as width should not be more than content width
					LayoutParams linearLayout1LinearLayoutParam = new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT);
					linearLayout.setLayoutParams(linearLayout1LinearLayoutParam);
					linearLayout.addView(lineLayout, linearLayout1LinearLayoutParam);
				} // }} We have image(s) to draw
				else // {{ Line does not have image; only text
				{
					linearLayout.setLayoutParams(defaultLayoutParams);
					linearLayout.addView(lineLayout, defaultLayoutParams);
				} // }} Line does not have image; only text
				appendView(linearLayout);
			}

			// If we have margins, append to bitmap
			if (marginLeft > 0 || marginTop > 0 || marginRight > 0 || marginBottom > 0)
			{
				Bitmap bitmap = reportBitmap;
				int left = marginLeft, top = marginTop, right = marginRight, bottom = marginBottom;
				//Identify width and height based on original bitmap
				int width = bitmap.getWidth() + left + right;
				int height = bitmap.getHeight() + top + bottom;
				//Create blank bitmap of equal size
				Bitmap outputBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
				//Create canvas
				Canvas canvas = new Canvas(outputBitmap);
				//Paint default color as white
				canvas.drawColor(Color.WHITE);
				//Finally draw the bitmap
				canvas.drawBitmap(bitmap, left, top, null);
				reportBitmap = outputBitmap;
			}

			return reportBitmap;
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while generating image report:", e);
			return null;
		}
	}

	/**
	 * Renders one row on white RGB_565 and appends it below the report. Every row ends up exactly
	 * contentWidth wide, and each append copies the whole report so far.
	 */
	public final void appendView(View v) // {{ Build the report bitmap
	{
		// At most contentWidth wide, so long text wraps; as tall as the row needs
		v.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		v.layout(0, 0, width, height);
		v.draw(c);
		if (width != contentWidth)
		{
			// Only the width is scaled: a 300 px row stretched to 608 keeps its height, so its
			// text comes out wider.
			b = Bitmap.createScaledBitmap(b, contentWidth, b.getHeight(), true);
		}
		if (reportBitmap == null)
		{
			reportBitmap = Bitmap.createBitmap(contentWidth, b.getHeight(), Bitmap.Config.RGB_565);
			Canvas cc = new Canvas(reportBitmap);
			cc.drawBitmap(b, 0, 0, null);
		}
		else
		{
			// Grow the report bitmap and draw the new line below the existing content
			Bitmap old = reportBitmap.copy(reportBitmap.getConfig(), true);
			reportBitmap = Bitmap.createBitmap(contentWidth, old.getHeight() + b.getHeight(), Bitmap.Config.RGB_565);
			Canvas cc = new Canvas(reportBitmap);
			cc.drawBitmap(old, 0, 0, null);
			cc.drawBitmap(b, 0, old.getHeight(), null);
		}
	} // }} Build the report bitmap
}
