/*
 * Stores objects as files in the app's private internal storage, one file per key, and reads them
 * back. save and load check the key at once on the calling thread, then hand a SaveOperation or
 * LoadOperation to the PersistenceScheduler under that key, so the disk work runs later on a
 * scheduler thread. Load results arrive only through the listener. Each file holds the object's
 * class name on its first line and the serialized string after it, and load compares that name
 * with the requested type before deserializing.
 */
package com.melrerel.internal.persistence.impl;

import android.content.Context;
import android.text.TextUtils;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;
import com.melrerel.internal.persistence.Persistence;
import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.persistence.Serializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class InternalStorageFilePersistence implements Persistence{
	private static final String PERSISTENCE_PREFIX = "persistence_";
	private static final String DEFAULT_ENCODING = "UTF-8";

	private final Serializer<String> serializer;
	private final Logger log;
	/**
	 * Holds the application context, not the one passed in; if it has been cleared, getContext
	 * throws and the queued operation fails.
	 */
	private final WeakReference<Context> contextReference;
	private final Logger devLog;
    private final PersistenceScheduler persistenceScheduler;

	public InternalStorageFilePersistence(Context context,
			Serializer<String> serializer, PersistenceScheduler persistenceScheduler) {

		this.log = LoggerFactory.getLogger();
		this.devLog = LoggerFactory.getDevLogger();
		this.serializer = serializer;
        Context appContext = context.getApplicationContext();
		contextReference = new WeakReference<Context>(appContext);
        this.persistenceScheduler = persistenceScheduler;
    }
    
    @Override
    public void save(final String key, final Object obj) {
        validateKey(key);
        // Saving null is not rejected; the queued operation deletes the key's file instead.
        persistenceScheduler.sendPersistenceMessage(key, new SaveOperation(key, obj));
    }

	@Override
	public <T> void load(final String key, final Class<T> typeToken,
            final PersistenceLoadListener<T> listener) {
        validateKey(key);
        persistenceScheduler.sendPersistenceMessage(key,
                new LoadOperation<T>(key, typeToken, listener));
    }

    private class LoadOperation<T> implements Runnable {
        private final String key;
        private final Class<T> typeToken;
        private final PersistenceLoadListener<T> listener;

        public LoadOperation(String key, Class<T> typeToken, PersistenceLoadListener<T> listener) {
            this.key = key;
            this.typeToken = typeToken;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A missing file, a class-name mismatch or a deserialization failure each give null
            // and reach onLoadFinished. Only exceptions that escape loadObject, such as a lost
            // context, or one thrown by onLoadFinished itself, reach onLoadFailed.
            try {
                devLog.d("loading", key);
                T loadObject = loadObject(key, typeToken);
                listener.onLoadFinished(loadObject);
            } catch (Exception e) {
                devLog.e(e);
                listener.onLoadFailed(e);
            }
        }

        @Override
        public String toString() {
            return "LoadOperation[" + key + "]";
        }

    }

    private class SaveOperation implements Runnable {

        private final String key;
        private final Object obj;

        public SaveOperation(String key, Object obj) {
            this.key = key;
            this.obj = obj;
        }

        @Override
        public void run() {
            // Errors are only logged, so the caller of save gets no signal that writing failed.
            try {
                if (obj != null) {
                    String className = obj.getClass().getName();
                    String data = serializer.serialize(obj);
                    // The runtime class name is stored, not the declared type, so a later load
                    // must ask for exactly this class.
                    store(key, className, data);
                } else {
                    erase(key);
                }
            } catch (Exception e) {
                devLog.e(e);
            }
        }

        @Override
        public String toString() {
            return "SaveOperation[" + key + "]";
        }

    }

	private void validateKey(String key) {
		// TextUtils.isEmpty is true for both null and "", so both throw on the caller's thread
		// before anything is queued.
		if (TextUtils.isEmpty(key)) {
			devLog.e("key must not be empty");
			throw new IllegalArgumentException("key must not be empty");
		}
	}

	private <T> T loadObject(String key, Class<T> typeToken)
			throws ClassCastException {
		StoredData storedData = restore(key);
		if (storedData != null && storedData.className != null) {
			String foundClassName = storedData.className;
			// This is an exact name match: loading a stored subclass through its superclass type,
			// or the reverse, returns null.
			if (typeToken.getName().equals(storedData.className)) {
				String foundData = storedData.serializedObject;
				try {
					return serializer.deSerialize(foundData, typeToken);
				} catch (Exception e) {
					devLog.e("cannot deserialize " + key);
					devLog.e(e);
					return null;
				}
			} else {
				devLog.e("Found class", foundClassName, "expected",
						typeToken.getName());
				return null;
			}
		} else {
			devLog.d("No stored data for key", key);
			return null;
		}
	}

	private void store(String key, String className, String data) {
		String fileName = getFileName(key);
		Context context = getContext();
		try {
			// MODE_PRIVATE replaces any earlier file for this key rather than appending to it.
			FileOutputStream fileOutputStream = context.openFileOutput(
					fileName, Context.MODE_PRIVATE);
			// First line holds the class name, the rest is the serialized object
			String dataStoredInFile = className + "\n" + data;
			fileOutputStream.write(dataStoredInFile.getBytes(DEFAULT_ENCODING));
			fileOutputStream.flush();
			fileOutputStream.close();
			devLog.d("Saved data to file " + fileName);
			devLog.d(ellipsize(dataStoredInFile));

		} catch (FileNotFoundException e) {
			devLog.e(e, "Can't find persistence file");
		} catch (IOException e) {
			devLog.e(e, "Can't write to persistence file");
		}
	}

	private String ellipsize(String data) {
		int ellipsesLength = 500;
		// Example: a 1200-character string becomes its first 500 characters plus "... (total:1200
		// chars)".
		if(data.length() > ellipsesLength){
			return data.substring(0, ellipsesLength) + "... (total:" + data.length() + " chars)";
		}
		return data;
	}

	private Context getContext() {
		Context context = contextReference.get();
		if(context == null){
			devLog.e("Tried calling persistence without context");
			throw new IllegalArgumentException("Tried calling persistence without context");
		}
		return context;
	}

    private void erase(String key) {
        String fileName = getFileName(key);
        Context context = getContext();
        // deleteFile returns false when no such file exists, so erasing a key that was never saved
        // is only logged at debug level.
        if (!context.deleteFile(fileName)) {
            devLog.d("Can't delete file for key", key, fileName);
        }
    }

    private static class StoredData{
		String className;
		String serializedObject;
	}
	
	private String getFileName(String key) {
		// Example: key "user" maps to persistence_user.data; the key goes into the name unchanged.
		return PERSISTENCE_PREFIX + key + ".data";
	}

	private StoredData restore(String key) {
		String fileName = getFileName(key);
		Context context = getContext();
		char[] buffer = new char[1024];

		int read;
		StringBuilder builder = new StringBuilder();
		String className;
		try {
			FileInputStream fileInputStream = context.openFileInput(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(
					fileInputStream, DEFAULT_ENCODING);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			// readLine consumes exactly the first line. Everything after it, including any line
			// breaks inside the encoded data, is read in 1024-char chunks and kept unchanged.
			className = bufferedReader.readLine();
			while ((read = bufferedReader.read(buffer)) > 0) {
				builder.append(buffer, 0, read);
			}
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			// A missing file is the normal case for a key that was never saved or has been erased,
			// so it is logged at info level only.
			devLog.i("Can't find persistence file", fileName);
			return null;
		} catch (IOException e) {
			devLog.e(e, "Can't read from persistence file");
			return null;
		}

		StoredData storedData = new StoredData();
		// An empty file gives a null className, which loadObject treats the same as no stored
		// data.
		storedData.className = className;
		storedData.serializedObject = builder.toString();

		devLog.d("Restored", storedData.className, ellipsize(storedData.serializedObject));

		return storedData;
	}
}
