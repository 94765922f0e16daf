/*
 * Turns text with embedded escape sequences into printer command bytes and writes them to a
 * PrinterBase within one session. begin opens the device and picks an encoder. processText splits
 * each chunk into escapes and plain text, buffers the plain text, and renders it when the next
 * escape arrives. finish writes whatever is still buffered, closes the device and clears the
 * session. The fields printer, parser and textBuffer are set by a successful begin and cleared by
 * finish, so calls must come in that order; out of order, processText and finish return -2 and a
 * second begin returns -1. Another thread cancels work through the cancelled flag, guarded by
 * lock.
 */
package app.device.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import printer.escpos.EscPosEncoder;
import printer.escpos.EscapePrinter;
import printer.escpos.EscapePrinter.BarAlignment;
import printer.escpos.EscapePrinter.BarType;
import printer.escpos.EscapePrinter.EscapeType;
import printer.escpos.EscapePrinter.HriPosition;
import printer.escpos.PrinterBase;

/**
 * Only the cancelled flag is read and written under lock; the other fields are touched without
 * synchronization.
 */
public class PrintJob {
	
	/**
	 * Non-null exactly while a session is open: begin refuses to start when it is set, and finish
	 * resets it to null.
	 */
	public PrinterBase printer = null;
    /**
     * Encoder chosen by begin; every rendering call in processText and finish goes through it.
     */
    public EscapePrinter parser = null;
    /**
     * Plain text gathered from non-escape tokens; it stays here until an escape or finish renders
     * it and clears it.
     */
    public StringBuilder textBuffer = null;
    /**
     * Device flush and parser setup are deferred to the first non-empty processText after begin,
     * and are retried until they succeed.
     */
    public boolean initPending = true;
    /**
     * A pending cancel request; whichever check sees it resets it to false, so one request stops
     * at most one processText call.
     */
    public boolean cancelled = false;
    public Object lock = new Object();
    
    /**
     * Writes out any remaining buffered text, closes the device and ends the session; returns 0,
     * -2 when no session is open, or a mapped error status.
     */
    public int finish() {
        if (printer == null) {
            return -2;
        }

        int status = 0;
        int retStatus = 0;
        // Text appended after the last escape has not been rendered yet, so it is rendered here
        // and followed by a reset sequence.
        if (textBuffer.length() > 0) {
            List<byte[]> result = new ArrayList<byte[]>();
            parser.renderWith(result, textBuffer.toString());
            parser.renderReset(result);
            try {
                flushBytes(result);
            } catch (IOException e) {
                // A write failure reports the printer's lastError when it maps to a known
                // nonzero code, otherwise -117.
                status = -117;
                // Reads the lastError field directly, while processText calls getLastError().
                retStatus = normalizeStatus(printer.lastError);
                if (retStatus != 0) {
                    status = retStatus;
                }
            }
        }
        // close() runs even after a write failure, so the device is released in every case where a
        // session was open.
        retStatus = normalizeStatus(printer.close());
        // An earlier write error takes precedence; close's status is reported only when everything
        // before it succeeded.
        if ((retStatus != 0) && (status == 0)) {
            status = retStatus;
        }

        // Clearing these fields is what lets begin start a new session on this object.
        printer = null;
        parser = null;
        textBuffer = null;
        return status;
    }

