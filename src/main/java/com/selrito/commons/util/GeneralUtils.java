/*
 * Converts dp to pixels and turns Serializable objects into Base64 text and back. serialize chains
 * ObjectOutputStream, a buffer and a Base64 encoder into a byte array, and deserialize runs the
 * same chain in reverse. Both log the elapsed time and return null on any caught exception instead
 * of throwing.
 */
package com.selrito.commons.util;

import android.content.Context;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * general utility class
 */
public class GeneralUtils {

    public static float dpToPx(Context context, float dp) {
        // For example, on a display with density 2.0, a dp of 16 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String serialize(Serializable object) {
        try {
            long startTime = System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new Base64OutputStream(baos, Base64.DEFAULT)));
            oos.writeObject(object);
            // Closing the object stream flushes the buffer and makes the Base64 stream write its
            // final padded block. Reading baos before this would miss the trailing bytes.
            oos.close();
            baos.close();

            long elapsedTime = System.currentTimeMillis() - startTime;
            // baos.size() is the length of the encoded text in bytes.
            Log.d("Generic", "objectToString elapsed time: " + String.valueOf(elapsedTime) + " - " + baos.size());

            return baos.toString("UTF-8");

        } catch (Exception e) {
            Log.e("Generic", "error during stringToObject");
            e.printStackTrace();
            return null;
        }
    }

    public static Object deserialize(String s) {
        // A null s throws here, before the try, so it is not turned into a null result.
        ByteArrayInputStream bis = new ByteArrayInputStream(s.getBytes());
        Base64InputStream b64s = new Base64InputStream(bis, Base64.DEFAULT);
        try {
            long startTime = System.currentTimeMillis();
            // The Base64.DEFAULT flag matches the one serialize uses, so its output decodes back
            // here.
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(b64s));
            Object result = ois.readObject();
            ois.close();
            long elapsedTime = System.currentTimeMillis() - startTime;
            Log.d("Generic", "stringToObject elapsed time: " + String.valueOf(elapsedTime));

            return result;
        } catch (Exception e) {
            Log.e("Generic", "error during stringToObject");
            e.printStackTrace();
            // A serialized null also reads back as null, so callers cannot tell that case from a
            // failure.
            return null;
        }
    }
}
