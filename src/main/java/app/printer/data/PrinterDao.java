package app.printer.data;

import app.util.AppLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object (DAO) class :
 * Contains common methods for accessing operation on Database
 */
public class PrinterDao extends PrinterDbHelper
{	
	/** Holds current DB instance */
	public SQLiteDatabase db = null;  
	public static PrinterDao instance = null;
	public static PrinterDbHelper dbHelper = null;
	
	/**
	 * Constructor
	 */
	public PrinterDao(Context context)
	{	
		// The operations below use the static dbHelper, not this instance's own helper state.
		super(context);
		
		try
		{
			
			// Created once per process; later constructions reuse it.
			if(sharedHelper == null)
			{
				sharedHelper = new PrinterDbHelper(context);
			}
			
			dbHelper = sharedHelper;

			//Open the database once and close it again
			dbHelper.getWritableDatabase().close();
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while creating DatabaseHandler in constructor:", e);
		}
	}
	
	// * * * * * * * * Printer related functions * * * * * * //
	
	/**
	 * Adds Printer object into database.
	 * 
	 * @param object PrinterConfig object
	 * @return String
	 */
	public String addPrinter(PrinterConfig object)
	{
		String result = null;			
		try
		{
			//Check Printer Name uniqueness in table
			if(checkPrinterExist(new String[] { "name" }, new String[] { object.name + ""}, null))
				return "-10001";	
			
			// With a null type the address checks are skipped and only the table's UNIQUE
			// constraints apply.
			if(object.type != null)
			{
				//Check IP address uniqueness for printer type 200
				if(object.type.equals("200") && checkPrinterExist(new String[] { "ipaddress" }, new String[] { object.ipAddress + ""}, null))
					return "-10003";
				
				//Check USB device uniqueness for printer type 300
				if(object.type.equals("300") && checkPrinterExist(new String[] { "usbdevice" }, new String[] { object.usbDevice + ""}, null))
					return "-10004";
				
				//Check MAC address uniqueness for printer type 100
				if(object.type.equals("100") && checkPrinterExist(new String[] { "macaddress" }, new String[] { object.macAddress + ""}, null))
					return "-10002";
			}
				
			// Insert printer object into database
			result = insertPrinter(object);
			
			if(result != null)
			{
				AppLogger.logInfo(String.format("Printer \"%s\" is added", object.name));
			}
			else
				return "-11001";
			
			//Update as default printer
			if(object.isDefault)
			{	
				updateDefaultPrinter(object);
			}
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while adding Printer in method \"addPrinter()\":", e);
			return "-11001";
		}
		return result;
	}
	
	/**
	 * Inserts Printer into DB.
	 * 
	 * @param object PrinterConfig
	 * @return String
	 */
	public final String insertPrinter(PrinterConfig object) 
	{
		String result = null;
		
		try
		{					
		 	ContentValues contentValues = new ContentValues();
		 	contentValues.put("id", object.id);
		 	contentValues.put("name", object.name);
		 	contentValues.put("desc", object.desc);
		 	contentValues.put("manufacturer", object.manufacturer);
		 	contentValues.put("type", object.type);
		 	contentValues.put("devicename", object.deviceName);
		 	contentValues.put("macaddress", object.macAddress);
		 	contentValues.put("usbdevice", object.usbDevice);
		 	contentValues.put("ipaddress", object.ipAddress);
		 	contentValues.put("portno", object.portNo);
		 	contentValues.put("format", object.format);
		 	contentValues.put("hascashdrawer", object.hasCashDrawer ? "Y" : "N");
		 	contentValues.put("isdefault", object.isDefault ? "Y" : "N");
		 	
			db = dbHelper.getWritableDatabase();
		 	// The object's own id is returned once the row is stored; a refused insert gives -1
		 	if (db.insert("qpos_printer", null, contentValues) != -1)
		 		result = object.id;
		}
		catch (Exception e)
		{
			AppLogger.logError("Exception while adding Printer in method \"addPrinterToDB()\":", e);
		}
		finally
		{
			AppLogger.closeDatabase(db);
		}
		return result;
	}
	
	/**
	 * Deletes corresponding Printer from database.
	 * 
	 * @param object PrinterConfig
	 * @return boolean
	 */
	public boolean deletePrinter(PrinterConfig object)
	{
		boolean result = false;
		
		try
		{
			db = dbHelper.getWritableDatabase();
			db.delete("qpos_printer", "id = ?", new String[] { object.id + "" });			
				
			AppLogger.logInfo(String.format("Printer \"%s\" is deleted", object.name));
			// True whenever no exception is thrown, even if no row had this id.
			result = true;
		}
		catch(Exception e)
		{
			AppLogger.logError("Exception while deleting Printer in method \"deletePrinter()\":", e);
		}
		finally
		{
			AppLogger.closeDatabase(db);
		}
		
		return result;
	}
	
	public boolean updateDefaultPrinter(PrinterConfig object)
	{  
        boolean result = false;
        
		try
        {		
			
			if (AppLogger.isBlank(object.id))
            	return result;
            
			db = dbHelper.getWritableDatabase();
			
            ContentValues values = new ContentValues();
            
            //Reset all other default printers.
            values.put("isdefault", "N");
        	db.update("qpos_printer", values, "id != ?", new String[] {object.id + ""});
        	           
            //Set New Default Printer
            values.put("isdefault", "Y");
            db.update("qpos_printer", values, "id = ?", new String[] { object.id + "" });
            
    		AppLogger.logInfo(String.format("Default Printer is set as \"%s\"", object.name));
            result = true; 
        }
        catch (Exception e)
        {
        	AppLogger.logError("Exception while updating Printer in method \"updateDefaultPrinter()\":", e);
        }
		finally
		{
			AppLogger.closeDatabase(db);
		}
        return result;
    }
	
	/** Translates a Printer cursor to object.
	 * 
	 * @param selectColumns String[]
	 * @param cursor Cursor
	 * @return PrinterConfig
	 */
	public final PrinterConfig cursorToPrinter(String[] selectColumns, Cursor cursor)
	{
		PrinterConfig object = new PrinterConfig();
		
		try
		{
			int cursorPosition = 0;
			
			// Loop through the selectColumns to get all column values in the table
			for(String column : selectColumns)
			{
				// Unknown column names are skipped, but cursorPosition still advances so later
				// columns stay aligned.
				if ("id".equals(column))
					object.id = cursor.getString(cursorPosition);
				else if ("name".equals(column))
					object.name = cursor.getString(cursorPosition);
				else if ("desc".equals(column))
					object.desc = cursor.getString(cursorPosition);
				else if ("manufacturer".equals(column))
					object.manufacturer = cursor.getString(cursorPosition);
				else if ("type".equals(column))
					object.type = cursor.getString(cursorPosition);
				else if ("devicename".equals(column))
					object.deviceName = cursor.getString(cursorPosition);
				else if ("macaddress".equals(column))
					object.macAddress = cursor.getString(cursorPosition);
				else if ("usbdevice".equals(column))
					object.usbDevice = cursor.getString(cursorPosition);
				else if ("ipaddress".equals(column))
					object.ipAddress = cursor.getString(cursorPosition);
				else if ("portno".equals(column))
					object.portNo = cursor.getString(cursorPosition);
				else if ("format".equals(column))
					object.format = cursor.getString(cursorPosition);
				else if ("isdefault".equals(column))
					object.isDefault = cursor.getString(cursorPosition).equals("Y");
				else if ("hascashdrawer".equals(column))
					object.hasCashDrawer = cursor.getString(cursorPosition).equals("Y");
				
				cursorPosition = cursorPosition + 1;
			}
			
		}
		catch(Exception e)
		{
			AppLogger.logError("Exception while getting Printer in method \"convertCursorToObject()\":", e);
		}
		return object;
	}
	
	/**
	 * Gets corresponding Printer from database with the given details.
	 * 
	 * @param objectID String
	 * @param conditionColumns String[]
	 * @param conditionColumnValues String[]
	 * @param orderByColumns LinkedHashMap<String, String>
	 * @param selectColumns String[]
	 * @return List<PrinterConfig>
	 */
	public List<PrinterConfig> getPrinterByDBColumn(String objectID, String[] conditionColumns, String[] conditionColumnValues, 
			LinkedHashMap<String, String> orderByColumns, String[] selectColumns)
	{
		List<PrinterConfig> result = null;
		Cursor cursor = null;
		
		try
		{	
			db = dbHelper.getReadableDatabase();
			
			// An always-true base lets each condition start with " and ".
			String query = " 1 = 1 ";
			
			//Condition columns.
			if(conditionColumns != null)
			{
				for (int i = 0; i < conditionColumns.length; i++)
				{
					query += " and ";
					// Column names are put into the SQL as text and only the values are bound.
					// conditionColumnValues must line up one-to-one with conditionColumns.
					query += conditionColumns[i] + " = ?";
				}
			}
			
			String[] queryArgs = conditionColumnValues;
			
			//ObjectId Specific Query
			if(objectID != null)
			{
				// Its value is appended last, matching the last placeholder. With {"id"}, {"5"}
				// and objectID "5", the args become {"5","5"}.
				query += " and id = ?";
				queryArgs = appendArgument(conditionColumnValues, objectID);
			}
			
			String orderByQuery = "";
			
			//Order By Columns
			if(orderByColumns != null && orderByColumns.size() > 0)
			{					
				for (Map.Entry<String, String> entry : orderByColumns.entrySet())
				{
					// {name:ASC, type:DESC} builds ",name ASC ,type DESC ", and substring(1) drops
					// the leading comma. Map order sets sort priority.
					orderByQuery += "," + entry.getKey() + " " + entry.getValue() + " ";
				}
				orderByQuery = orderByQuery.substring(1);
			}
					
			cursor = db.query("qpos_printer", selectColumns, query, queryArgs, null, null, orderByQuery, null);
				
			if (cursor.moveToFirst()) 
			{
				result = new ArrayList<PrinterConfig>();					
				
				do 
				{
					PrinterConfig object = cursorToPrinter(selectColumns, cursor);
					result.add(object);
				} 
				while (cursor.moveToNext());
			}
		}
		catch(Exception e)
		{
			AppLogger.logError("Exception while getting Printer in method \"getPrinterByDBColumn()\":", e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			
			AppLogger.closeDatabase(db);
		}		
		return result;
	}

	/**
	 * Checks whether a printer with the given column values exists.
	 * Returns true as well when the check itself fails.
	 */
	public boolean checkPrinterExist(String[] checkColumns, String[] checkColumnValues, String exceptObjectId)
	{
		// Starts true, so any exception reports the printer as existing, which blocks adding it.
		boolean result = true;
		Cursor cursor = null;
		
		try
		{		
			db = dbHelper.getReadableDatabase();
			
			String query = " 1 = 1 ";
			
			//Condition columns.
			if(checkColumns != null)
			{
				for (int i = 0; i < checkColumns.length; i++)
				{
					query += " and ";
					query += checkColumns[i] + " = ?";
				}
			}
			
			String[] queryArgs = checkColumnValues;
			
			//Exclude the given object id
			if(exceptObjectId != null && exceptObjectId.length() > 0)
			{
				query += " and id != ?";
				queryArgs = appendArgument(checkColumnValues, exceptObjectId);
			}
			
			cursor = db.query("qpos_printer", new String[] { "id" }, query, 
					                queryArgs, null, null, null, null);

			result = cursor.getCount() > 0;
			 
		}
		catch(Exception e)
		{
			AppLogger.logError("Exception while checking Printer exists in method \"checkPrinterExist()\":", e);
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
				cursor.close();

			AppLogger.closeDatabase(db);
		}
		return result;
	}
	
	/** Returns the given selection arguments with one more value appended. */
	private static String[] appendArgument(String[] args, String value)
	{
		// A null args array gives a one-element result: (null, "7") becomes {"7"}.
		int count = args != null ? args.length : 0;
		String[] result = new String[count + 1];
		if(count > 0)
			System.arraycopy(args, 0, result, 0, count);
		result[count] = value;
		return result;
	}
}
