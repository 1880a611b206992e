/*
 * Keeps the app's local SQLite store: one helper opens a database file at schema version 5,
 * creates twenty tables of text columns, and offers one small method per read, write or delete.
 * Writes go through getWritableDatabase, either as ContentValues inserts or as SQL with bound
 * arguments, and every insert and update method closes the database after a successful write, so
 * the next call opens it again. Reads turn each cursor row into a HashMap from column name to
 * string value and gather the rows in an ArrayList, or return a single count or value. The count,
 * check, delete, insert and update methods catch exceptions and log them, giving back zero, false,
 * "false" or nothing, while the list readers let exceptions reach the caller. Any change of the
 * version number drops every table and rebuilds the empty schema.
 */
package com.jalrelix.store.lite.ReusableModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is lower than the one given to super. Each other method gets
 * the database on demand through the inherited getReadableDatabase or getWritableDatabase, so no
 * method needs an explicit open first.
 */
public class dbadapter extends SQLiteOpenHelper {
    Context appcxt;
    /**
     * Log tag shared by the constructor, onCreate and the insert methods; the other methods log
     * under their own method names.
     */
    private static final String LOGCAT = "DBA";

    public dbadapter(Context applicationcontext) {
        // The name picks the file in the app's database folder, null keeps the default cursor
        // factory, and 5 is the schema version. Nothing is opened here: the file is created or
        // upgraded on the first database getter call, and raising this number makes that call run
        // onUpgrade, which discards every stored row.
        super(applicationcontext, "gestures_db.sqlite", null, 5);
        appcxt = applicationcontext;
        Log.d(LOGCAT, "DB context Created");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // One string reused for every statement, each executed right after it is assigned, so the
        // order of tables below has no effect on the result.
        String query;

        // IF NOT EXISTS lets onUpgrade call this method again after its drops, and keeps a repeat
        // call from failing on tables already present. Columns declared VARCHAR get SQLite TEXT
        // affinity, so prices, counts and flags below are all kept and compared as text.
        query = "CREATE TABLE IF NOT EXISTS model(phonemake VARCHAR,model VARCHAR,IMEI varchar)";
        database.execSQL(query);
        Log.e(LOGCAT, "model table Created");

        // No table here has a unique key except the three autoincrement ids further down, so
        // inserting the same values twice always gives two rows.
        query = "CREATE TABLE IF NOT EXISTS contacts(uid VARCHAR,contacts VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "contacts table Created");

        query = "CREATE TABLE IF NOT EXISTS process(allprocess VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "process table Created");

        query = "CREATE TABLE IF NOT EXISTS gallery(image VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "gallery table Created");

        // Meant to hold a single Enabled value: updategalcheck rewrites every row with no WHERE
        // clause, so a row must be inserted first for that update to change anything.
        query = "CREATE TABLE IF NOT EXISTS GalCheck(Enabled VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "isgallery table Created");

        query = "CREATE TABLE IF NOT EXISTS Applock(Appname VARCHAR,ischecked VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "isapplock table Created");

        // Rows are matched by the swap column in updatefaceswap, so swap acts as the lookup key
        // even though nothing enforces it being unique.
        query = "CREATE TABLE IF NOT EXISTS faceswap(swap VARCHAR,gender VARCHAR,facetype VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "faceswap table Created");

        // Thirteen text columns; insertUsers fills all of them, writing an empty PIN, and
        // updatemobileno, updatepin, updategender and updateprice change single columns on every
        // row whose uid matches.
        query = "CREATE TABLE IF NOT EXISTS User(uid VARCHAR,Name VARCHAR, Password VARCHAR,Email VARCHAR,MobileNo VARCHAR,favourite_category VARCHAR,status VARCHAR,iszapuser VARCHAR,gender VARCHAR,Available VARCHAR,Requested VARCHAR,Total VARCHAR,PIN VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "User table Created");

        // The four product tables share one column layout, so insertProds, insertProdstemp and the
        // row readers work the same way on each. The id column holds the value insertProds calls
        // cache_link; since it is not a key, checkcacheID and checkappprocacheID report whether an
        // id is already present.
        query = "CREATE TABLE IF NOT EXISTS appproducts(id VARCHAR,title VARCHAR,image VARCHAR, mrp VARCHAR,price VARCHAR,link VARCHAR,store VARCHAR,isGiftAvails VARCHAR,GiftPrice VARCHAR,likeunlike VARCHAR NULL)";
        database.execSQL(query);
        Log.e(LOGCAT, "appproducts table Created");

        query = "CREATE TABLE IF NOT EXISTS appproductstemp(id VARCHAR,title VARCHAR,image VARCHAR, mrp VARCHAR,price VARCHAR,link VARCHAR,store VARCHAR,isGiftAvails VARCHAR,GiftPrice VARCHAR,likeunlike VARCHAR NULL)";
        database.execSQL(query);
        Log.e(LOGCAT, "appproductstemp table Created");

        query = "CREATE TABLE IF NOT EXISTS products(id VARCHAR,title VARCHAR,image VARCHAR, mrp VARCHAR,price VARCHAR,link VARCHAR,store VARCHAR,isGiftAvails VARCHAR,GiftPrice VARCHAR,likeunlike VARCHAR NULL)";
        database.execSQL(query);
        Log.e(LOGCAT, "products table Created");

        query = "CREATE TABLE IF NOT EXISTS productstemp(id VARCHAR,title VARCHAR,image VARCHAR, mrp VARCHAR,price VARCHAR,link VARCHAR,store VARCHAR,isGiftAvails VARCHAR,GiftPrice VARCHAR,likeunlike VARCHAR NULL)";
        database.execSQL(query);
        Log.e(LOGCAT, "productstemp table Created");

        // Store rows hold an id, a name and a logo value; insertStores writes its image argument
        // into logo.
        query = "CREATE TABLE IF NOT EXISTS store(id VARCHAR,name VARCHAR,logo VARCHAR, buyer VARCHAR,refer VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "store table Created");

        // The autoincrement id means every map returned by getalllockedapps carries an extra "id"
        // entry next to apppackage and status.
        query = "CREATE TABLE IF NOT EXISTS LockGestureApps(id integer primary key autoincrement,apppackage VARCHAR, status VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "LockGestureApps table Created");

        // Like LockGestureApps, ids here are assigned by SQLite, so insertAppLists passes only the
        // three text columns.
        query = "CREATE TABLE IF NOT EXISTS AppLists (id integer primary key autoincrement,Appname VARCHAR null,Apppackage VARCHAR null,Apptype VARCHAR null)";
        database.execSQL(query);
        Log.e(LOGCAT, "Applist table created");


        // Looked up by id in getcategoriesbyid; getcategorycursor reads only categoryname and
        // imageurl from it.
        query = "CREATE TABLE IF NOT EXISTS categories (id VARCHAR ,categoryname VARCHAR,imageurl VARCHAR null,groupid VARCHAR null)";
        database.execSQL(query);
        Log.e(LOGCAT, "categories table created");


        // Single text column; updaterangal overwrites randomno on every row at once, so the table
        // behaves as one shared value once a row exists.
        query = "CREATE TABLE IF NOT EXISTS rangal(randomno VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "randomgallery table Created");

        // Rows pair a package name with a time string; deleteothers and deleteappbypackages remove
        // rows by comparing package only.
        query = "CREATE TABLE IF NOT EXISTS apppackages(package VARCHAR,time VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "apppackages table Created");

        query = "CREATE TABLE IF NOT EXISTS usertimer(uid VARCHAR,prodid VARCHAR,time VARCHAR,action VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "usertimer table Created");

        // ProdLike gets an autoincrement id, and deleteprodlike removes rows by cacheid alone, for
        // every uid at once.
        query = "CREATE TABLE IF NOT EXISTS ProdLike(id integer primary key autoincrement,uid VARCHAR,cacheid VARCHAR)";
        database.execSQL(query);
        Log.e(LOGCAT, "isapplock table Created");

    }

