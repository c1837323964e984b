/*
 * Writes a list of DBItem to a private app file as one JSON array and reads it back, using the
 * file name given at construction. Each item converts itself with toJSON and is rebuilt through
 * DBItem's JSONObject constructor, so both sides must agree on the field layout.
 */
package com.jallerex.database;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

class JSONSerializer {
    private Context mContext;
    private String mFilename;
    public static final String TAG = "JSONSerializer";

    JSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }

    void saveDBItems(ArrayList<DBItem> dbItems)
            throws JSONException, IOException {
        //build an array in JSON

        JSONArray array = new JSONArray();
        for (DBItem d : dbItems)
            array.put(d.toJSON());

        //write the file to disk
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces any existing file with the whole new array.
            FileOutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            // Closing the writer flushes it and closes the stream; if opening failed, writer is
            // still null and the exception passes to the caller.
            if (writer !=null)
                writer.close();
        }
    }

    ArrayList<DBItem> loadDBItems()
            throws IOException, JSONException{

        ArrayList<DBItem> dbItems =  new ArrayList<DBItem>();
        BufferedReader reader = null;
        // A missing file gives an empty list rather than an error, while a read or parse failure
        // is thrown to the caller.
        try {
            //open and read the file into a String
            FileInputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) !=null){
            //line breaks are omitted and irrelevant
                jsonString.append(line);
            }
            //parse the JSON using JSONTokener
            JSONArray array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            //build the list of DB items from JSONObjects
            for (int i = 0; i < array.length(); i++) {

                // Every element must be a JSON object; any other value makes getJSONObject throw
                // JSONException.
                dbItems.add(new DBItem(array.getJSONObject(i)));

            }
        } catch (FileNotFoundException e){
            // ignore, this is starting fresh
        }
        finally {
            // The reader is closed whether or not parsing succeeded, and any exception still
            // passes on afterwards.
            if (reader !=null)
                reader.close();
        }
        Log.i(TAG, "path is " + mContext.getFileStreamPath(mFilename).getAbsolutePath());
        return dbItems;
    }
}
