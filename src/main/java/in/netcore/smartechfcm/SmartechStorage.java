/*
 * Keeps three SQLite tables in one database: a queue of URL and JSON pairs waiting to be sent, a
 * one-row token history, and delivered notifications keyed by trid with read status and identity.
 * Each method opens the writable database through the helper and runs one query or write, some
 * closing the database again afterwards. The helper creates all tables at version 2 and adds the
 * identity column when upgrading from version 1.
 */
package in.netcore.smartechfcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

public class SmartechStorage {

    DbHelper dbHelper;

    public SmartechStorage(Context context){
        dbHelper = new DbHelper(context);
    }

    /*
        Store Forward
    */
    public long insertStoreForward(String url,String jsonData){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Url",url);
        values.put("JsonData",jsonData);
       // Returns the new row id, or -1 when the insert fails.
       return db.insert("storeForward",null,values);
    }
    /**
     * Entries are joined as _id|||url|||json and each is closed with ///, so a URL or payload holding
     * either marker cannot be split back apart. An empty table gives "".
     */
    public String getStoreForwardEntries(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {"_id","Url","JsonData"};
        Cursor cursor = db.query("storeForward", columns,null,null,null,null,null);
        StringBuffer buffer = new StringBuffer();
        while(cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String url = cursor.getString(cursor.getColumnIndex("Url"));
            String jsonData = cursor.getString(cursor.getColumnIndex("JsonData"));
            buffer.append(id+"|||"+url+"|||"+jsonData+"///");
        }
        cursor.close();
        return buffer.toString();
    }
    /**
     * Deletes the queued row with this _id and returns how many rows went.
     */
    public int deleteStoreForward(String id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "_id = ?";
        String[] selectionArgs = {id};
        return db.delete("storeForward",selection,selectionArgs);
    }
    /*
        Manage Token
     */
    public void saveToken(String token){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("smt_token",new String[]{"token","old_token"},null,null,null,null,null);
        if(cursor.getCount() == 0){
            ContentValues values = new ContentValues();
            values.put("token",token);
            values.put("old_token",token);
            db.insert("smt_token",null,values);
        } else {
            cursor.moveToFirst();
            String existing = cursor.getString(cursor.getColumnIndex("token"));
            ContentValues values = new ContentValues();
            String selection = "token = ?";
            // The row is matched by its current token, the value just read from it.
            String[] selectionArgs = { existing };
            values.put("token",token);
            values.put("old_token",existing);
            db.update("smt_token",values,selection,selectionArgs);
        }
        cursor.close();
        db.close();
    }

    public String getOldToken(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("smt_token",new String[]{"token","old_token"},null,null,null,null,null);
        // Expects saveToken to have run, so the table holds a row for moveToFirst to land on.
        cursor.moveToFirst();
        String oldToken = cursor.getString(cursor.getColumnIndex("old_token"));
        cursor.close();
        return oldToken;
    }
    /*
        Manage Notification
     */
    public void saveNotification(String trid,JSONObject message){
        long time = System.currentTimeMillis();
        // deliver_time is stored as epoch seconds in text form.
        long epoch = time / 1000;
        String deliverTime = String.valueOf(epoch);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tr_id",trid);
        values.put("message",message.toString());
        values.put("deliver_time",deliverTime);
        values.put("status","unread");
        // The identity comes from PrefsStore through the helper's static context; while it is
        // still empty, updateIdentity can fill it in later.
        values.put("identity", PrefsStore.getInstance(dbHelper.appContext).getIdentity());
        // tr_id is the primary key, so inserting a trid already present fails and insert returns
        // -1 instead of throwing.
        db.insert("smt_notification",null,values);
        db.close();
    }
    public boolean notificationExists(String trid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "tr_id=?";
        String[] selectionArgs = {trid};
        Cursor cursor = db.query("smt_notification",new String[]{"tr_id"},selection,selectionArgs,null,null,null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        db.close();
        return exists;
    }

    public void markNotificationRead(String trid){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String selection = "tr_id = ?";
        String[] selectionArgs = { trid };
        values.put("status","read");
        db.update("smt_notification",values,selection,selectionArgs);
        db.close();
    }

    public void updateIdentity(String identity){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only rows still holding the empty identity get the new value; rows already tagged keep
        // theirs.
        String selection = "identity = ?";
        String[] selectionArgs = { "" };
        values.put("identity",identity);
        db.update("smt_notification",values,selection,selectionArgs);
        db.close();
    }


    static class DbHelper extends SQLiteOpenHelper {
        /**
         * Static and overwritten by each new helper, so it holds the context from the most recent
         * constructor call.
         */
        private static Context appContext;
        String tokenTableSql = "CREATE TABLE smt_token(token TEXT,old_token TEXT)";
        String notificationTableSql = "CREATE TABLE smt_notification(tr_id TEXT PRIMARY KEY,message TEXT," +
                "deliver_time TEXT,status TEXT,identity TEXT DEFAULT '')";
        public DbHelper(Context context){
            // Version 2; a database created at a lower version goes through onUpgrade when opened.
            super(context,"smartech",null,2);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three statements share one try, so a failure skips the remaining ones and is
            // only printed.
            try{
                db.execSQL("CREATE TABLE storeForward (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Url VARCHAR(255) ,JsonData VARCHAR(500));");
                db.execSQL(notificationTableSql);
                db.execSQL(tokenTableSql);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a version-1 database gets the column; its empty default is what updateIdentity
            // matches on.
            if (oldVersion == 1) {
                try{
                    db.execSQL("ALTER TABLE smt_notification ADD COLUMN identity TEXT DEFAULT ''");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
