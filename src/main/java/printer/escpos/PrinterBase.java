/*
 * Holds the state shared by the ESC/POS printer classes: page size, rotation, status flags, the
 * last error code, and tables that map character-set, code-page and multi-byte modes to integer
 * codes. The constructor fills only the multi-byte table; charSetCodes and pageModeCodes start
 * empty. Subclasses read and set the public fields directly, while the getters just return them.
 */
package printer.escpos;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared state for ESC/POS printers. Subclasses supply open, close, write, send and flush, and
 * record failure codes in lastError.
 */
public abstract class PrinterBase {
	abstract public int open();
	abstract public int close();
	abstract public int write(byte[] data);
	abstract public void send(byte[] bytes) throws IOException;
	abstract public void flush() throws IOException;

	public int getWidth() {
		return width;
	}

	public int getStatus() {
		return status;
	}

	public int getRotation() {
		return rotation;
	}

	public int getLastError() {
		return lastError;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Scans every entry of multiCharCodes for one whose code equals mode, so editing the map
	 * changes which codes are accepted. With the constructor's table, 3 selects MULTICHARMODE_BIG5
	 * and returns true. A code such as 7 matches nothing, returns false and leaves multiCharMode
	 * unchanged.
	 */
	public boolean selectMultiCharMode(int mode) {
		for (MultiCharMode key : multiCharCodes.keySet()) {
			if (multiCharCodes.get(key) == mode) {
				multiCharMode = key;
				return true;
			}
		}

		return false;
	}

	public enum MultiCharMode {
		MULTICHARMODE_JIS,
		MULTICHARMODE_JISKANJI,
		MULTICHARMODE_SHIFTJIS,
		MULTICHARMODE_BIG5,
		MULTICHARMODE_TIS620
	}

	/**
	 * Starts with status and lastError at 0 and ready false. It gives the five multi-byte modes
	 * codes 0 to 4 in declaration order and selects JIS, code 0, as the current mode.
	 */
	public PrinterBase() {
		charSetCodes = new HashMap<>();
		pageModeCodes = new HashMap<>();
		multiCharCodes = new HashMap<>();
		status = 0;
		lastError = 0;
		ready = false;

		multiCharMode = MultiCharMode.MULTICHARMODE_JIS;
		multiCharCodes.put(MultiCharMode.MULTICHARMODE_JIS, 0);
		multiCharCodes.put(MultiCharMode.MULTICHARMODE_JISKANJI, 1);
		multiCharCodes.put(MultiCharMode.MULTICHARMODE_SHIFTJIS, 2);
		multiCharCodes.put(MultiCharMode.MULTICHARMODE_BIG5, 3);
		multiCharCodes.put(MultiCharMode.MULTICHARMODE_TIS620, 4);
	}

	public enum CharacterSet {
		CHARACTERSET_USA,
		CHARACTERSET_FRANCE,
		CHARACTERSET_GERMANY,
		CHARACTERSET_UK,
		CHARACTERSET_DENMARK,
		CHARACTERSET_SWEDEN,
		CHARACTERSET_ITALY,
		CHARACTERSET_SPAIN,
		CHARACTERSET_JAPAN,
		CHARACTERSET_NORWAY,
		CHARACTERSET_DENMARK2,
		CHARACTERSET_SPAIN2,
		CHARACTERSET_LATINAMERICA,
		CHARACTERSET_KOREA
	}

	public enum PageMode {
		PAGEMODE_PC437,
		PAGEMODE_KANA,
		PAGEMODE_PC850,
		PAGEMODE_PC860,
		PAGEMODE_PC863,
		PAGEMODE_PC865,
		PAGEMODE_PC866,
		PAGEMODE_PC852,
		PAGEMODE_PC858,
		PAGEMODE_WPC1253,
		PAGEMODE_PC737,
		PAGEMODE_PC862,
		PAGEMODE_WPC1257,
		PAGEMODE_771,
		PAGEMODE_PC720,
		PAGEMODE_TIS620,
		PAGEMODE_USER
	}

	public EscapePrinter settings;
	public int width;
	public int height;
	public Map<CharacterSet, Integer> charSetCodes;
	public Map<PageMode, Integer> pageModeCodes;
	public Map<MultiCharMode, Integer> multiCharCodes;
	public MultiCharMode multiCharMode;
	public int[] printArea;
	public int rotation;
	public int status;
	public int lastError;
	public boolean ready;
}
