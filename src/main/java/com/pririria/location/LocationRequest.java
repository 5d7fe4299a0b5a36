package com.pririria.location;

import com.pririria.rpc.RpcRequestMessage;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Instances come only from the static factories; only the cell id method has a body writer.
 */
public class LocationRequest extends RpcRequestMessage {

	LocationResponse _response = null;

	/** Location method (Cellid, WiFi) */
	int _loc_method = LocationConstants.MTE_CELLID;

	/** Action:Position. */
	byte _action_type = LocationConstants.ACTION_TYPE_POSITION;

	/** Wifi base station scan. */
	protected String[] _wifi_scan = null;
	/**  Wifi base station locations. */
	protected IntLocation[] _wifi_scan_loc = null;

	/** Cell base station scan. */
	protected String[] _cell_scan = null;
	/** Cell base station locations. */
	protected IntLocation[] _cell_scan_loc = null;

	private LocationRequest() {
		super(new LocationResponse());
	}
	/**
	 * Initialize a request for cell id locating.
	 * @param cellScan Cell ID scan data.
	 */
	public static LocationRequest initCellLocationRequest(String cellScan){
		LocationRequest req = new LocationRequest();
		req._loc_method = LocationConstants.MTE_CELLID;
		req._action_type = LocationConstants.ACTION_TYPE_POSITION;
		// The action is also set on the RPC superclass field alongside _action_type.
		req._action = LocationConstants.ACTION_TYPE_POSITION;
		req._cell_scan = new String[1];
		req._cell_scan[0] = cellScan;
		return req;
	}
	/**
	 * Initialize a request for cell id locating and save.
	 * @param cellScans Cell ID scan data.
	 * @param cellLocs Locations of the scanned cells.
	 */
	public static LocationRequest initCellSaveRequest(String[] cellScans, IntLocation[] cellLocs){
		LocationRequest req = new LocationRequest();
		req._loc_method = LocationConstants.MTE_CELLID;
		req._action_type = LocationConstants.ACTION_TYPE_SAVE;
		req._action = LocationConstants.ACTION_TYPE_SAVE;
		req._cell_scan = cellScans;
		req._cell_scan_loc = cellLocs;
		return req;
	}
	/**
	 * Override method to write the request body.
	 * @param os
	 * @throws IOException
	 */
	@Override
	protected void writeBody(DataOutputStream os) throws IOException {
		// Wire order is method int, action byte, then the method body; a method other than cell id
		// or WiFi writes nothing more.
		os.writeInt(_loc_method);
		os.writeByte(_action_type);
		
		switch (_loc_method) {
		case LocationConstants.MTE_CELLID: 
			writeCellID(os);
			break;
		case LocationConstants.MTE_WIFI:
			writeWifi(os);
			break;
		}
		
	}
	/**
	 * Write the format of Cell id according to action type.
	 * @param os
	 * @throws IOException
	 */
	protected void writeCellID(DataOutputStream os) throws IOException {
		// A null scan array fails the whole request before any body bytes are written.
		if (_cell_scan == null){
			throw new IOException("Null cell id scan!");
		}
		switch (_action_type) {
		case LocationConstants.ACTION_TYPE_POSITION: {
			os.writeInt(_cell_scan.length);
			for (int i=0; i<_cell_scan.length; i++){
				writeUTF(os, _cell_scan[i]);
			}
		}
		break;
		case LocationConstants.ACTION_TYPE_SAVE: {
			os.writeInt(_cell_scan.length);
			for (int i=0; i<_cell_scan.length; i++){
				writeUTF(os, _cell_scan[i]);
				os.writeInt(_cell_scan_loc[i].getLatitudeE6());
				os.writeInt(_cell_scan_loc[i].getLongitudeE6());
				os.writeInt(_cell_scan_loc[i].getType());
			}
		}
		break;
		case LocationConstants.ACTION_TYPE_TEST:
			// Test sends only the first scan string, with no count, and fails on an empty array.
			writeUTF(os, _cell_scan[0]);
			break;
		}
	}
	/**
	 * Write the format of wifi according to action type.
	 * @param os
	 * @throws IOException
	 */
	protected void writeWifi(DataOutputStream os) throws IOException {		
		// Any WiFi request fails here when written.
		throw new IOException("Wifi does not implement yet!");
	}
	/**
	 * Override method to get object name.
	 */
	@Override
	protected String getObjectName() {
		return "LocationRequest";
	}

}
