/*
 * Key/value store over the save_data table: read returns the value of the last row for a key, or
 * "" when there is none; insert adds a row, delet removes every row for the key, and updata
 * deletes then inserts.
 */
package ir.ixvavo.balochonline.control;

import android.database.Cursor;

import ir.ixvavo.balochonline.MyApplication;

public class ControlCenterDatabase {
    public static void updata(String key, String data){

        // A null key is bound as the text "null" because of the "" prefix.
        Cursor cursor_check =  MyApplication.save_database.rawQuery("SELECT * FROM save_data WHERE key=?", new String[]{""+key});


        if(cursor_check.getCount()==0){
            insert(key, data);
        }else{
            delet(key);

            insert(key, data);

        }
        cursor_check.close();
    }
    public static void delet(String key){
        MyApplication.save_database.execSQL("DELETE FROM save_data WHERE key=?", new Object[]{""+key});
    }
    public static String read(String key){
        Cursor  cursor_read =  MyApplication.save_database.rawQuery("SELECT * FROM save_data WHERE key=?", new String[]{""+key});

        if (cursor_read.getCount()==0){
            cursor_read.close();

            return "";



        }else{

            // Several rows can share a key if insert is called directly; moveToLast picks the last
            // of them.
            cursor_read.moveToLast();
            String value = cursor_read.getString(cursor_read.getColumnIndex("value"));
            cursor_read.close();
            return  value;

        }



    }
    public static void insert(String key , String data){


        MyApplication.save_database.execSQL("INSERT INTO save_data (key,value,other) VALUES (?,? , '')", new Object[]{""+key, ""+data}) ;
    }



}