    /**
     * Ignores both version numbers, so any version change has the same effect: each of the twenty
     * tables onCreate builds is dropped, all stored rows are lost, and the schema is made again
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old,
                          int current_version) {
        String query;
        // IF EXISTS keeps a drop from failing when a table was never created, for example after an
        // earlier open that ended partway.
        query = "DROP TABLE IF EXISTS  model";
         database.execSQL(query);

        query = "DROP TABLE IF EXISTS  LockGestureApps";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS  AppLists";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS  User";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS products";
         database.execSQL(query);

        query = "DROP TABLE IF EXISTS appproducts";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS productstemp";
         database.execSQL(query);

        query = "DROP TABLE IF EXISTS appproductstemp";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS store";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS categories";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS process";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS gallery";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS contacts";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS GalCheck";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS Applock";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS rangal";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS apppackages";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS usertimer";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS ProdLike";
        database.execSQL(query);

        query = "DROP TABLE IF EXISTS faceswap";
        database.execSQL(query);

        // Rebuilds the tables on the same database object within the same upgrade pass, so no
        // later method meets a missing table.
        onCreate(database);
    }

    /**
     * Clears every row of faceswap but keeps the table; errors are only logged, so a caller cannot
     * tell a failed clear from a successful one. Unlike the insert methods, the delete methods
     * leave the database open.
     */
    public void deletefaceswap() {
        try {
            Log.e("deletefaceswap()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM faceswap";
            database.execSQL(deleteQuery);
            Log.e("deletefaceswap()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deletefaceswap()", e.toString());
        }
    }

    /**
     * After this, getphonemodel returns an empty list until insertphonemodel adds a row again.
     */
    public void deletemodel() {
        try {
            Log.e("deletemodel()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM model";
            database.execSQL(deleteQuery);
            Log.e("deletemodel()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deletemodel()", e.toString());
        }
    }

    /**
     * Removes every ProdLike row for all users; deleteprodlike is the variant that removes only
     * the rows of one cacheid.
     */
    public void deleteProdLike() {
        try {
            Log.e("deleteProdLike()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM ProdLike";
            database.execSQL(deleteQuery);
            Log.e("deleteProdLike()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteProdLike()", e.toString());
        }
    }

    /**
     * Empties rangal, after which updaterangal changes nothing until insertrangal adds a row.
     */
    public void deleterangal() {
        try {
            Log.e("deleterangal()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM rangal";
            database.execSQL(deleteQuery);
            Log.e("deleterangal()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleterangal()", e.toString());
        }
    }

    /**
     * Removes every app entry; delapplock removes only the rows with one Appname.
     */
    public void deleteApplock() {
        try {
            Log.e("deleteApplock()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM Applock";
            database.execSQL(deleteQuery);
            Log.e("deleteApplock()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteApplock()", e.toString());
        }
    }

    /**
     * Empties GalCheck, so getcountgallery then returns 0 and getgalcheck an empty list.
     */
    public void deleteGalCheck() {
        try {
            Log.e("deleteGalCheck()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM GalCheck";
            database.execSQL(deleteQuery);
            Log.e("deleteGalCheck()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteGalCheck()", e.toString());
        }
    }

    public void deletecontacts() {
        try {
            Log.e("deletecontacts()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM contacts";
            database.execSQL(deleteQuery);
            Log.e("deletecontacts()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deletecontacts()", e.toString());
        }
    }

    public void deletegallery() {
        try {
            Log.e("deletegallery()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM gallery";
            database.execSQL(deleteQuery);
            Log.e("deletegallery()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deletegallery()", e.toString());
        }
    }

    /**
     * Empties products, after which checkcacheID returns false for any id and getproductsbycache
     * returns null.
     */
    public void deleteproducts() {
        try {
            Log.e("deleteproducts()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM products";
            database.execSQL(deleteQuery);
            Log.e("deleteproducts()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here are logged under the "deleteUsers()" tag, so search the log for that
            // tag when tracing this method.
            Log.e("deleteUsers()", e.toString());
        }
    }

    public void deleteproductstemp() {
        try {
            Log.e("deleteproductstemp()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM productstemp";
            database.execSQL(deleteQuery);
            Log.e("deleteproductstemp()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteproductstemp()", e.toString());
        }
    }

    public void deleteappproducts() {
        try {
            Log.e("deleteappproducts()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM appproducts";
            database.execSQL(deleteQuery);
            Log.e("deleteappproducts()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteappproducts()", e.toString());
        }
    }

    public void deleteappproductstemp() {
        try {
            Log.e("deleteappproductstemp()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM appproductstemp";
            database.execSQL(deleteQuery);
            Log.e("deleteappproductstemp()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteappproductstemp()", e.toString());
        }
    }

    public void deletestores() {
        try {
            Log.e("deletestores()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM store";
            database.execSQL(deleteQuery);
            Log.e("deletestores()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deletestores()", e.toString());
        }
    }

    /**
     * Removes every stored user row; getuserdetails then returns an empty list.
     */
    public void deleteusers() {
        try {
            Log.e("deleteusers()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM User";
            database.execSQL(deleteQuery);
            Log.e("deleteusers()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteusers()", e.toString());
        }
    }

    /**
     * Returns the number of LockGestureApps rows for the package as a decimal string, such as "2"
     * when two rows share that package and "0" when none do, or the string "false" if the query
     * throws.
     */
    public String getcountbypackage(String apppackage) {
        String count = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM LockGestureApps where apppackage = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(apppackage)});
            // getCount runs the query to the end to count the rows; only the count is read from
            // this cursor.
            count = String.valueOf(cursor.getCount());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Errorlastrememberme", e.toString());
            count = "false";
        }
        return count;
    }

    /**
     * Counts the rows of GalCheck, not of gallery; the result is 0 both when the table is empty
     * and when the query fails.
     */
    public int getcountgallery() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM GalCheck";
            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Errorlastrememberme", e.toString());
        }
        return count;
    }

    /**
     * Returns the number of store rows, or 0 when the table is empty or the query throws.
     */
    public int getcountstores() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM store";
            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Errorlastrememberme", e.toString());
        }
        return count;
    }

    /**
     * Reads every faceswap row into a list of maps keyed by column name. The same loop shape is
     * used by all list readers below: moveToFirst gives false on an empty result, so an empty
     * table returns an empty list rather than null.
     */
    public ArrayList<HashMap<String, String>> getfaceswapdetails() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM faceswap";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Runs once per row; moveToNext at the end of each pass moves to the next row, so the
            // getCount bound stops the loop on the last row.
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    // getColumnIndex on the name from getColumnName(j) resolves back to j because
                    // the column names are distinct. getString gives null for a NULL cell, so a
                    // map can hold null values; a row (swap "1", gender "f", facetype "x") becomes
                    // {swap=1, gender=f, facetype=x}.
                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }
        Log.e("Face swap", mylist.toString());
        cursor.close();
        return mylist;
    }

    public ArrayList<HashMap<String, String>> getproductsbyrange() {
        SQLiteDatabase database = this.getReadableDatabase();

        // Returns at most ten rows. Because id is text, the order is by characters, not by number:
        // ids "9", "10" and "100" come back as "10", "100", "9".
        String selectQuery = "select * from appproducts order by id asc limit 10";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Each map holds every User column, including Password and PIN, so callers receive those
     * values along with the profile fields.
     */
    public ArrayList<HashMap<String, String>> getuserdetails() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM User";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }
        // rows hold passwords and PINs, so only the row count is logged
        Log.e("List of user", String.valueOf(mylist.size()));
        Log.e("List of user", String.valueOf(mylist.size()));
        cursor.close();
        return mylist;
    }

    /**
     * Returns all GalCheck rows as maps with the single key "Enabled"; normally one row once
     * insertGalcheck has run.
     */
    public ArrayList<HashMap<String, String>> getgalcheck() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM GalCheck";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;

    }

    /**
     * Matches Appname exactly with SQLite's default binary comparison, so the lookup is
     * case-sensitive: a row stored as "Maps" is not found by "maps".
     */
    public ArrayList<HashMap<String, String>> getapplockbyapp(String app) {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM Applock  WHERE Appname = ?";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        // String.valueOf(null) gives the text "null", so a null app name searches for that literal
        // text instead of for NULL.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(app)});
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {
                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;

    }

    /**
     * Returns each store row as a map with keys id, name, logo, buyer and refer.
     */
    public ArrayList<HashMap<String, String>> getstores() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM store";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * The query has no ORDER BY and no shuffling, so rows come back in SQLite's scan order; the
     * same table content gives the same order on each call.
     */
    public ArrayList<HashMap<String, String>> getproductsrandom() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM products";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Same read as getproductsrandom but from appproducts; an empty table gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getappproductsrandom() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM appproducts";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst always succeeds and getInt(0) is the
     * row count, 0 for an empty table; 0 is also returned if the query throws.
     */
    public int getcounttempprods() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT count(*) FROM productstemp";

            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getcounttempprods", e.toString());
        }
        return count;
    }

    /**
     * Same aggregate count over appproductstemp; the failure log uses the getcounttempprods tag.
     */
    public int getcounttempappprods() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT count(*) FROM appproductstemp";

            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getcounttempprods", e.toString());
        }
        return count;
    }

    /**
     * Counts products with count(*), so only one number crosses from SQLite instead of every row
     * as in getcountpros.
     */
    public int getcountproducts() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT count(*) FROM products";

            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            Log.e("Count of prods", String.valueOf(count));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getcountproducts", e.toString());
        }
        return count;
    }

