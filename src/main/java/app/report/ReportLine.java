/*
 * One report row: either an empty line, or a line whose items hold its parsed elements in document
 * order.
 */
package app.report;

import java.util.Vector;

public class ReportLine
{
	public boolean isEmptyLine = false;
	public Vector<ReportItem> items = null;

	@Override
	public String toString()
	{
		String tmpStr = "";
		tmpStr += "isEmptyLine: " + this.isEmptyLine + "    ";
		tmpStr += "reportLineList Size: " + (this.items != null ? this.items.size() : "0") + "    ";
		return tmpStr;
	}
}
