package app.printer.ticket;

/**
 * Used to define a ticket cell
 *
 */
public class TicketCell {

	public int size; // size of the line; 1 gets extra formatting
	public boolean bold; // printed in bold
	public String text; // text to print
	
	public TicketCell() {
		this.size = 0;
		this.bold = false;
		this.text = null;
	}
	
	// the column settings below are not stored
	public void setLength(int length) {
	}
	
	public void setMaxLength(int maxLength) {
	}
	
	public void setAlignment(int align) {
	}
	
	public void setRawText(String text) {
	}
	
}
