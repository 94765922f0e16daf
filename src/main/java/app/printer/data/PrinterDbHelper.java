/*
 * Opens the SQLite file "poshardwaremanager.sqlite" at schema version 2 through SQLiteOpenHelper,
 * which calls onCreate for a new file and onUpgrade when the stored version is lower. Both paths
 * build the single qpos_printer table through createTables. Going from version 1 to 2 drops and
 * rebuilds that table, so its stored rows are lost. Each method logs and swallows its own
 * exceptions.
 */
package app.printer.data;

import app.util.AppLogger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is responsible for creating/upgrading tables of printer DB.
 */
public class PrinterDbHelper extends SQLiteOpenHelper {

	/**
	 * Public and static, so any caller may read or replace it; nothing in this class sets it.
	 */
	public static PrinterDbHelper sharedHelper = null;
    
    //DATABASE VERSION
    private static final int POS_DATABASE_VERSION = 2;

    public PrinterDbHelper(Context context) {
        super(context, "poshardwaremanager.sqlite", null, POS_DATABASE_VERSION);
    }

    //Creates Table
    public final void createTables(SQLiteDatabase db)
    {
    	try
		{           	
			//Create Printer table
			StringBuilder tblBuilder = new StringBuilder();
			tblBuilder.append("CREATE TABLE qpos_printer (");
			// id is a text primary key, and name plus the four connection columns are UNIQUE, so
			// SQLite refuses an insert that repeats a non-null value in any of them.
			tblBuilder.append("id VARCHAR PRIMARY KEY NOT NULL UNIQUE,");
			tblBuilder.append("name VARCHAR NOT NULL UNIQUE,");
			tblBuilder.append("desc VARCHAR,");
			tblBuilder.append("manufacturer VARCHAR,");
			tblBuilder.append("type VARCHAR,");
			tblBuilder.append("devicename VARCHAR UNIQUE,");
			tblBuilder.append("macaddress VARCHAR UNIQUE,");
			tblBuilder.append("usbdevice VARCHAR UNIQUE,");
			tblBuilder.append("ipaddress VARCHAR UNIQUE,");
			tblBuilder.append("portno VARCHAR,");
			// Rows inserted without these values get '1' for format and 'N' for both Y/N flags.
			tblBuilder.append("format VARCHAR NOT NULL DEFAULT '1',");			
			tblBuilder.append("isdefault VARCHAR NOT NULL DEFAULT 'N',");
			tblBuilder.append("hascashdrawer VARCHAR NOT NULL DEFAULT 'N'");

			tblBuilder.append(")");
			
			// If qpos_printer already exists this throws, and the catch below only logs it.
			db.execSQL(tblBuilder.toString());
			AppLogger.logDebug( "Table qpos_printer is created");
			
		}
		catch (Exception e)
		{
			AppLogger.logError( "Exception in DatabaseHandler onCreate:", e);
		}    	
    }
 
    @Override
    public void onCreate(SQLiteDatabase db)
    {   
		try
		{			
			AppLogger.logDebug("Creating database Version :" + POS_DATABASE_VERSION);
			
			//Create All Tables
			createTables(db);
		}
		catch (Exception e)
		{
			AppLogger.logError( "Exception in DatabaseHandler onCreate:", e);
		}   
    }
 
    // Upgrading Database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	try
		{           
            AppLogger.logDebug("Updating database from " + oldVersion + " to " + newVersion);
            
            //Recreate the printer table when upgrading from version 1 to 2
            if (oldVersion ==1 && newVersion == 2)
            { 
    			// Without IF EXISTS this throws when the table is missing, which skips
    			// createTables.
    			db.execSQL("DROP TABLE qpos_printer");    			
                //Create all tables                 
                createTables(db);            	            	
            }
		}
		catch (Exception e)
		{
			AppLogger.logError( "Exception in DatabaseHandler onUpgrade:", e);
		}
    }
}