	/**
	 * Returns -1 while a session is open. When open() fails, its mapped status is returned and
	 * the job is left unchanged.
	 */
	public int begin(PrinterBase printer) {
		// The open check comes before printer.open(), so an already open job never touches the new
		// device.
		if (this.printer != null) {
			return -1;
		}

		// Any open() result outside the known set becomes -117; for example, 3 maps to -117 and no
		// session fields are set.
		int status = normalizeStatus(printer.open());
		if (status == 0) {
			status = normalizeStatus(0);
		}

		if (status == 0) {
			textBuffer = new StringBuilder(128);
			this.printer = printer;

			// The printer's own settings encoder is used when set, otherwise a new encoder is built.
			PrinterBase device = printer;
			EscapePrinter printEngine = device.settings;
			if (printEngine == null) {
				// the encoder charset follows the position of the device's multi-byte character mode
				String charSetName;
				// Picks the charset by enum position rather than by constant; for example, ordinal
				// 2 selects MS932, and ordinal 0 or any value above 4 falls back to ISO-8859-1.
				switch (device.multiCharMode.ordinal()) {
				case 1:
					charSetName = "GB2312";
					break;
				case 2:
					charSetName = "MS932";
					break;
				case 3:
					charSetName = "BIG5";
					break;
				case 4:
					charSetName = "TIS620";
					break;
				default:
					charSetName = "ISO-8859-1";
					break;
				}

				printEngine = new EscPosEncoder(charSetName);
			}

			parser = printEngine;
			// Each new session starts with deferred setup and no pending cancel, even if a cancel
			// was left over from a previous session.
			initPending = true;
			synchronized (lock) {
				cancelled = false;
			}
		}
		return status;
	}

	// known status codes pass through, anything else becomes -117
	public int normalizeStatus(int status) {
		// Works as an allow-list of known codes. For example, -105 is returned unchanged, while
		// -110 or 5 comes back as -117.
		int mapStatus = -117;
		switch (status) {
		case -9:
		case -8:
		case -7:
		case -6:
		case -5:
		case -4:
		case -3:
		case -2:
		case -1:
		case 0:
		case -116:
		case -115:
		case -112:
		case -108:
		case -106:
		case -105:
		case -104:
		case -103:
		case -109:
			mapStatus = status;
		}
		return mapStatus;
	}