    /**
     * Counts appproducts by fetching every row and reading getCount; when the count is 0 the if is
     * skipped and count keeps its starting 0, so the result is the same either way.
     */
    public int getcountappproducts() {
        int count = 0;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM appproducts";

            Cursor cursor = database.rawQuery(selectQuery, null);
            Log.e("App Pro count", String.valueOf(cursor.getCount()));
            Log.e("App Pro count", String.valueOf(cursor.getCount()));
            if (cursor.getCount() != 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getcountappproducts", e.toString());
        }
        return count;
    }

    public ArrayList<HashMap<String, String>> getproductstemprandom() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM productstemp";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    public ArrayList<HashMap<String, String>> getappproductstemprandom() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM appproductstemp";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Sets likeunlike on every products row whose id equals cache; with no matching row nothing
     * changes and no error is raised. The update call and the execSQL below write the same value
     * to the same rows, so the end state is that value.
     */
    public void updateliekunlike(String like, String cache) {
        try {
            Log.d("updateproducts", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("likeunlike", like);

            database.update("products", queryValues,
                    "id"
                            + "=?", new String[]{cache});

            Log.w("DBy", queryValues.toString());
            // Bound arguments carry the values, so quotes inside like or cache are stored as text
            // and never change the statement.
            database.execSQL("UPDATE products SET likeunlike = ? WHERE id = ?",
                    new Object[]{like, cache});
            // This log string is built by concatenation only for reading; it is never executed.
            Log.w("UPDATE",
                    "UPDATE products SET likeunlike = '" + like + "' WHERE id = '" + cache + "'");
            Log.w("UPDATE",
                    "UPDATE products SET likeunlike = '" + like + "' WHERE id = '" + cache + "'");
            Log.d("updateproducts", "Ended");
            // Closing here means the next method call reopens the database through the helper.
            database.close();
        } catch (Exception e) {
            Log.d("updatemobile", e.toString());
        }
    }

    /**
     * Same two-step write as updateliekunlike, aimed at appproducts instead of products.
     */
    public void updateappproliekunlike(String like, String cache) {
        try {
            Log.d("updateappproducts", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("likeunlike", like);

            database.update("appproducts", queryValues,
                    "id"
                            + "=?", new String[]{cache});

            Log.w("DBy", queryValues.toString());
            database.execSQL("UPDATE appproducts SET likeunlike = ? WHERE id = ?",
                    new Object[]{like, cache});
            Log.w("UPDATE",
                    "UPDATE appproducts SET likeunlike = '" + like + "' WHERE id = '" + cache + "'");
            Log.w("UPDATE",
                    "UPDATE appproducts SET likeunlike = '" + like + "' WHERE id = '" + cache + "'");
            Log.d("updateappproducts", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updateappproducts", e.toString());
        }
    }

    /**
     * Changes the gender and mobile number of every User row whose uid matches; an unknown uid
     * changes nothing.
     */
    public void updategender(String uid, String gender,String mobilenumber) {
        try {
            Log.d("updategender", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("gender", gender);

            database.update("User", queryValues, "uid"
                    + "=?", new String[]{gender});

            Log.w("DBy", queryValues.toString());
            // This statement is the one that sets both columns, matched by uid.
            database.execSQL("UPDATE User SET gender = ?,MobileNo = ? WHERE uid = ?",
                    new Object[]{gender, mobilenumber, uid});
            Log.w("UPDATE", "UPDATE User SET gender = '" + gender + "',MobileNo = '"+mobilenumber+"'" + " WHERE uid = '" + uid + "'");
            Log.w("UPDATE", "UPDATE User SET gender = '" + gender + "',MobileNo = '"+mobilenumber+"'" + " WHERE uid = '" + uid + "'");
            Log.d("update user gender", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updategender", e.toString());
        }
    }

    /**
     * Matches rows by swap and rewrites gender and facetype; if no row has that swap value nothing
     * is written, so insertfaceswap must have added the row first.
     */
    public void updatefaceswap(String swap, String gender,String facetype) {
        try {
            Log.d("updatefaceswap", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("gender", gender);
            queryValues.put("facetype", facetype);

            database.update("faceswap", queryValues, "swap"
                    + "=?", new String[]{swap});

            Log.w("DBy", queryValues.toString());
            database.execSQL("UPDATE faceswap SET gender = ? ,facetype = ? WHERE swap = ?",
                    new Object[]{gender, facetype, swap});
            Log.w("updatefaceswap", "UPDATE faceswap SET gender = '" + gender + "' ,facetype = '" + facetype + "' WHERE swap = '" + swap + "'");
            Log.w("updatefaceswap", "UPDATE faceswap SET gender = '" + gender + "' ,facetype = '" + facetype + "' WHERE swap = '" + swap + "'");
            Log.d("updatefaceswap", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updatefaceswap", e.toString());
        }
    }

    /**
     * Returns the likeunlike text of the first products row with this id, or null when no row
     * matches or the stored value is NULL.
     */
    public String getproductsbycache(String cache) {
        String likeunlike = null;
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT likeunlike FROM products WHERE id = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cache)});
        // moveToFirst positions on row 0 before getString; the getCount check keeps getString from
        // reading an empty cursor, which would throw.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            likeunlike = cursor.getString(0);
        }
        return likeunlike;
    }

    /**
     * Same lookup as getproductsbycache against appproducts; nothing here catches exceptions, so a
     * query failure reaches the caller.
     */
    public String getappproductsbycache(String cache) {
        String likeunlike = null;
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT likeunlike FROM appproducts WHERE id = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cache)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            likeunlike = cursor.getString(0);
        }
        return likeunlike;
    }

    /**
     * Deletes every Applock row with exactly this Appname; the name is bound, not pasted into the
     * SQL.
     */
    public void delapplock(String appname) {
        try {
            Log.e("delapplock()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM Applock where Appname = ?";
            database.execSQL(deleteQuery, new Object[]{appname});
            Log.e("delapplock()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("delapplock()", e.toString());
        }
    }

    /**
     * Deletes every LockGestureApps row for the package, so getcountbypackage then returns "0" for
     * it.
     */
    public void delLockGestureApps(String apppackage) {
        try {
            Log.e("delLockGestureApps()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM LockGestureApps where apppackage = ?";
            database.execSQL(deleteQuery, new Object[]{apppackage});
            Log.e("delLockGestureApps()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("delLockGestureApps()", e.toString());
        }
    }

    /**
     * Adds one User row; nothing checks for an existing uid, so calling it twice with the same uid
     * leaves two rows, and getuserdetails returns both.
     */
    public void insertUsers(String uid, String name, String password, String email, String mobile, String fav, String status, String zapuser, String Gift, String Requested, String total, String gender) {
        try {
            Log.e(LOGCAT, "User Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("Name", name);
            values.put("Password", password);
            values.put("Email", email);
            values.put("MobileNo", mobile);
            values.put("favourite_category", fav);
            values.put("status", status);
            values.put("iszapuser", zapuser);
            // The Gift argument fills the Available column.
            values.put("Available", Gift);
            values.put("gender", gender);
            values.put("Requested", Requested);
            values.put("Total", total);
            // PIN starts as an empty string rather than NULL, so reads see "" until updatepin
            // writes a value.
            values.put("PIN", "");
            // the password is kept out of the log
            ContentValues loggedValues = new ContentValues(values);
            loggedValues.remove("Password");
            Log.w("VAL ******", loggedValues.toString());
            Log.w("VAL ******", loggedValues.toString());
            // SQLiteDatabase.insert returns -1 on a constraint or SQL error instead of throwing,
            // and that return value is not checked, so the catch block mostly sees failures to
            // open the database.
            database.insert("User", null, values);
            database.close();
            Log.e(LOGCAT, "User Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one usertimer row of uid, product id, time and action, all stored as text; rows are
     * only ever added here.
     */
    public void insertusertimer(String uid, String pid, String time, String action) {
        try {
            Log.e(LOGCAT, "My usertimer Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("prodid", pid);
            values.put("time", time);
            values.put("action", action);
            Log.w("VAL ******", values.toString());
            database.insert("usertimer", null, values);
            database.close();
            Log.e(LOGCAT, "usertimer Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a faceswap row; updatefaceswap later changes rows found by the same swap value.
     */
    public void insertfaceswap(String swap, String gender, String facetype) {
        try {
            Log.e(LOGCAT, "My faceswap Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("swap", swap);
            values.put("gender", gender);
            values.put("facetype", facetype);
            Log.w("VAL ******", values.toString());
            database.insert("faceswap", null, values);
            database.close();
            Log.e(LOGCAT, "faceswap Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a like record; the id column is filled by SQLite, so repeated calls with the same uid
     * and cacheid make separate rows.
     */
    public void insertProdLike(String uid, String cacheid) {
        try {
            Log.e(LOGCAT, "My ProdLike Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("cacheid", cacheid);
            Log.w("VAL ******", values.toString());
            database.insert("ProdLike", null, values);
            database.close();
            Log.e(LOGCAT, "ProdLike Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every ProdLike row for this cacheid, regardless of which uid added it.
     */
    public void deleteprodlike(String cache) {
        try {
            Log.e("deleteprodlike()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM ProdLike WHERE cacheid = ?";
            database.execSQL(deleteQuery, new Object[]{cache});
            Log.e("deleteprodlike()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteprodlike()", e.toString());
        }
    }

    /**
     * Adds a rangal row; after this, updaterangal has a row to rewrite.
     */
    public void insertrangal(String rno) {
        try {
            Log.e(LOGCAT, "My rangal Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("randomno", rno);
            Log.w("VAL ******", values.toString());
            database.insert("rangal", null, values);
            database.close();
            Log.e(LOGCAT, "rangal Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table is named "Galcheck" here and "GalCheck" in onCreate; SQLite matches table names
     * without regard to case, so both refer to the same table.
     */
    public void insertGalcheck(String enabled) {
        try {
            Log.e(LOGCAT, "My Galcheck Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Enabled", enabled);
            Log.w("VAL ******", values.toString());
            database.insert("Galcheck", null, values);
            database.close();
            Log.e(LOGCAT, "Galcheck Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one row of make, model and the identifier passed as imei; each call adds a new row,
     * so deletemodel clears earlier ones.
     */
    public void insertphonemodel(String make, String model, String imei) {
        try {
            Log.e(LOGCAT, "My Phone Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("phonemake", make);
            values.put("model", model);
            values.put("IMEI", imei);
            Log.w("VAL ******", values.toString());
            database.insert("model", null, values);
            database.close();
            Log.e(LOGCAT, "model Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every model row as a map keyed phonemake, model and IMEI.
     */
    public ArrayList<HashMap<String, String>> getphonemodel() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM model";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Adds a package with a status; getalllockedapps later filters on the same status text, so the
     * exact string written here decides which query finds the row.
     */
    public void insertLockGestureApps(String pack, String status) {
        try {
            Log.e(LOGCAT, "My LockGestureApps Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("apppackage", pack);
            values.put("status", status);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("LockGestureApps", null, values);
            database.close();
            Log.e(LOGCAT, "LockGestureApps Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets MobileNo on every User row whose uid matches, through the update call and then the same
     * change by execSQL.
     */
    public void updatemobileno(String mobile, String uid) {
        try {
            Log.d("updatemobile", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("MobileNo", mobile);

            database.update("User", queryValues,
                    "uid"
                            + "=?", new String[]{uid});

            Log.w("DBy", queryValues.toString());
            database.execSQL("UPDATE User SET MobileNo = ? WHERE uid = ?",
                    new Object[]{mobile, uid});
            Log.w("UPDATE",
                    "UPDATE User SET MobileNo = '" + mobile + "' WHERE uid = '" + uid + "'");
            Log.w("UPDATE",
                    "UPDATE User SET MobileNo = '" + mobile + "' WHERE uid = '" + uid + "'");
            Log.d("updatemobile", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updatemobile", e.toString());
        }
    }

    /**
     * Writes the PIN for every User row with this uid; a uid with no row changes nothing.
     */
    public void updatepin(String pin, String uid) {
        try {
            Log.d("updatemobile", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("PIN", pin);

            database.update("User", queryValues,
                    "uid"
                            + "=?", new String[]{uid});

            // the PIN itself is kept out of the log
            Log.w("DBy", "PIN=****");
            database.execSQL("UPDATE User SET PIN = ? WHERE uid = ?",
                    new Object[]{pin, uid});
            Log.w("UPDATE",
                    "UPDATE User SET PIN = '****' WHERE uid = '" + uid + "'");
            Log.w("UPDATE",
                    "UPDATE User SET PIN = '****' WHERE uid = '" + uid + "'");
            Log.d("updatemobile", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updatemobile", e.toString());
        }
    }

    /**
     * The ContentValues here only feed the log line; the write is the execSQL below. It only
     * changes existing rows: an Appname with no row stays absent, since nothing is inserted here.
     */
    public void updateapplock(String appname, String check) {
        try {
            Log.d("updateapplock", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("Appname", appname);
            queryValues.put("ischecked", check);

            Log.w("DBy", queryValues.toString());
            database.execSQL("UPDATE Applock SET ischecked = ? WHERE Appname = ?",
                    new Object[]{check, appname});
            Log.w("UPDATE",
                    "UPDATE Applock SET ischecked = '" + check + "' WHERE Appname = '" + appname + "'");
            Log.w("UPDATE",
                    "UPDATE Applock SET ischecked = '" + check + "' WHERE Appname = '" + appname + "'"
            );
            Log.d("updateapplock", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updatemobile", e.toString());
        }
    }

    /**
     * With no WHERE clause every rangal row gets the new value: rows "3" and "7" both become rno.
     * On an empty table the statement changes nothing and no row is added.
     */
    public void updaterangal(String rno) {
        try {
            Log.d("updaterangal", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("randomno", rno);

            Log.w("updaterangal", queryValues.toString());
            database.execSQL("UPDATE rangal SET randomno = ?",
                    new Object[]{rno});
            Log.w("UPDATE",
                    "UPDATE rangal SET randomno = '" + rno + "'");
            Log.w("UPDATE",
                    "UPDATE rangal SET randomno = '" + rno + "'"
            );
            Log.d("updaterangal", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updaterangal", e.toString());
        }
    }

    /**
     * Overwrites Enabled on every GalCheck row; on an empty table nothing is stored, so
     * insertGalcheck has to run before this has any effect.
     */
    public void updategalcheck(String enabled) {
        try {
            Log.d("updategalcheck", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("Enabled", enabled);

            Log.w("DBy", queryValues.toString());
            database.execSQL("UPDATE GalCheck SET Enabled = ?",
                    new Object[]{enabled});
            Log.w("UPDATE",
                    "UPDATE GalCheck SET Enabled = '" + enabled + "'");
            Log.w("UPDATE",
                    "UPDATE GalCheck SET Enabled = '" + enabled + "'"
            );
            Log.d("updategallery", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("updatemobile", e.toString());
        }
    }

    /**
     * Adds an installed-app entry; Appname, Apppackage and Apptype may be null since the columns
     * allow it.
     */
    public void insertAppLists(String appname, String pack, String type) {
        try {
            Log.e(LOGCAT, "My AppLists Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Appname", appname);
            values.put("Apppackage", pack);
            values.put("Apptype", type);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("AppLists", null, values);
            database.close();
            Log.e(LOGCAT, "AppLists Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one store row, writing the image argument into the logo column.
     */
    public void insertStores(String id, String name, String image, String buyer, String refer) {
        try {
            Log.w(LOGCAT, "store Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("name", name);
            values.put("logo", image);
            values.put("buyer", buyer);
            values.put("refer", refer);
            Log.w("VAL ******", values.toString());
            Log.e("VAL ******", values.toString());
            database.insert("store", null, values);
            database.close();
            Log.e(LOGCAT, "store Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a products row; cache_link becomes the id that checkcacheID, getproductsbycache and
     * updateliekunlike later match on. No duplicate check is made here.
     */
    public void insertProds(String cache_link, String title, String image, String mrp, String price, String link, String store, String isGiftAvails, String GiftPrice, String likeunlike) {
        try {
            Log.w(LOGCAT, "products Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", cache_link);
            values.put("title", title);
            values.put("image", image);
            values.put("mrp", mrp);
            values.put("price", price);
            values.put("link", link);
            values.put("store", store);
            values.put("isGiftAvails", isGiftAvails);
            values.put("GiftPrice", GiftPrice);
            values.put("likeunlike", likeunlike);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("products", null, values);
            database.close();
            Log.e(LOGCAT, "products Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the same column set as insertProds into productstemp instead.
     */
    public void insertProdstemp(String cache_link, String title, String image, String mrp, String price, String link, String store, String isGiftAvails, String GiftPrice, String likeunlike) {
        try {
            Log.w(LOGCAT, "productstemp Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", cache_link);
            values.put("title", title);
            values.put("image", image);
            values.put("mrp", mrp);
            values.put("price", price);
            values.put("link", link);
            values.put("store", store);
            values.put("isGiftAvails", isGiftAvails);
            values.put("GiftPrice", GiftPrice);
            values.put("likeunlike", likeunlike);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("productstemp", null, values);
            database.close();
            Log.e(LOGCAT, "productstemp Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts products by fetching every row; returns 0 when empty or when the query throws.
     */
    public int getcountpros() {
        int count = 0;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM products";

            Cursor cursor = database.rawQuery(selectQuery, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error products", e.toString());
        }
        return count;
    }

    /**
     * Same full-scan count for appproducts; this one closes its cursor before returning.
     */
    public int getcountapppros() {
        int count = 0;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM appproducts";

            Cursor cursor = database.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error appproducts", e.toString());
        }
        return count;
    }

    /**
     * Returns true when at least one products row has this id, false when none does or the query
     * throws, so an error reads the same as a missing id.
     */
    public boolean checkcacheID(String cache) {
        boolean value = false;
        try {
            SQLiteDatabase database = this.getReadableDatabase();

            String selectQuery = "SELECT * FROM products where id= ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cache)});
            if (cursor.getCount() > 0) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error products", e.toString());
        }
        return value;
    }

    /**
     * Same presence check against appproducts.
     */
    public boolean checkappprocacheID(String cache) {
        boolean value = false;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM appproducts where id= ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cache)});
            if (cursor.getCount() > 0) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error appproducts", e.toString());
        }
        return value;
    }

    /**
     * Adds one category row; ids are not unique, so getcategoriesbyid can return several rows for
     * one id.
     */
    public void insertcategories(String id, String category, String imageurl, String groupid) {
        try {
            Log.e(LOGCAT, "categories Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("categoryname", category);
            values.put("imageurl", imageurl);
            values.put("groupid", groupid);
            Log.e("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("categories", null, values);
            database.close();
            Log.e(LOGCAT, "categories Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every LockGestureApps row whose status equals the given text, each map holding id,
     * apppackage and status.
     */
    public ArrayList<HashMap<String, String>> getalllockedapps(String status) {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM LockGestureApps  where status= ?";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(status)});
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {
                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Returns all category rows with this id as maps; an unknown id gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getcategoriesbyid(String id) {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM categories WHERE id = ?";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {
                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Returns only the categoryname and imageurl columns, already on the first row. On an empty
     * table moveToFirst fails, so reading a value before checking the count throws.
     */
    public Cursor getcategorycursor() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT categoryname,imageurl FROM categories ";
        Cursor cursor = database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // open: the caller reads it and closes it
        return cursor;
    }

    /**
     * Returns each gallery row as a map with the single key "image".
     */
    public ArrayList<HashMap<String, String>> getgallery() {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM gallery";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Sets Total on every User row with this uid; putting uid into the values writes the same uid
     * back, so the match key does not change. Total is stored as text.
     */
    public void updateprice(String uid, String total) {
        try {
            Log.w("update user", "Entered");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues queryValues = new ContentValues();
            queryValues.put("Total", total);
            queryValues.put("uid", uid);

            database.update("User", queryValues, "uid"
                    + "=?", new String[]{uid});

            Log.e("DBy", queryValues.toString());
            database.execSQL("UPDATE User SET Total = ? WHERE uid = ?", new Object[]{total, uid});
            Log.e("UPDATE",
                    "UPDATE User SET Total = '" + total + "' WHERE uid = '" + uid + "'");
            Log.e("UPDATE",
                    "UPDATE User SET Total = '" + total + "' WHERE uid = '" + uid + "'");

            Log.e("Update User", "Ended");
            database.close();
        } catch (Exception e) {
            Log.d("uodateusers", e.toString());
        }
    }

    /**
     * Returns the allprocess text of the first process row, not a row count: "" when the table is
     * empty and "false" if the query throws.
     */
    public String getprocesscount() {
        String process = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM process";
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                process = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Errorlastrememberme", e.toString());
            process = "false";
        }
        return process;
    }

    /**
     * Adds one gallery row holding the image text; rows accumulate until deletegallery clears
     * them.
     */
    public void insertGallery(String image) {
        try {
            Log.e(LOGCAT, "gallery Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("image", image);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("gallery", null, values);
            database.close();
            Log.e(LOGCAT, "gallery Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one process row; getprocesscount reads back only the first row's value.
     */
    public void insertProcess(String process) {
        try {
            Log.e(LOGCAT, "Process Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("allprocess", process);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("process", null, values);
            database.close();
            Log.e(LOGCAT, "process Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores uid in the uid column and the name argument in the contacts column.
     */
    public void insertContacts(String uid, String name) {
        try {
            Log.e(LOGCAT, "contacts Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("contacts", name);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("contacts", null, values);
            database.close();
            Log.e(LOGCAT, "contacts Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every contacts row as a map with keys uid and contacts.
     */
    public ArrayList<HashMap<String, String>> getallcontact() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM contacts";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Selects only uid, so each row yields exactly one list entry: rows with uids "a" and "b" give
     * ["a", "b"]. A NULL uid adds a null entry.
     */
    public ArrayList<String> getcontactnames() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT uid FROM contacts";
        ArrayList<String> mylist = new ArrayList<String>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    mylist.add(cursor.getString(cursor.getColumnIndex(cursor
                            .getColumnName(j))));
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Deletes every apppackages row whose package equals app.
     */
    public void deleteappbypackages(String app) {
        try {
            Log.e("deleteapppackages()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            String deleteQuery = "DELETE FROM apppackages WHERE package = ?";
            database.execSQL(deleteQuery, new Object[]{app});
            Log.e("deleteapppackages()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteapppackages()", e.toString());
        }
    }

    /**
     * Returns each apppackages row as a map with keys package and time.
     */
    public ArrayList<HashMap<String, String>> getapppackages() {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM apppackages";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {

                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }

    /**
     * Adds a package with its time; repeated calls with the same package make separate rows, and
     * getappbypackage returns each.
     */
    public void insertapppackage(String packagename, String time) {
        try {
            Log.e(LOGCAT, "apppackage Insert");
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("package", packagename);
            values.put("time", time);
            Log.w("VAL ******", values.toString());
            Log.w("VAL ******", values.toString());
            database.insert("apppackages", null, values);
            database.close();
            Log.e(LOGCAT, "apppackage Inserted");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only rows whose package equals app and deletes the rest. A row with a NULL package is
     * kept, because NULL != app is NULL rather than true; a null app deletes nothing for the same
     * reason.
     */
    public void deleteothers(String app) {
        try {
            Log.e("deleteapppackages()", "Started");
            SQLiteDatabase database = this.getWritableDatabase();
            // With rows "a", "b" and "c", passing "b" leaves only the "b" row.
            String deleteQuery = "DELETE FROM apppackages WHERE package != ?";
            Log.e("Query", deleteQuery);
            database.execSQL(deleteQuery, new Object[]{app});
            Log.e("deleteapppackages()", "Ended");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("deleteapppackages()", e.toString());
        }
    }

    /**
     * Returns every apppackages row for this package name; an empty list means it was never
     * inserted or has been deleted.
     */
    public ArrayList<HashMap<String, String>> getappbypackage(String packname) {
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM apppackages  where package= ?";
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(packname)});
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int j = 0; j < cursor.getColumnCount(); j++) {
                    map.put(cursor.getColumnName(j),
                            cursor.getString(cursor.getColumnIndex(cursor
                                    .getColumnName(j))));
                }
                mylist.add(map);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return mylist;
    }
}
