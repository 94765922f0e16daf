/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package app.printer.data;

public class PrinterDbBase 
{
}