	/**
	 * Returns 0 when all of text was consumed, -2 with no session, -1 for null, -118 when
	 * cancelled or left unfinished, or a mapped device error.
	 */
	public int processText(String text) {
		if (printer == null) {
			return -2;
		}
		if (text == null) {
			return -1;
		}
		if (text.length() == 0) {
			return 0;
		}
		synchronized (lock) {
			// A cancel raised before this call starts returns -118 without touching the device and
			// clears the flag, so the next call runs normally.
			if (cancelled) {
				cancelled = false;
				return -118;
			}
		}

		if (initPending) {
			try {
				// Device setup happens here and not in begin; when it throws, initPending stays
				// true and the next call tries again.
				printer.flush();
				parser.setEnabled(printer.isReady());
				parser.setMode(printer.getStatus());
				initPending = false;
			} catch (IOException e) {
				int status = 0;
				status = normalizeStatus(printer.getLastError());
				// normalizeStatus returns 0 only for a last error of 0, and that case is still
				// reported as -117, so a failed setup never returns 0.
				if (status == 0) {
					status = -117;
				}
				return status;
			}
		}

		List<byte[]> output = new ArrayList<byte[]>();
		String tail = text;
		List<String> contextParams = new ArrayList<String>();

		try {
			// Each pass consumes one token from the front of tail; the loop ends when tail is
			// empty, when splitting fails, or on cancel.
			for (int i = tail.length(); i > 0;) {
				List<String> escapeTokens = parser.splitEscapes(tail);
				// With fewer than three tokens nothing more can be consumed, so tail stays
				// non-empty and the call ends with -118.
				if (escapeTokens.size() < 3) {
					break;
				}
				// Token 0 identifies the escape kind, token 1 is the escape's own text (or literal
				// text), and token 2 is everything after it.
				String escapeHead = escapeTokens.get(0);
				if (escapeHead.equals(EscapeType.ESC_P.toString())) {
					// Buffered text is rendered before the escape's own bytes, so it prints ahead
					// of the spacing, cut or other effect.
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					// Parameter 3 of the parsed escape is the numeric argument; when it is empty
					// the default of 100 is used, and a non-numeric value throws
					// NumberFormatException out of this method uncaught.
					String head = parser.parseEscape(escapeTokens.get(1)).get(3);
					int feed = 100;
					if (head.length() > 0)
						feed = Integer.valueOf(head).intValue();
					parser.renderSpacing(output, feed);
					// The bytes of every handled escape are written at once, so each escape
					// reaches the device before the next one is parsed.
					flushBytes(output);
					tail = escapeTokens.get(2);
					// Cancel is checked only between escapes, after their bytes are written; tail
					// already holds the remainder, so -118 results only if text is left.
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_FP.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					// A positive device rotation is re-applied before the spacing; a rotation of 0
					// or less adds nothing.
					int rotation = printer.getRotation();
					if (rotation > 0)
						parser.renderRotate(output, rotation);
					String head = parser.parseEscape(escapeTokens.get(1)).get(3);
					int lines = 100;
					if (head.length() > 0)
						lines = Integer.valueOf(head).intValue();
					parser.renderSpacing(output, lines);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_SP.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					int rotation = printer.getRotation();
					if (rotation > 0)
						parser.renderRotate(output, rotation);
					String head = parser.parseEscape(escapeTokens.get(1)).get(3);
					int skip = 100;
					if (head.length() > 0)
						skip = Integer.valueOf(head).intValue();
					parser.renderSpacing(output, skip);
					// Unlike the other spacing escapes, this one also appends the encoder's
					// finishing bytes before writing.
					parser.finishBytes(output);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_B.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						// Parameters are used only when the parsed escape names the same kind as
						// token 0; otherwise only the pending text is written.
						if (escapeHead.equals(contextParams.get(0))) {
							// Parameter 3 is parsed without an emptiness check, so an empty value
							// throws NumberFormatException here.
							int style = Integer.valueOf(contextParams
									.get(3)).intValue();

							parser.renderRotate(output, style);

							textBuffer.setLength(0);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_TL.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					parser.renderInit(output);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_BL.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					parser.renderBytes(output);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_SL.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					parser.finishBytes(output);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_LF.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							// Defaults to 1 when the parameter is empty; for example, an empty
							// value renders renderRotate(output, 1).
							int rotateAngle = 1;
							String scr = contextParams.get(3);
							if (scr.length() > 0)
								rotateAngle = Integer.valueOf(scr).intValue();

							parser.renderRotate(output, rotateAngle);

							textBuffer.setLength(0);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_UF.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							// As with rotation, an empty count means 1; "3" would be passed as
							// renderCut(output, 3).
							int cutLines = 1;
							String scr = contextParams.get(3);
							if (scr.length() > 0)
								cutLines = Integer.valueOf(scr).intValue();
							parser.renderCut(output, cutLines);

							textBuffer.setLength(0);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_RF.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							String scr = contextParams.get(3);
							if (scr.length() > 0)
								Integer.valueOf(scr).intValue();
							// This escape always issues renderCut with 0, whatever parameter it
							// carries.
							parser.renderCut(output, 0);

							textBuffer.setLength(0);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_E.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							// Parameter 4 is sent as raw bytes: ISO-8859-1 turns each char from 0
							// to 255 into one byte, and UnsupportedEncodingException is an
							// IOException, so it would be handled by the outer catch.
							String scr = contextParams.get(4);
							output.add(scr.getBytes("ISO-8859-1"));
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_R.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							BarType barcode;
							BarAlignment txtAlign;
							HriPosition txtPos;
							int barType = Integer.valueOf(contextParams
									.get(4)).intValue();
							// Maps codes 101–104 and 106–110 to barcode types; any other code, 105
							// included, yields null and the barcode is skipped.
							switch (barType) {
							case 101:
								barcode = BarType.BAR_UPCA;
								break;
							case 102:
								barcode = BarType.BAR_UPCE;
								break;
							case 103:
								barcode = BarType.BAR_JAN8;
								break;
							case 104:
								barcode = BarType.BAR_JAN13;
								break;
							case 106:
								barcode = BarType.BAR_ITF;
								break;
							case 107:
								barcode = BarType.BAR_CODABAR;
								break;
							case 108:
								barcode = BarType.BAR_CODE39;
								break;
							case 109:
								barcode = BarType.BAR_CODE93;
								break;
							case 110:
								barcode = BarType.BAR_CODE128;
								break;
							default:
								barcode = null;
								break;
							}

							// Parameters 5 to 9 must all be present and, except 9, numeric; a
							// missing one makes the list lookup throw, and a non-numeric one makes
							// the parse throw.
							int barWidth = Integer.valueOf(
									contextParams.get(5)).intValue();
							int barHeight = Integer.valueOf(
									contextParams.get(6)).intValue();
							int barAlign = Integer.valueOf(
									contextParams.get(7)).intValue();
							switch (barAlign) {
							case -1:
								txtAlign = BarAlignment.BAR_LEFT;
								break;
							case -2:
								txtAlign = BarAlignment.BAR_CENTER;
								break;
							case -3:
								txtAlign = BarAlignment.BAR_RIGHT;
								break;
							default:
								txtAlign = null;
								break;
							}

							int barTxtPos = Integer.valueOf(
									contextParams.get(8)).intValue();
							switch (barTxtPos) {
							case -11:
								txtPos = HriPosition.BAR_NONE;
								break;
							case -12:
								txtPos = HriPosition.BAR_ABOVE;
								break;
							case -13:
								txtPos = HriPosition.BAR_BELOW;
								break;
							default:
								txtPos = null;
								break;
							}

							String barcodeText = contextParams.get(9);
							// Every mapping must succeed, or nothing is drawn. For example, type
							// 104, align -2 and position -13 give a centered JAN13 with its text
							// below; align -4 draws nothing, though pending text is still written.
							if ((barcode != null)
									&& (txtAlign != null)
									&& (txtPos != null)) {
								// Height is passed before width, following the renderer's
								// parameter order rather than the order the values were read.
								parser.renderBarcode(output, barcode, barHeight,
										barWidth, txtAlign, txtPos, barcodeText);
							}
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_Q.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							BarType barcode = null;
							BarAlignment btAlign;
							// Only code 201 gives a QR type; any other value leaves barcode null,
							// and no symbol is rendered.
							if (Integer.valueOf(contextParams.get(4))
									.intValue() == 201) {
								barcode = BarType.BAR_QRCODE;
							}
							int qrSize = Integer.valueOf(
									contextParams.get(5)).intValue();
							int errLevel = Integer.valueOf(
									contextParams.get(6)).intValue();
							int qrWidth = Integer.valueOf(
									contextParams.get(7)).intValue();
							int qrType = Integer.valueOf(
									contextParams.get(8)).intValue();
							int qrVersion = Integer.valueOf(
									contextParams.get(9)).intValue();
							int qrAlign = Integer.valueOf(
									contextParams.get(10)).intValue();
							// Alignment -3 is right, -1 is left and every other value is centered,
							// so btAlign is never null here.
							if (qrAlign == -3) {
								btAlign = BarAlignment.BAR_RIGHT;
							} else if (qrAlign != -1) {
								btAlign = BarAlignment.BAR_CENTER;
							} else {
								btAlign = BarAlignment.BAR_LEFT;
							}

							String qrCode = contextParams.get(11);
							// Empty QR data is skipped, just like an unknown type.
							if ((barcode != null) && (btAlign != null)
									&& (qrCode.length() > 0)) {
								parser.renderQrCode(output, barcode, qrSize,
										errLevel, qrWidth, qrType, qrVersion,
										btAlign, qrCode);
							}
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_DL.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							// Parameters 4 to 9 must be present and numeric or this branch throws
							// before wrapList is reached.
							int m = Integer.valueOf(contextParams.get(4))
									.intValue();
							int n = Integer.valueOf(contextParams.get(5))
									.intValue();
							int alignX = Integer.valueOf(
									contextParams.get(6)).intValue();
							int alignY = Integer.valueOf(
									contextParams.get(7)).intValue();
							int subWidth = Integer.valueOf(
									contextParams.get(8)).intValue();
							int subHeight = Integer.valueOf(
									contextParams.get(9)).intValue();

							parser.wrapList(output);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_FT.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							// Parameter 3 is required and numeric here; unlike the spacing escapes
							// there is no default for an empty value.
							int feed = Integer.valueOf(contextParams.get(3))
									.intValue();
							parser.renderFeed(output, feed);
							textBuffer.setLength(0);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_BB.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							(contextParams.get(2)).equals("|!");
							String alignChar = contextParams.get(3);
							if (alignChar.length() > 0) {
								Integer.valueOf(alignChar).intValue();
							}
							// Parameter 3 is parsed only when non-empty, so an empty value still
							// reaches prepareList.
							parser.prepareList(output);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_H.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							String footer = contextParams.get(4);
							// Parameter 4 must exist for this lookup to succeed before trimList
							// runs.
							parser.trimList(output);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_I.toString())) {
					// This escape is dropped: buffered text stays buffered, nothing is written,
					// and cancel is not checked.
					tail = escapeTokens.get(2);
				} else if (escapeHead.equals(EscapeType.ESC_D.toString())) {
					if (textBuffer.length() > 0) {
						parser.renderWith(output, textBuffer.toString());
						textBuffer.setLength(0);
						parser.renderText(output, escapeHead);
					}
					contextParams = parser.parseEscape(escapeTokens.get(1));
					if (contextParams.size() > 0) {
						if (escapeHead.equals(contextParams.get(0))) {
							String length = contextParams.get(3);
							int listLen = 0;
							if (length.length() > 0) {
								// An empty length leaves listLen at 0; a non-numeric one throws.
								listLen = Integer.valueOf(length).intValue();
							}
							if (listLen >= 4) {
								listLen -= 4;
							}
							parser.finishList(output);
						}
					}
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_CRLF.toString())) {
					// A line break renders the buffer even when it is empty, then resets, so each
					// line ends with the encoder's reset sequence.
					parser.renderWith(output, textBuffer.toString());
					textBuffer.setLength(0);
					parser.renderReset(output);
					flushBytes(output);
					tail = escapeTokens.get(2);
					synchronized (lock) {
						if (cancelled) {
							cancelled = false;
							break;
						}
					}
				} else if (escapeHead.equals(EscapeType.ESC_ERROR.toString())) {
					// Escapes the splitter marks as errors are discarded without output, leaving
					// buffered text pending.
					tail = escapeTokens.get(2);
				} else {
					// Non-escape text is only appended here; it reaches the device when a later
					// escape or finish renders the buffer.
					String code = escapeTokens.get(1);
					textBuffer.append(code);
					tail = escapeTokens.get(2);
				}
				// Tail always shrinks or the loop ends, because each branch replaces it with the
				// remainder after the consumed token.
				i = tail.length();
			}

		} catch (IOException e) {
			int status = 0;
			// Any bytes already written stay printed; output is local, so the chunks that were not
			// sent are dropped with it.
			status = normalizeStatus(printer.getLastError());
			if (status == 0) {
				status = -117;
			}
			return status;
		}
		// text left unprocessed (cancelled or unparsable) is reported as -118
		return tail.length() > 0 ? -118 : 0;
	}
    
	/**
	 * Writes the chunks in list order and clears the list only after every write returns 0; on the
	 * first nonzero result it throws, leaving that chunk and the later ones in the list. Returns
	 * the same list.
	 */
	public List<byte[]> flushBytes(List<byte[]> bytes) throws IOException {
		for (byte[] chunk : bytes) {
			if (printer.write(chunk) != 0) {
				throw new IOException("Write error.");
			}
		}
		bytes.clear();
		return bytes;
	}
}
