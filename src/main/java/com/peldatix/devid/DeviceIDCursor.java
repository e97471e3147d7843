/*
 * Exposes a device id string through the Cursor interface as one row with a single "devid" column,
 * so code that reads cursors can consume it. Position is kept at -1 (before the row) or 0 (on the
 * row), except that moveToNext does not clamp and can go past the row. Only getString and getBlob
 * return data; the numeric getters return 0, and observer, notification and extras calls do
 * nothing.
 */
package com.peldatix.devid;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class DeviceIDCursor implements Cursor{

	private String devidString;
	/**
	 * Row position: -1 before the row, 0 on it, and possibly above 0 after repeated moveToNext
	 * calls.
	 */
	private int pos;
	private boolean closed;
	
	public String getDeviceID()
	{
		return devidString;
	}
	
	
	
	public DeviceIDCursor(String devidString) {
		super();
		this.devidString = devidString;
		pos = -1;
		closed = false;
	}

	/*
	 * getCount方法返回的是数据集合中元素条目的个数。
	 * @see android.database.Cursor#getCount()
	 * */
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getPosition() {
		return pos;
	}


	@Override
	public boolean moveToPosition(int position) {
		// Clamps out-of-range requests but reports success only for exactly 0; for example
		// moveToPosition(5) leaves pos at 0 yet returns false.
		boolean result = false;
		if(position < -1)
		{
			pos = -1;
		}
		else if(position > 0)
		{
			pos = 0;
		}
		else
		{
			pos = position;
		}
		if(position == 0)
		{
			result = true;
		}
		return result;
	}



	@Override
	public boolean moveToNext() {
		// Not clamped: from -1 one call returns true, and each later call adds 1 and returns
		// false, making isAfterLast true.
		++ pos;
		return pos == 0;
	}



	@Override
	public boolean moveToPrevious() {
		// From 0 this moves to -1 and returns false; from -1 it goes to -2 and is clamped back to
		// -1, still false.
		boolean result = true;
		-- pos;
		if(pos < 0)
		{
			result = false;
		}
		
		if(pos < -1)
		{
			pos = -1;
		}
		else if(pos > 0)
		{
			pos = 0;
		}
		return result;
	}



	@Override
	public boolean moveToFirst() {
		pos = 0;
		return true;
	}



	@Override
	public boolean moveToLast() {
		pos = 0;
		return true;
	}



	@Override
	public boolean move(int offset) {
		boolean result = false;
		pos += offset;
		if(pos >= -1 && pos <=0)
		{
			result = true;
		}
		
		if(pos < -1)
		{
			pos = -1;
		}
		else if(pos > 0)
		{
			pos = 0;
		}
		return result;
	}



	@Override
	public boolean isFirst() {
		return pos == 0;
	}



	@Override
	public boolean isLast() {
		return pos == 0;
	}



	@Override
	public boolean isBeforeFirst() {
		return pos < 0;
	}



	@Override
	public boolean isAfterLast() {
		return pos > 0;
	}



	@Override
	public int getColumnIndex(String columnName) {
		int result = -1;
		// A null name throws NullPointerException because equals is called on the argument.
		if(columnName.equals(COLUMN_NAME))
		{
			result = 0;
		}
		return result;
	}



	public static final String COLUMN_NAME = "devid";
	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		if(!columnName.equals(COLUMN_NAME))
		{
			throw new IllegalArgumentException();
		}
		return 0;
	}



	@Override
	public String getColumnName(int columnIndex) {
		String result = null;
		if(columnIndex == 0)
		{
			result = COLUMN_NAME;
		}
		return result;
	}



	@Override
	public String[] getColumnNames() {
		return new String[]{ COLUMN_NAME };
	}



	@Override
	public int getColumnCount() {
		return 1;
	}



	@Override
	public byte[] getBlob(int columnIndex) {
		// Returns null for a null or empty id; otherwise the bytes use the platform default
		// charset, and the column index is ignored.
		if(TextUtils.isEmpty(devidString))
		{
			return null;
		}
		return devidString.getBytes();
	}



	@Override
	public String getString(int columnIndex) {
		// Returns the id for every column index, including invalid ones.
		return devidString;
	}



	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		
	}



	@Override
	public short getShort(int columnIndex) {
		return 0;
	}



	@Override
	public int getInt(int columnIndex) {
		return 0;
	}



	@Override
	public long getLong(int columnIndex) {
		return 0;
	}



	@Override
	public float getFloat(int columnIndex) {
		return 0;
	}



	@Override
	public double getDouble(int columnIndex) {
		return 0;
	}



	@Override
	public int getType(int columnIndex) {
		return FIELD_TYPE_STRING;
	}



	@Override
	public boolean isNull(int columnIndex) {
		boolean result = true;
		// Reports column 0 as non-null even when the stored id is null.
		if(columnIndex == 0)
		{
			result = false;
		}
		return result;
	}



	@Override
	@Deprecated
	public void deactivate() {
		
	}



	@Override
	@Deprecated
	public boolean requery() {
		return false;
	}



	@Override
	public void close() {
		// Only sets the flag; reads after close still return the id.
		closed = true;
	}



	@Override
	public boolean isClosed() {
		return closed;
	}



	@Override
	public void registerContentObserver(ContentObserver observer) {
		
	}



	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		
	}



	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}



	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}



	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		
	}



	@Override
	public Uri getNotificationUri() {
		return null;
	}



	@Override
	public boolean getWantsAllOnMoveCalls() {
		return true;
	}



	@Override
	public Bundle getExtras() {
		return null;
	}



	@Override
	public Bundle respond(Bundle extras) {
		return null;
	}

	@Override
	public void setExtras(Bundle extras) {
	}

}
