/*
 * Decodes a location reply from a stream: method, action type and status, then, only when status
 * is 0 and the action is position or test, an optional estimate, an optional cell coordinate, RSSI
 * bounds and a provider string. The fields carry no tags, so the read order must match the
 * sender's. Getters return null for anything not read.
 */
package com.pririria.location;

import com.pririria.rpc.RpcResponseMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class LocationResponse extends RpcResponseMessage {

	int _loc_method;

	byte _action_type;

	int _status;
	/** RSSI bounds sent by the server, sorted ascending; null when unavailable. */
	byte[] mRssiBounds = null;
	IntLocation _coord = null;
	IntLocation _cellCoord = null;
	String methodByProvider = null;

	/**
	 * Read the response according to the action type.
	 */
	@Override
	public void readBody(DataInputStream is) throws IOException {
		_loc_method = is.readInt();
		_action_type = is.readByte();
		_status = is.readInt();
		if (_status == 0){
			switch (_action_type) {
			case LocationConstants.ACTION_TYPE_POSITION:
			case LocationConstants.ACTION_TYPE_TEST:
				readTypePosition(is);
				break;
			case LocationConstants.ACTION_TYPE_SAVE:				
				break;
			}
		}
	}

	protected void readTypePosition(DataInputStream is) throws IOException {
		if (is.readBoolean()){
		int lat = is.readInt();
		int lng = is.readInt();
		float uncertainty = is.readFloat();
		// Values are degrees times 1000000. The float uncertainty is truncated, so 12.9 becomes
		// 12, and out-of-range coordinates make the constructor throw IllegalArgumentException.
		_coord = new IntLocation(lat, lng, 0, (int) uncertainty, LocationConstants.MTE_CELLID);
		}
		if (is.readBoolean()){
		int lat = is.readInt();
		int lng = is.readInt();
		float uncertainty = is.readFloat();
		_cellCoord = new IntLocation(lat, lng, 0, (int) uncertainty, LocationConstants.MTE_CELLID);
		}
		// readByte is signed, so a count byte of 128 to 255 comes out negative and is treated like
		// zero.
		int nLen = is.readByte();
		if (nLen > 0){
			mRssiBounds = new byte[nLen];
			for (int i = 0; i < nLen; i++) {
				mRssiBounds[i] = is.readByte();				
			}
			// 0xFF as first bound means no RSSI bounds: the fix falls back to LAC
			if (mRssiBounds[0] == (byte)0xFF){
				mRssiBounds = null;
				if (_cellCoord != null)
					_cellCoord.setType(LocationConstants.MTE_LAC);
				if (_coord != null)
					_coord.setType(LocationConstants.MTE_LAC);
			}else{
				// Sorting uses signed byte order, so -90 comes before -60.
				Arrays.sort(mRssiBounds);
			}
		}else{
			mRssiBounds = null;
			if (_cellCoord != null)
				_cellCoord.setType(LocationConstants.MTE_LAC);
			if (_coord != null)
				_coord.setType(LocationConstants.MTE_LAC);
		}
		methodByProvider = is.readUTF();
	}

	public int getStatus() {
		return _status;
	}

	public IntLocation getCoord(){
	  return _coord;
	}
	public IntLocation getCellCoord(){
		  return _cellCoord;
		}
	public byte[] getRssiBounds() {
		return mRssiBounds;
	}
}
